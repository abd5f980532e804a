package com.jalladex.controller.service.data.calendars;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.controller.service.sync.calendar.CalendarSync;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;

/**
 * The calendar sync as the term pages use it: create, change or delete a calendar.
 */
public class CalendarSyncManager extends CalendarSync {

	public CalendarSyncManager(@NonNull ServiceManager service) {
		super(service);
	}

	public void submitRequest(@NonNull CalendarRequest<?> request) {
		queueRequest(request);
	}

	public void deleteCalendar(int calendarId) {
		queueRequest(CalendarRequest.delete(UserCalendar.class, calendarId));
	}
}
