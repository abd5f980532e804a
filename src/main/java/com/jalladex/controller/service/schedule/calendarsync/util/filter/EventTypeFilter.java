/*
 * Copies the events whose type is in a stored set of types into a new list, keeping their order.
 * An empty set keeps every event.
 */
package com.jalladex.controller.service.schedule.calendarsync.util.filter;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the events of the given types (all events when no type is set).
 */
public class EventTypeFilter {

	@NonNull private final List<Integer> types = new ArrayList<>();

	public void setTypes(@NonNull Collection<Integer> types) {
		// Clearing before adding replaces the old types rather than merging with them. The
		// caller's collection is copied, not kept.
		this.types.clear();
		this.types.addAll(types);
	}

	@NonNull
	public List<UserEvent> filter(@NonNull List<UserEvent> events) {
		List<UserEvent> result = new ArrayList<>();
		for (UserEvent event : events) {
			if (types.isEmpty() || types.contains(event.type)) {
				result.add(event);
			}
		}
		return result;
	}
}
