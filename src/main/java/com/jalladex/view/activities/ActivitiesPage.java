/*
 * Supplies the settings that LogListSubPage reads: the empty-state texts, the title, whether the
 * user may change the filter, and the fixed filter. The public constructor gives the unfiltered
 * page; subclasses pass their filter and analytics context through the protected one.
 */
package com.jalladex.view.activities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.log.LogListSubPage;

/**
 * All of the user's check-ins (events, user events, service providers), newest first; with a fixed
 * filter (store and service "My activity" pages), only that filter's check-ins.
 */
public class ActivitiesPage extends LogListSubPage {

	@Nullable
	private final LogFilter logFilter;
	@NonNull
	private final AnalyticsContext analyticsContext;

	public ActivitiesPage(@NonNull MainView mainView) {
		this(mainView, null, AnalyticsContext.MY_ACTIVITIES);
	}

	protected ActivitiesPage(@NonNull MainView mainView, @Nullable LogFilter logFilter, @NonNull AnalyticsContext analyticsContext) {
		super(mainView);
		this.logFilter = logFilter;
		this.analyticsContext = analyticsContext;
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
		// A fixed filter hides the filter choice, so only the unfiltered page lets the user pick
		// one.
		return logFilter == null;
	}

	@Nullable
	@Override
	protected LogFilter getLogFilter() {
		return logFilter;
	}

	@Override
	public String getPageUniqueID() {
		// The filter id is appended so that pages with different filters get different ids and
		// pushPage's duplicate check keeps them apart. Example: filter id 7 gives the base id
		// followed by "7".
		return logFilter == null ? super.getPageUniqueID() : super.getPageUniqueID() + logFilter.id;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_activity;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return analyticsContext;
	}
}
