/*
 * A callback interface with no-op defaults, so an implementer overrides only the events it cares
 * about.
 */
package com.jalladex.controller.service.schedule.listener;

/**
 * Told when the schedule (the user's calendars, events and courses) changes.
 */
public interface ScheduleListener {

	/**
	 * Called with no arguments; listeners re-read the data themselves.
	 */
	default void onScheduleChanged() {
	}

	/**
	 * A subscription change of the calendar was answered by the server.
	 */
	default void onCalendarSubscribeResult(int selectedCalendarId, boolean subscribeResult) {
	}
}
