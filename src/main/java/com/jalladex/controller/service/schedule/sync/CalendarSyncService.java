/*
 * Sends calendar changes through the inherited submit and tracks which calendar ids have a request
 * in flight. updateUserCalendar and removeIntegrationCalendar add the id before submitting and
 * remove it in their result callbacks. UI code can call isCalendarBeingSynced between those two
 * points. assignTimes and createCalendar pass no callback, so their calendars are never marked as
 * in flight.
 */
package com.jalladex.controller.service.schedule.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.calendarsync.SyncComponent;
import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.controller.service.data.calendars.api.requests.CreateCalendarRequest;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.controller.service.schedule.sync.requests.calendar.UserCalendarUpdateRequest;
import com.jalladex.controller.service.schedule.sync.task.calendar.AssignCalendarTimesRequest;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Calendar subscriptions, colours, terms and class times of the user, sent to the server; the
 * schedule reloads after each.
 */
public class CalendarSyncService extends SyncComponent {

	/**
	 * The set is wrapped with synchronizedSet so that each add, remove and contains is atomic. The
	 * id is added when a request starts and removed when its callback runs.
	 */
	private final Set<Integer> calendarsBeingSynced = Collections.synchronizedSet(new HashSet<Integer>());

	public CalendarSyncService(@NonNull ServiceManager service) {
		super(service);
	}

	/**
	 * Sends the change; a subscription change is reported to the schedule listeners.
	 */
	public void updateUserCalendar(@NonNull final UserCalendarUpdateRequest request) {
		// The id is marked before submitting, so isCalendarBeingSynced is already true while the
		// request waits.
		calendarsBeingSynced.add(request.calendarId);
		submit(request, new ResultCallback<AbstractResource>() {
			@Override
			public void result(@Nullable AbstractResource result) {
				calendarsBeingSynced.remove(request.calendarId);
				if (request.isSubscriptionChange()) {
					// A non-null result counts as success. Listeners learn of the subscription
					// outcome only after the id has left the set.
					service.notifyCalendarSubscribeResult(request.calendarId, result != null);
				}
			}
		});
	}

	/**
	 * Takes a term of an integration (the school's system) out of the user's calendars.
	 */
	public void removeIntegrationCalendar(final int calendarId) {
		// The delete is sent as a generic CalendarRequest for the UserCalendar resource. The
		// tracking is the same as for updates, but no listener is told of the result.
		calendarsBeingSynced.add(calendarId);
		submit(CalendarRequest.delete(UserCalendar.class, calendarId), new ResultCallback<AbstractResource>() {
			@Override
			public void result(@Nullable AbstractResource result) {
				calendarsBeingSynced.remove(calendarId);
			}
		});
	}

	public boolean isCalendarBeingSynced(int calendarId) {
		return calendarsBeingSynced.contains(calendarId);
	}

	/**
	 * No callback is passed, so the caller learns nothing of the result.
	 */
	public void assignTimes(@NonNull AssignCalendarTimesRequest request) {
		submit(request, null);
	}

	public void createCalendar(@NonNull CreateCalendarRequest request) {
		submit(request, null);
	}
}
