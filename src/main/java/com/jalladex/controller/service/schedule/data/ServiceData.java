/*
 * Holds copies of the loaded calendars, events and courses in read-only lists that every getter
 * hands out directly. It also looks up one calendar by id.
 */
package com.jalladex.controller.service.schedule.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One snapshot of the user's schedule as loaded from the server: calendars, events and the
 * school courses taken. It does not change; a reload makes a new one.
 */
public class ServiceData {

	@NonNull private final List<UserCalendar> calendars;
	@NonNull private final List<UserEvent> events;
	@NonNull private final List<SchoolCourse> courses;

	public ServiceData(@NonNull List<UserCalendar> calendars, @NonNull List<UserEvent> events, @NonNull List<SchoolCourse> courses) {
		// Each list is copied before it is wrapped. Later changes to the caller's lists don't show
		// here, and writes through the getters throw UnsupportedOperationException.
		this.calendars = Collections.unmodifiableList(new ArrayList<>(calendars));
		this.events = Collections.unmodifiableList(new ArrayList<>(events));
		this.courses = Collections.unmodifiableList(new ArrayList<>(courses));
	}

	@NonNull
	public List<UserCalendar> getCalendars() {
		return calendars;
	}

	@NonNull
	public List<UserEvent> getEvents() {
		return events;
	}

	@NonNull
	public List<SchoolCourse> getCourses() {
		return courses;
	}

	@Nullable
	public UserCalendar getCalendar(@Nullable Integer calendarId) {
		// A linear scan that returns the first calendar with a matching id. A null calendarId
		// never matches, so the method returns null without looking further.
		for (UserCalendar calendar : calendars) {
			if (calendarId != null && calendar.id == calendarId) {
				return calendar;
			}
		}
		return null;
	}
}
