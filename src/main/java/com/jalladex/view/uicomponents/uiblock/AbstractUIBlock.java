/*
 * Inflates the subclass's layout once in the constructor, tags the view with its block and keeps
 * its default background. setParams stores the params, applies the common click listener and
 * background, then calls the subclass's bind. Visibility changes go to outerView, which a
 * container can replace with a wrapper.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * A UI block: a view inflated once from the block's layout, bound again for every Params object it
 * is given. Blocks are created by UIBlocksContainer (by class, through the public (Context)
 * constructor) and by the block adapters.
 */
public abstract class AbstractUIBlock<P extends AbstractUIBParams<?, ?>> {

	@NonNull
	protected final Context context;

	@NonNull
	private final View inflatedView;

	/**
	 * The view shown or hidden by setVisible: the inflated view, or the wrapper holding it and its
	 * separator inside a UIBlocksContainer.
	 */
	@NonNull
	View outerView;

	@Nullable
	private final Drawable defaultBackground;

	@Nullable
	protected P params;

	protected AbstractUIBlock(@NonNull Context context) {
		this.context = context;
		// getLayoutResId runs inside this constructor, before subclass fields are set; inflating
		// with a null root drops the layout_ attributes of the layout's root.
		this.inflatedView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
		// The tag lets code holding only the view find its block.
		this.inflatedView.setTag(R.id.uiblock_tag, this);
		this.outerView = inflatedView;
		// Kept so that setParams can restore it when the params carry no background colour.
		this.defaultBackground = inflatedView.getBackground();
	}

	@LayoutRes
	protected abstract int getLayoutResId();

	/**
	 * Shows the params in the block's views.
	 */
	protected abstract void bind(@NonNull P params);

	@NonNull
	public final View getInflatedView() {
		return inflatedView;
	}

	@SuppressWarnings("unchecked")
	protected final <V extends View> V findView(@IdRes int id) {
		// Unchecked cast: a wrong view type fails where the result is assigned, and a missing id
		// gives null.
		return (V) inflatedView.findViewById(id);
	}

	/**
	 * @return the view that takes the params' click listener
	 */
	@NonNull
	protected View getClickableView() {
		return inflatedView;
	}

	@Nullable
	public P getParams() {
		return params;
	}

	public void setParams(@NonNull P params) {
		this.params = params;
		// Applied before bind, so a subclass's bind can still set its own listener, as the contact
		// rows do when params have none.
		setOnClickListener(params.onClickListener);
		if (params.backgroundColor != null) {
			inflatedView.setBackgroundColor(params.backgroundColor);
		} else {
			inflatedView.setBackground(defaultBackground);
		}
		bind(params);
	}

	/**
	 * A null listener also makes the view not clickable, so list rows keep their own selection.
	 */
	public void setOnClickListener(@Nullable View.OnClickListener listener) {
		View clickable = getClickableView();
		clickable.setOnClickListener(listener);
		clickable.setClickable(listener != null);
	}

	public void setVisible(boolean visible) {
		// Acts on outerView, so inside a container the separator is hidden together with the
		// block.
		outerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible() {
		return outerView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the text, or hides the view when the text is empty.
	 */
	static void setTextOrHide(@Nullable TextView view, @Nullable CharSequence text) {
		if (view == null) {
			return;
		}
		view.setText(text);
		// An empty text counts as missing, the same as null.
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	static int dpToPx(@NonNull Context context, float dp) {
		// Rounded to the nearest pixel, e.g. 1.5 dp at density 3 is 4.5, which gives 5 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
