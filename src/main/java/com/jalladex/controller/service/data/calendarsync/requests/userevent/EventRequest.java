/*
 * Adds the user-event fields to CalendarRequest: each setter writes one body key and returns the
 * concrete request for chaining, and UserEvent is the answer type that send parses.
 */
package com.jalladex.controller.service.data.calendarsync.requests.userevent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a user event that its create and update requests set; times in milliseconds,
 * sent as seconds.
 */
public abstract class EventRequest<T> extends CalendarRequest<T> {

	/**
	 * Package-private, so only the create and update requests here extend it.
	 */
	EventRequest(@NonNull String method, @NonNull String path) {
		super(method, path, UserEvent.class);
	}

	@NonNull
	public T setTitle(@Nullable String title) {
		return put("title", title);
	}

	@NonNull
	public T setDescription(@Nullable String description) {
		return put("description", description);
	}

	@NonNull
	public T setAllDay(boolean allDay) {
		return put("is_all_day", allDay);
	}

	@NonNull
	public T setStartTime(long startMillis) {
		// Truncated to seconds, so 1500 ms gives 1.
		return put("start", startMillis / 1000L);
	}

	@NonNull
	public T setEndTime(long endMillis) {
		return put("end", endMillis / 1000L);
	}

	@NonNull
	public T setReminder(long alertMillis) {
		// Writes alert_time, the same field CalendarRequest uses, where a negative value means
		// none.
		return setAlertValue(alertMillis);
	}

	/**
	 * The weekly slots; null or empty for an event that does not repeat.
	 */
	@NonNull
	public T setRecurringTimeInfo(@Nullable List<RecurringTimeInformation> info) {
		// is_recurring follows the list, so an empty list sends false with an empty array.
		put("is_recurring", info != null && !info.isEmpty());
		// Null is sent as an empty array, not as JSON null.
		return put("recurring_time_info", info == null ? new ArrayList<RecurringTimeInformation>() : info);
	}

	@NonNull
	public T setLocationName(@Nullable String location) {
		return put("location", location);
	}

	@NonNull
	public T setLatitude(@Nullable Double latitude) {
		// Null coordinates are sent as 0, not left out.
		return put("latitude", latitude == null ? 0 : latitude);
	}

	@NonNull
	public T setLongitude(@Nullable Double longitude) {
		return put("longitude", longitude == null ? 0 : longitude);
	}

	/**
	 * The course the event belongs to (0 for none); null leaves it as it is.
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	public T setSchoolCourseId(@Nullable Integer schoolCourseId) {
		// Writes the same extra_id key as setExtraId, so the later call wins.
		return schoolCourseId == null ? (T) this : put("extra_id", schoolCourseId);
	}

	/**
	 * The item the event was made from (for a campus event, type 3, its id).
	 */
	@NonNull
	public T setExtraId(int extraId) {
		return put("extra_id", extraId);
	}

	@NonNull
	@SuppressWarnings("unchecked")
	public T setCallback(@Nullable ResultCallback<UserEvent> callback) {
		setResultCallback(callback);
		// The cast holds because each subclass names itself as T.
		return (T) this;
	}
}
