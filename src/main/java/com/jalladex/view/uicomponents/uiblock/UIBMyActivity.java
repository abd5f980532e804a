/*
 * A chevron row whose title and tap handling come entirely from AbstractUIBRowItem and RowParams.
 * The class only picks the shared chevron layout and gives it its own Params type.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * A row with a title and a chevron, opening the user's activity log.
 */
public class UIBMyActivity extends AbstractUIBRowItem<UIBMyActivity.Params> {

	public UIBMyActivity(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_chevron_row_item;
	}

	public static class Params extends AbstractUIBRowItem.RowParams<UIBMyActivity, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
