/*
 * Builds the dim view and then the round button in init, and keeps the other children in step with
 * one open flag. setOpen shows or hides the dim view and every other child, turns the button by 45
 * degrees and swaps its content description, and onViewAdded gives a child added later the
 * visibility of the current state. The button goes to openAction or closeAction and the dim view
 * to a third ClickAction, so each path carries its own analytics action.
 */
package com.jalladex.androidutils.view.uicomponents.fabmenuoverlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * A floating round button in the bottom right corner that opens a menu: when open, the screen is
 * dimmed, the menu options (the other children of this view) show and the button turns into a
 * close button. The button or a tap outside the menu closes it again; each way reports its own
 * analytics action.
 */
public abstract class AbstractFABMenuOverlay extends FrameLayout {

	private View dimView;
	private ImageView button;
	/**
	 * Read at click time by the button listener and by onViewAdded; only setOpen changes it.
	 */
	private boolean open = false;

	public AbstractFABMenuOverlay(Context context) {
		super(context);
		init(context);
	}

	public AbstractFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbstractFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public AbstractFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	@DrawableRes
	protected abstract int getOpenButtonDrawableResId();

	@StringRes
	protected abstract int getContentDescriptionOpenTextResId();

	@StringRes
	protected abstract int getContentDescriptionCloseTextResId();

	protected abstract AnalyticsAppAction getAnalyticsAppActionOpenButton();

	protected abstract AnalyticsAppAction getAnalyticsAppActionCloseButton();

	protected abstract AnalyticsAppAction getAnalyticsAppActionCloseClickOutside();

	private void init(@NonNull Context context) {
		dimView = new View(context);
		// The dim view is the first child, so it is drawn under the options and the button and
		// takes taps on the rest of the screen.
		dimView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
		dimView.setOnClickListener(new ClickAction(getAnalyticsAppActionCloseClickOutside()) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				setOpen(false);
				callback.complete();
			}
		});
		addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		int size = dp(56);
		int margin = dp(16);
		button = new ImageView(context);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		TypedValue accent = new TypedValue();
		// The theme accent is used only when it resolves, after references, to a plain colour
		// value; any other type, or no attribute, gives the fixed fallback colour.
		boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
				&& accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
		circle.setColor(found ? accent.data : Color.rgb(0x19, 0x76, 0xD2));
		button.setBackground(circle);
		button.setScaleType(ImageView.ScaleType.CENTER);
		button.setImageResource(getOpenButtonDrawableResId());
		// One listener dispatches on the current state, so opening and closing report different
		// actions.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				(open ? closeAction : openAction).onClick(v);
			}
		});
		LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
		params.setMargins(margin, margin, margin, margin);
		addView(button, params);
		// Starts closed: the dim view is hidden and the content description is the open one.
		setOpen(false);
	}

	/**
	 * Field initializers run before the constructor body, so the abstract getters here are called
	 * during construction, before any subclass constructor code has run.
	 */
	private final ClickAction openAction = new ClickAction(getAnalyticsAppActionOpenButton()) {
		@Override
		public void onClickImpl(View v, @NonNull ClickCallback callback) {
			setOpen(true);
			callback.complete();
		}
	};

	private final ClickAction closeAction = new ClickAction(getAnalyticsAppActionCloseButton()) {
		@Override
		public void onClickImpl(View v, @NonNull ClickCallback callback) {
			setOpen(false);
			callback.complete();
		}
	};

	@Override
	public void onViewAdded(View child) {
		// While init adds the dim view, button is still null, so the check below skips it.
		super.onViewAdded(child);
		// Menu options added after the dim view and button go below the button and follow the
		// open state.
		if (button != null && child != dimView && child != button) {
			child.setVisibility(open ? View.VISIBLE : View.GONE);
			button.bringToFront();
		}
	}

	private void setOpen(boolean open) {
		this.open = open;
		dimView.setVisibility(open ? View.VISIBLE : View.GONE);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != dimView && child != button) {
				child.setVisibility(open ? View.VISIBLE : View.GONE);
			}
		}
		button.setRotation(open ? 45 : 0);
		// The content description names what the next tap does: the close text while open.
		button.setContentDescription(getContext().getString(open ? getContentDescriptionCloseTextResId() : getContentDescriptionOpenTextResId()));
	}

	private int dp(int value) {
		// Rounds to whole pixels: 56 dp at density 2.625 gives 147 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
	}
}
