package com.jalladex.view.page.attendance;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.view.MainView;
import com.jalladex.view.page.log.LogListSubPage;

/**
 * "My activity" of the store info: the user's check-ins at this campus service's providers.
 */
public class ServiceActivityPage extends LogListSubPage {

	@NonNull
	private final LogFilter logFilter;

	public ServiceActivityPage(@NonNull MainView mainView, int campusServiceId) {
		super(mainView);
		logFilter = new LogFilter(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_SERVICE, campusServiceId);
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
		return false;
	}

	@NonNull
	@Override
	protected LogFilter getLogFilter() {
		return logFilter;
	}

	@Override
	public String getPageUniqueID() {
		return super.getPageUniqueID() + logFilter.id;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_activity;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SERVICE_ACTIVITY;
	}
}
