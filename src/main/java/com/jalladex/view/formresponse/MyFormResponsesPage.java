/*
 * Configures AbstractFormResponsesPage for the user's own responses by supplying its selector
 * titles, analytics context and date filter bounds; the inherited code uses these values.
 */
package com.jalladex.view.formresponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;

public class MyFormResponsesPage extends AbstractFormResponsesPage {

	public MyFormResponsesPage(@NonNull MainView page) {
		super(page);
	}


	@Override
	@StringRes
	protected int getSelectorTitleResId() {
		return R.string.my_form_responses;
	}

	@Override
	@StringRes
	protected int getSelectorTitleResIdForForms() {
		return R.string.all_responses;
	}

	@Nullable
	@Override
	protected Integer getDateFilterStart() {
		return null;
	}

	@Nullable
	@Override
	protected Integer getDateFilterEnd() {
		// The filter has no start and an end value of 1; the base class decides how both are
		// applied.
		return 1;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_FORM_RESPONSES;
	}
}
