/*
 * An immutable pairing of a user event with its calendar. Both fields are final and set once in
 * the constructor.
 */
package com.jalladex.controller.service.schedule.model.calendar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * A to-do of the user's schedule with its calendar (null when unknown).
 */
public class DueDateItem {

	@NonNull public final UserEvent event;
	@Nullable public final UserCalendar calendar;

	public DueDateItem(@NonNull UserEvent event, @Nullable UserCalendar calendar) {
		this.event = event;
		this.calendar = calendar;
	}
}
