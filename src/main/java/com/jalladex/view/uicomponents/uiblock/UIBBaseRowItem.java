/*
 * Provides only the layout of a plain row; all binding of its RowParams is inherited from the
 * row-item base class.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * A plain row: title and description.
 */
public class UIBBaseRowItem extends AbstractUIBRowItem<UIBBaseRowItem.Params> {

	public UIBBaseRowItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_base_row_item;
	}

	/**
	 * Adds nothing to RowParams; it only binds the generic types to this block.
	 */
	public static class Params extends AbstractUIBRowItem.RowParams<UIBBaseRowItem, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
