/*
 * A search field whose behaviour all comes from AbstractUIBSearchField. The class only chooses the
 * 56dp header layout and gives it its own Params type.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * The search bar of search pages, 56dp high.
 */
public class UIBSearchHeader56dp extends AbstractUIBSearchField<UIBSearchHeader56dp.Params> {

	public UIBSearchHeader56dp(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_search_header_56dp;
	}

	public static class Params extends AbstractUIBParams<UIBSearchHeader56dp, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
