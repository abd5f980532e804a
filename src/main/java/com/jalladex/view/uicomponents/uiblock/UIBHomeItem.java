/*
 * Binds a home row from its Params: the dot's background is tinted with the circle colour, and the
 * title, description and hint each go through setTextOrHide. The hint colour comes either from a
 * colour resource or from the colour the hint view had when the block was built.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * A home page row: a coloured dot, a title, an optional description and a hint (time, due date or
 * "overdue") on the right.
 */
public class UIBHomeItem extends AbstractUIBlock<UIBHomeItem.Params> {

	@NonNull
	private final View circleView;
	@NonNull
	private final TextView titleView;
	@NonNull
	private final TextView descriptionView;
	@NonNull
	private final TextView hintView;
	private final int defaultHintColor;

	public UIBHomeItem(@NonNull Context context) {
		super(context);
		circleView = findView(R.id.uib_home_item_circle);
		titleView = findView(R.id.uib_home_item_title);
		descriptionView = findView(R.id.uib_home_item_description);
		hintView = findView(R.id.uib_home_item_hint);
		// Read once in the constructor, before any bind changes it, so a row rebound without a
		// hint colour goes back to the layout's colour instead of keeping the last one set.
		defaultHintColor = hintView.getCurrentTextColor();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_home_item;
	}

	@Override
	protected void bind(@NonNull Params params) {
		circleView.setBackgroundTintList(ColorStateList.valueOf(params.circleColor));
		setTextOrHide(titleView, params.titleText);
		setTextOrHide(descriptionView, params.descriptionText);
		setTextOrHide(hintView, params.hintText);
		// A null resource means the default; otherwise the resource is resolved with a null theme.
		hintView.setTextColor(params.hintTextColorRes == null ? defaultHintColor : context.getResources().getColor(params.hintTextColorRes, null));
	}

	public static class Params extends AbstractUIBParams<UIBHomeItem, Params> {

		@ColorInt
		int circleColor = 0xFF9E9E9E;
		@Nullable
		CharSequence titleText;
		@Nullable
		CharSequence descriptionText;
		@Nullable
		CharSequence hintText;
		/**
		 * Boxed so that null can mean no colour set; once setHintTextColorRes is called, these
		 * params keep a resource.
		 */
		@Nullable
		Integer hintTextColorRes;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setCircleColor(@ColorInt int circleColor) {
			this.circleColor = circleColor;
			return this;
		}

		public Params setTitleText(@Nullable CharSequence titleText) {
			this.titleText = titleText;
			return this;
		}

		public Params setDescriptionText(@Nullable CharSequence descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}

		public Params setHintText(@Nullable CharSequence hintText) {
			this.hintText = hintText;
			return this;
		}

		public Params setHintTextColorRes(@ColorRes int hintTextColorRes) {
			this.hintTextColorRes = hintTextColorRes;
			return this;
		}
	}
}
