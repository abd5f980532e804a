/*
 * A block holding one button. The button, not the whole block, is the clickable view. The Params
 * builder collects the label (a CharSequence or a string resource), an optional touch-feedback
 * style and a margin in dp, and bind applies all three on every bind.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;
import com.oohlala.uclasol.R;

/**
 * A full-width button; the block's click listener goes to the button.
 */
public class UIBButton extends AbstractUIBlock<UIBButton.Params> {

	@NonNull
	private final Button button;

	public UIBButton(@NonNull Context context) {
		super(context);
		button = findView(R.id.uib_button_button);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_button;
	}

	@NonNull
	@Override
	protected View getClickableView() {
		// Returning the button makes it the view that receives the block's click listener.
		return button;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// The setText(int) overload leaves any earlier CharSequence in place, so resolveText
		// decides which source is used when both are set.
		button.setText(AbstractUIBParams.resolveText(context, params.text, params.textResId));
		if (params.reStyle != null) {
			params.reStyle.applyTo(button);
		}
		// The margin is given in dp and converted to pixels, then applied equally on all four
		// sides of the frame. The cast requires the frame's layout params to be margin params, and
		// requestLayout makes the new margins take effect.
		View frame = findView(R.id.uib_button_frame);
		int margin = dpToPx(context, params.buttonMarginDIP);
		((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margin, margin, margin, margin);
		frame.requestLayout();
	}

	public static class Params extends AbstractUIBParams<UIBButton, Params> {

		@Nullable
		private CharSequence text;
		@Nullable
		private Integer textResId;
		@Nullable
		private RERippleTouchFeedbackView.Attrs reStyle;
		/**
		 * Defaults to 0, so the frame has no margin unless a value is set.
		 */
		private int buttonMarginDIP = 0;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setText(@Nullable CharSequence text) {
			this.text = text;
			this.textResId = null;
			return this;
		}

		/**
		 * Unlike the CharSequence overload, this one does not clear the text field.
		 */
		public Params setText(@StringRes int textResId) {
			this.textResId = textResId;
			return this;
		}

		/**
		 * The touch feedback of the button.
		 */
		public Params setREStyle(@Nullable RERippleTouchFeedbackView.Attrs reStyle) {
			this.reStyle = reStyle;
			return this;
		}

		public Params setButtonMarginDIP(int buttonMarginDIP) {
			this.buttonMarginDIP = buttonMarginDIP;
			return this;
		}
	}
}
