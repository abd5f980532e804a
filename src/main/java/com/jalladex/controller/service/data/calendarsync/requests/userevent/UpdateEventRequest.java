/*
 * Builds a PUT on one user event; unlike a POST, send adds no user_id or calendar_id to it.
 */
package com.jalladex.controller.service.data.calendarsync.requests.userevent;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * Changes the fields set of one user event.
 */
public class UpdateEventRequest extends EventRequest<UpdateEventRequest> {

	public UpdateEventRequest(int eventId) {
		super("PUT", SLMAPIWebServiceCaller.path(UserEvent.class, eventId));
	}
}
