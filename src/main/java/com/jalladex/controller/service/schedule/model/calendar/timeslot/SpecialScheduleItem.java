/*
 * Marks a calendar starting or ending on a day. It spans the whole day, takes the calendar's name
 * as its title and is always all-day, so it is pinned.
 */
package com.jalladex.controller.service.schedule.model.calendar.timeslot;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;

/**
 * A calendar (semester) starting or ending on the day; lists of the day's activities skip it.
 */
public class SpecialScheduleItem extends ScheduleItem {

	/**
	 * True for the calendar's start, false for its end.
	 */
	public final boolean isStart;

	public SpecialScheduleItem(@NonNull UserCalendar calendar, boolean isStart, long dayStartMillis, long dayEndMillis) {
		super(calendar.name, calendar, dayStartMillis, dayEndMillis, true);
		this.isStart = isStart;
	}
}
