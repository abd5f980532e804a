/*
 * Copies the calendars that pass the visibleOnly rule into a new list, keeping their order.
 */
package com.jalladex.controller.service.schedule.calendarsync.util.filter;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the calendars to show: with visibleOnly, those the user is subscribed to.
 */
public class CalendarFilter {

	private boolean visibleOnly;

	public void setVisibleOnly(boolean visibleOnly) {
		this.visibleOnly = visibleOnly;
	}

	@NonNull
	public List<UserCalendar> filter(@NonNull List<UserCalendar> calendars) {
		List<UserCalendar> result = new ArrayList<>();
		for (UserCalendar calendar : calendars) {
			// When visibleOnly is false, every calendar is kept whatever its subscription. The
			// input list is never modified.
			if (!visibleOnly || calendar.is_subscribed) {
				result.add(calendar);
			}
		}
		return result;
	}
}
