/*
 * The immutable base for anything placed on a schedule day. It holds the title, calendar, start
 * and end times and the all-day flag, all fixed in the constructor.
 */
package com.jalladex.controller.service.schedule.model.calendar.timeslot;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;

/**
 * Something taking place on a day of the schedule.
 */
public abstract class ScheduleItem {

	@Nullable private final String title;
	@Nullable private final UserCalendar calendar;
	private final long startTimeMillis;
	private final long endTimeMillis;
	private final boolean allDay;

	protected ScheduleItem(@Nullable String title, @Nullable UserCalendar calendar, long startTimeMillis, long endTimeMillis, boolean allDay) {
		this.title = title;
		this.calendar = calendar;
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
		this.allDay = allDay;
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	@Nullable
	public UserCalendar getCalendar() {
		return calendar;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public boolean isAllDay() {
		return allDay;
	}

	/**
	 * Shown before the timed items (all-day items).
	 */
	public boolean isPinned() {
		return allDay;
	}
}
