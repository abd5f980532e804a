/*
 * Binds a course row: bind shows the icon resource or clears the icon when the id is 0, tints the
 * icon with the icon colour and sets the title.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * A course row of the home page: an icon in the course's calendar colour and the course name.
 */
public class UIBHomeCourseItem extends AbstractUIBlock<UIBHomeCourseItem.Params> {

	@NonNull
	private final ImageView iconView;
	@NonNull
	private final TextView titleView;

	public UIBHomeCourseItem(@NonNull Context context) {
		super(context);
		iconView = findView(R.id.uib_home_course_item_icon);
		titleView = findView(R.id.uib_home_course_item_title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_home_course_item;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Resource id 0 stands for no icon; clearing the drawable also removes an icon left from
		// an earlier bind.
		if (params.iconResId == 0) {
			iconView.setImageDrawable(null);
		} else {
			iconView.setImageResource(params.iconResId);
		}
		iconView.setColorFilter(params.iconColor);
		titleView.setText(params.titleText);
	}

	public static class Params extends AbstractUIBParams<UIBHomeCourseItem, Params> {

		@DrawableRes
		int iconResId = 0;
		@ColorInt
		int iconColor = 0xFF757575;
		@Nullable
		CharSequence titleText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setIconResId(@DrawableRes int iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public Params setIconColor(@ColorInt int iconColor) {
			this.iconColor = iconColor;
			return this;
		}

		public Params setTitleText(@Nullable CharSequence titleText) {
			this.titleText = titleText;
			return this;
		}
	}
}
