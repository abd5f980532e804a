/*
 * Queues calendar and event requests through the inherited submit. Adding a campus event builds a
 * CreateEventRequest from the event's fields, tagged with the event's type and id. Removals search
 * the current data snapshot for a user event made from that source and queue a delete for it.
 */
package com.jalladex.controller.service.sync.calendar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.calendar.sync.events.builders.SectionEventBuilder;
import com.jalladex.controller.service.calendarsync.SyncComponent;
import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.controller.service.data.calendarsync.requests.userevent.CreateEventRequest;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback;

/**
 * Sends changes of the user's calendars and events, one after the other, and reloads the schedule
 * after each.
 */
public class CalendarSync extends SyncComponent {

	/** A campus event the user added to the schedule; its extra_id is the campus event's id. */
	public static final int CAMPUS_EVENT_TYPE = 3;
	/** An exam time the user added to the schedule; its extra_id is the exam time's id. */
	public static final int EXAM_TIME_TYPE = 36;

	public CalendarSync(@NonNull ServiceManager service) {
		super(service);
	}

	public void queueRequest(@NonNull CalendarRequest<?> request) {
		submit(request, null);
	}

	/**
	 * Adds the campus event to the user's schedule, or removes it; the callback gets the new user
	 * event (null after a removal or a failure).
	 */
	public void setEventInSchedule(@NonNull Event event, boolean add, @Nullable ResultCallback<UserEvent> callback) {
		if (!add) {
			removeEventMadeFrom(CAMPUS_EVENT_TYPE, event.id, callback);
			return;
		}
		// Multiplying by 1000L converts seconds to milliseconds in long arithmetic, so large
		// values don't overflow int; for example, 3,000,000 × 1000 already exceeds the int range.
		// The caller's callback travels with the request.
		queueRequest(new CreateEventRequest(CAMPUS_EVENT_TYPE, event.title, event.start * 1000L, event.end * 1000L)
				.setAllDay(event.is_all_day).setDescription(event.description).setLocationName(event.location)
				.setLatitude(event.latitude).setLongitude(event.longitude).setExtraId(event.id).setCallback(callback));
	}

	/**
	 * The builder itself is the request that gets queued.
	 */
	public void addEvent(@NonNull SectionEventBuilder builder) {
		queueRequest(builder);
	}

	/**
	 * Removes the event made from that exam time.
	 */
	public void removeEvent(int examTimeId) {
		removeEventMadeFrom(EXAM_TIME_TYPE, examTimeId, null);
	}

	/**
	 * Only events in the loaded snapshot are found, and only those with a nonzero user_id. An
	 * event created but not yet reloaded is not removed.
	 */
	private void removeEventMadeFrom(int type, int extraId, @Nullable ResultCallback<UserEvent> callback) {
		for (UserEvent event : service.getServiceData().getEvents()) {
			if (event.type == type && event.extra_id == extraId && event.user_id != 0) {
				CalendarRequest<?> request = CalendarRequest.delete(UserEvent.class, event.id);
				// The callback always receives null, whatever the delete returns. A null callback
				// leaves the request without one.
				request.setResultCallback(callback == null ? null : new ResultCallback<UserEvent>() {
					@Override
					public void result(@Nullable UserEvent removed) {
						callback.result(null);
					}
				});
				queueRequest(request);
				// Only the first matching event is deleted; any others made from the same source
				// remain.
				return;
			}
		}
		// When nothing matches, the callback is completed at once with null instead of waiting on
		// a request.
		ResultCallback.result(callback, null);
	}
}
