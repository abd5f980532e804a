package com.jalladex.view.activities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.log.LogListSubPage;

/**
 * All of the user's check-ins (events, user events, service providers), newest first.
 */
public class ActivitiesPage extends LogListSubPage {

	public ActivitiesPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getEmptyTitleResId() {
		return R.string.my_activity_empty_title;
	}

	@Override
	protected int getEmptyIconResId() {
		return R.drawable.ic_health_history_empty;
	}

	@Override
	protected boolean allowsFilterSelection() {
		return true;
	}

	@Nullable
	@Override
	protected LogFilter getLogFilter() {
		return null;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_activity;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_ACTIVITIES;
	}
}
