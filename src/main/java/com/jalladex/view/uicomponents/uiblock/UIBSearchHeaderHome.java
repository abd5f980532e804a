/*
 * A search field whose behaviour comes from AbstractUIBSearchField, laid out for the home page.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ui.utils.theme.ThemeColors;

import com.oohlala.uclasol.R;

/**
 * The search bar of the home page, on the theme colour.
 */
public class UIBSearchHeaderHome extends AbstractUIBSearchField<UIBSearchHeaderHome.Params> {

	public UIBSearchHeaderHome(@NonNull Context context) {
		super(context);
		// Runs after super has inflated the layout and paints the root view with the theme colour
		// read at construction. It is set only here, so a later theme change is not applied.
		getInflatedView().setBackgroundColor(ThemeColors.getThemeColor(context));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_search_header_home;
	}

	public static class Params extends AbstractUIBParams<UIBSearchHeaderHome, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
