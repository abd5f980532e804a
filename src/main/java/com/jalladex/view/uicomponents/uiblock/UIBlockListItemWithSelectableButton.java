/*
 * Row with one rounded TextView button whose look is rebuilt from Params on every bind, with text
 * colour, fill, outline and icon tint all following the selected flag. Clicks go to the button
 * itself, since getClickableView returns it rather than the row. With the default colours the two
 * states mirror each other: unselected is white with grey text and outline, and selected is grey
 * with white text.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * A row holding one wide rounded button, drawn in its selected or unselected colours, with an
 * optional icon before its text. The params' click action goes to the button.
 */
public class UIBlockListItemWithSelectableButton extends AbstractUIBlock<UIBlockListItemWithSelectableButton.Params> {

	@NonNull
	private final TextView button;

	public UIBlockListItemWithSelectableButton(@NonNull Context context) {
		super(context);
		button = findView(R.id.uib_selectable_button);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_list_item_with_selectable_button;
	}

	@NonNull
	@Override
	protected View getClickableView() {
		return button;
	}

	@Override
	protected void bind(@NonNull Params params) {
		button.setText(params.buttonText);
		// Also used for the icon tint, so the text and the icon always share a colour.
		int textColor = params.selected ? params.selectedTextColor : params.unselectedTextColor;
		button.setTextColor(textColor);
		button.setSelected(params.selected);

		// A new drawable is built on each bind, so no colour set for earlier params carries over.
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(dpToPx(context, 24));
		background.setColor(params.selected ? params.selectedBGColor : params.unselectedBGColor);
		// When selected, the outline takes the fill colour and so can't be seen; when unselected,
		// it takes the text colour, for example grey on white with the defaults.
		background.setStroke(dpToPx(context, 1), params.selected ? params.selectedBGColor : params.unselectedTextColor);
		button.setBackground(background);

		// An iconResId of 0 clears the start drawable, and its tint is then cleared too.
		button.setCompoundDrawablesRelativeWithIntrinsicBounds(params.iconResId, 0, 0, 0);
		button.setCompoundDrawableTintList(params.iconResId == 0 ? null : ColorStateList.valueOf(textColor));
	}

	public static class Params extends AbstractUIBParams<UIBlockListItemWithSelectableButton, Params> {

		@Nullable
		CharSequence buttonText;
		boolean selected = false;
		@ColorInt
		int selectedTextColor = 0xFFFFFFFF;
		@ColorInt
		int unselectedTextColor = 0xFF757575;
		@ColorInt
		int selectedBGColor = 0xFF757575;
		@ColorInt
		int unselectedBGColor = 0xFFFFFFFF;
		/**
		 * 0 means no icon.
		 */
		@DrawableRes
		int iconResId = 0;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setButtonText(@Nullable CharSequence buttonText) {
			this.buttonText = buttonText;
			return this;
		}

		public Params setSelected(boolean selected) {
			this.selected = selected;
			return this;
		}

		public Params setSelectedTextColor(@ColorInt int selectedTextColor) {
			this.selectedTextColor = selectedTextColor;
			return this;
		}

		public Params setUnselectedTextColor(@ColorInt int unselectedTextColor) {
			this.unselectedTextColor = unselectedTextColor;
			return this;
		}

		public Params setSelectedBGColor(@ColorInt int selectedBGColor) {
			this.selectedBGColor = selectedBGColor;
			return this;
		}

		public Params setUnselectedBGColor(@ColorInt int unselectedBGColor) {
			this.unselectedBGColor = unselectedBGColor;
			return this;
		}

		public Params setIconResId(@DrawableRes int iconResId) {
			this.iconResId = iconResId;
			return this;
		}
	}
}
