/*
 * Builds the POST that creates a user calendar, with type, name and subscription set up front;
 * send then adds the user_id.
 */
package com.jalladex.controller.service.data.calendars.api.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;

/**
 * Creates a calendar of the user, subscribed; the callback gets it (null on failure).
 */
public class CreateCalendarRequest extends CalendarRequest<CreateCalendarRequest> {

	public CreateCalendarRequest(int type, @Nullable String name) {
		super("POST", SLMAPIWebServiceCaller.getResourcePath(UserCalendar.class), UserCalendar.class);
		put("type", type);
		put("name", name);
		// A new calendar always starts subscribed, and a null name is sent as JSON null.
		put("is_subscribed", true);
	}

	@NonNull
	public CreateCalendarRequest setCallback(@Nullable ResultCallback<UserCalendar> callback) {
		// Narrows the callback to UserCalendar so the caller gets a typed result.
		setResultCallback(callback);
		return this;
	}
}
