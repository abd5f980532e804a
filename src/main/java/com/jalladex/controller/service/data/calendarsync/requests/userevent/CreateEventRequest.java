/*
 * Builds the POST for a new user event from its type, title and times; send later fills user_id
 * and, if it is unset, the default calendar_id.
 */
package com.jalladex.controller.service.data.calendarsync.requests.userevent;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * Creates a user event of a type in the user's own calendar.
 */
public class CreateEventRequest extends EventRequest<CreateEventRequest> {

	public CreateEventRequest(int type, @Nullable String title, long startMillis, long endMillis) {
		super("POST", SLMAPIWebServiceCaller.getResourcePath(UserEvent.class));
		put("type", type);
		setTitle(title);
		setStartTime(startMillis);
		setEndTime(endMillis);
	}
}
