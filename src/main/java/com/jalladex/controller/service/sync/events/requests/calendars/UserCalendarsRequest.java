/*
 * Holds one flag set through setFlag. While it is false, which is the default, matches accepts
 * every calendar; once it is true, matches accepts only calendars whose is_subscribed is true.
 */
package com.jalladex.controller.service.sync.events.requests.calendars;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;

/**
 * Which calendars EventsService.request returns: with the flag set, only those the user is
 * subscribed to.
 */
public class UserCalendarsRequest {

	private boolean subscribedOnly;

	public void setFlag(boolean subscribedOnly) {
		this.subscribedOnly = subscribedOnly;
	}

	public boolean matches(@NonNull UserCalendar calendar) {
		return !subscribedOnly || calendar.is_subscribed;
	}
}
