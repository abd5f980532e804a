/*
 * Adds a left icon to the base row: after the base bind, a missing or zero icon id hides the icon;
 * otherwise the icon is shown and tinted with the set colour or with getDefaultIconColor.
 * Subclasses change the default tint by overriding that method.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.theme.ThemeColors;

import com.oohlala.uclasol.R;

/**
 * A row with a tinted icon on its left, in the theme's primary colour unless another colour is set.
 */
public class UIBLeftIconRowItem extends AbstractUIBRowItem<UIBLeftIconRowItem.Params> {

	@NonNull
	private final ImageView iconView;

	public UIBLeftIconRowItem(@NonNull Context context) {
		super(context);
		iconView = findView(R.id.uib_row_icon);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_left_icon_row_item;
	}

	@ColorInt
	protected int getDefaultIconColor() {
		return ThemeColors.getPrimaryColor(context);
	}

	@Override
	protected void bind(@NonNull Params params) {
		super.bind(params);
		// Null and 0 both mean no icon; the early return skips setting the image and tint while
		// the view is hidden.
		if (params.iconImageResId == null || params.iconImageResId == 0) {
			iconView.setVisibility(View.GONE);
			return;
		}
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(params.iconImageResId);
		iconView.setColorFilter(params.iconColor != null ? params.iconColor : getDefaultIconColor());
	}

	public static class Params extends AbstractUIBRowItem.RowParams<UIBLeftIconRowItem, Params> {

		@Nullable
		Integer iconImageResId;
		/**
		 * Boxed so that null can mean unset; an unset colour falls back to getDefaultIconColor at
		 * bind time.
		 */
		@Nullable
		Integer iconColor;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setIconImageResId(@DrawableRes int iconImageResId) {
			this.iconImageResId = iconImageResId;
			return this;
		}

		public Params setIconColor(@ColorInt int iconColor) {
			this.iconColor = iconColor;
			return this;
		}
	}
}
