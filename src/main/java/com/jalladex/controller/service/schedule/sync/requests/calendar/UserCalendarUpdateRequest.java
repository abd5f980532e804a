/*
 * Builds a calendar update request for one calendar id by passing the id to its superclass.
 */
package com.jalladex.controller.service.schedule.sync.requests.calendar;

import com.jalladex.controller.service.data.calendars.api.requests.UpdateCalendarRequest;

/**
 * A calendar change sent through CalendarSyncService.updateUserCalendar (colour, subscription).
 */
public class UserCalendarUpdateRequest extends UpdateCalendarRequest {

	public UserCalendarUpdateRequest(int calendarId) {
		super(calendarId);
	}
}
