/*
 * Lists the user's attendance log entries of the store type for one store id. It does this by
 * handing ActivitiesPage a LogFilter of that type and id, together with the store-activity
 * analytics context.
 */
package com.jalladex.view.page.attendance;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.view.MainView;
import com.jalladex.view.activities.ActivitiesPage;

/**
 * "My activity" of the store info: the user's check-ins at this store's events.
 */
public class StoreActivityPage extends ActivitiesPage {

	public StoreActivityPage(@NonNull MainView mainView, int storeId) {
		super(mainView, new LogFilter(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_STORE, storeId), AnalyticsContext.STORE_ACTIVITY);
	}
}
