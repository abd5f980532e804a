/*
 * Adds a check mark to the base row: after the base bind, both the mark's visibility and the row's
 * selected state follow hasCheckMark.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * A row with a title and a check mark on the right, shown when the row is the selected one.
 */
public class UIBListItemWithCheckMark extends AbstractUIBRowItem<UIBListItemWithCheckMark.Params> {

	@NonNull
	private final View checkMarkView;

	public UIBListItemWithCheckMark(@NonNull Context context) {
		super(context);
		checkMarkView = findView(R.id.uib_row_check_mark);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_list_item_with_check_mark;
	}

	@Override
	protected void bind(@NonNull Params params) {
		super.bind(params);
		// INVISIBLE rather than GONE keeps the mark's space, so the row's layout is the same
		// whether it is checked or not.
		checkMarkView.setVisibility(params.hasCheckMark ? View.VISIBLE : View.INVISIBLE);
		// The root view's selected state is also set, where selector drawables and accessibility
		// services can read it.
		getInflatedView().setSelected(params.hasCheckMark);
	}

	public static class Params extends AbstractUIBRowItem.RowParams<UIBListItemWithCheckMark, Params> {

		boolean hasCheckMark = false;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setHasCheckMark(boolean hasCheckMark) {
			this.hasCheckMark = hasCheckMark;
			return this;
		}
	}
}
