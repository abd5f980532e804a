/*
 * Lays out one of the user's events as four independent text lines. The constructor resolves the
 * four views once. bind then copies each optional text from Params into its view through
 * setTextOrHide, in a fixed order, with no view depending on another. Params are filled with
 * chained setters before binding, and any text never set stays null.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * A row of the user's events: category (such as the course code) and date on a first line, then
 * the title and an optional description.
 */
public class UIBMyEventsListItem extends AbstractUIBlock<UIBMyEventsListItem.Params> {

	@NonNull
	private final TextView categoryView;
	@NonNull
	private final TextView dateView;
	@NonNull
	private final TextView titleView;
	@NonNull
	private final TextView descriptionView;

	public UIBMyEventsListItem(@NonNull Context context) {
		super(context);
		categoryView = findView(R.id.uib_my_events_item_category);
		dateView = findView(R.id.uib_my_events_item_date);
		titleView = findView(R.id.uib_my_events_item_title);
		descriptionView = findView(R.id.uib_my_events_item_description);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_my_events_list_item;
	}

	@Override
	protected void bind(@NonNull Params params) {
		setTextOrHide(categoryView, params.categoryText);
		setTextOrHide(dateView, params.dateText);
		setTextOrHide(titleView, params.titleText);
		setTextOrHide(descriptionView, params.descriptionText);
	}

	public static class Params extends AbstractUIBParams<UIBMyEventsListItem, Params> {

		/**
		 * CharSequence rather than String, so callers can pass styled text.
		 */
		@Nullable
		CharSequence categoryText;
		@Nullable
		CharSequence dateText;
		@Nullable
		CharSequence titleText;
		@Nullable
		CharSequence descriptionText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setCategoryText(@Nullable CharSequence categoryText) {
			this.categoryText = categoryText;
			return this;
		}

		public Params setDateText(@Nullable CharSequence dateText) {
			this.dateText = dateText;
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
	}
}
