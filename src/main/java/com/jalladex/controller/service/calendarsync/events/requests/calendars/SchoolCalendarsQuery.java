package com.jalladex.controller.service.calendarsync.events.requests.calendars;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;

/**
 * Which calendars EventsService.getCalendars returns: with coursesOnly, the course calendars
 * (semesters and integration terms).
 */
public class SchoolCalendarsQuery {

	private boolean coursesOnly;

	public void setCoursesOnly(boolean coursesOnly) {
		this.coursesOnly = coursesOnly;
	}

	public boolean matches(@NonNull UserCalendar calendar) {
		return !coursesOnly || UserCalendar.isCoursesCalendar(calendar.type);
	}
}
