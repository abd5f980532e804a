/*
 * Lists the user's attendance log entries of the campus-service type for one campus service id. It
 * does this by handing ActivitiesPage a LogFilter of that type and id, together with the
 * service-activity analytics context.
 */
package com.jalladex.view.page.attendance;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.view.MainView;
import com.jalladex.view.activities.ActivitiesPage;

/**
 * "My activity" of the store info: the user's check-ins at this campus service's providers.
 */
public class ServiceActivityPage extends ActivitiesPage {

	public ServiceActivityPage(@NonNull MainView mainView, int campusServiceId) {
		super(mainView, new LogFilter(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_SERVICE, campusServiceId), AnalyticsContext.SERVICE_ACTIVITY);
	}
}
