/*
 * Builds a PUT on one calendar; only the fields set before send are changed on the server.
 */
package com.jalladex.controller.service.data.calendars.api.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;

/**
 * Changes the fields set of one calendar.
 */
public class UpdateCalendarRequest extends CalendarRequest<UpdateCalendarRequest> {

	/**
	 * The same id is also in the path; it stays readable after construction.
	 */
	public final int calendarId;

	public UpdateCalendarRequest(int calendarId) {
		super("PUT", SLMAPIWebServiceCaller.path(UserCalendar.class, calendarId), UserCalendar.class);
		this.calendarId = calendarId;
	}

	@NonNull
	public UpdateCalendarRequest setName(@Nullable String name) {
		return put("name", name);
	}

	/**
	 * Whether the calendar is in the user's schedule.
	 */
	@NonNull
	public UpdateCalendarRequest setSubscribed(boolean subscribed) {
		return put("is_subscribed", subscribed);
	}

	public boolean isSubscriptionChange() {
		// True once setSubscribed was called, whatever the value; a rename alone gives false.
		return body.has("is_subscribed");
	}
}
