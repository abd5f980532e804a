/*
 * Holds one calendar as parsed from the web service and answers questions about it: whether it is
 * running now, what its bounds are in milliseconds, and whether its type makes it a courses
 * calendar or a read-only one. The bound getters and isOnGoing all read active_from and
 * active_until, and treat -1 as open on that side.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import java.util.Comparator;

/**
 * One of the user's calendars (a semester, a term from an integration ...). active_from and
 * active_until are epoch seconds, -1 when open.
 */
public class UserCalendar extends AbstractResource {

	/** A semester the user made. */
	public static final int TYPE_USER_SEMESTER = 1;
	/** A term an integration (the school's system) provides; it can't be edited. */
	public static final int TYPE_INTEGRATION_TERM = 10;

	public int id;
	public int type;
	public String name;
	public String description;
	public String color;
	public long active_from = -1;
	public long active_until = -1;
	public boolean is_subscribed;

	public UserCalendar() {
	}

	public UserCalendar(int id, int type, long active_from, long active_until, String name, String description, String color) {
		this.id = id;
		this.type = type;
		this.active_from = active_from;
		this.active_until = active_until;
		this.name = name;
		this.description = description;
		this.color = color;
	}

	/** Open-started calendars sort first. */
	public static final Comparator<UserCalendar> ASCENDING_START_COMPARATOR = new Comparator<UserCalendar>() {
		@Override
		public int compare(UserCalendar a, UserCalendar b) {
			return Long.compare(a.active_from, b.active_from);
		}
	};

	/**
	 * Converts seconds to milliseconds, e.g. 60 becomes 60000; an open start gives the current
	 * time instead, so the result changes from call to call.
	 */
	public long getActiveFromValueMillis() {
		return this.active_from == -1 ? System.currentTimeMillis() : this.active_from * 1000L;
	}

	public long getActiveUntilValueMillis() {
		return this.active_until == -1 ? System.currentTimeMillis() : this.active_until * 1000L;
	}

	/**
	 * The start is inclusive and the end exclusive: a calendar whose active_until equals the
	 * current second is no longer ongoing, and one with both bounds at -1 always is.
	 */
	public boolean isOnGoing() {
		long now = System.currentTimeMillis() / 1000L;
		return (this.active_from == -1 || this.active_from <= now) && (this.active_until == -1 || now < this.active_until);
	}

	public static boolean isIntegrationCalendar(int type) {
		return type == TYPE_INTEGRATION_TERM;
	}

	public static boolean isCoursesCalendar(int type) {
		return type == TYPE_USER_SEMESTER || type == TYPE_INTEGRATION_TERM;
	}

	/**
	 * Only integration terms are read-only; user semesters stay editable.
	 */
	public static boolean isReadOnlyCalendar(@NonNull UserCalendar calendar) {
		return isIntegrationCalendar(calendar.type);
	}
}
