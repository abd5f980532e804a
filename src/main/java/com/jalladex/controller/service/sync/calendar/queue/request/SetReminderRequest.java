/*
 * Builds a PUT on one user event's path whose response is parsed as a UserEvent.
 */
package com.jalladex.controller.service.sync.calendar.queue.request;

import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * Changes the reminder (setAlertValue) of one of the user's events.
 */
public class SetReminderRequest extends CalendarRequest<SetReminderRequest> {

	public SetReminderRequest(int userEventId) {
		super("PUT", SLMAPIWebServiceCaller.path(UserEvent.class, userEventId), UserEvent.class);
	}
}
