/*
 * Computes the bounds of a calendar day in the device's default time zone. It builds a calendar at
 * that date's midnight, then adds one day to get the next midnight.
 */
package com.jalladex.controller.service.schedule.model.calendar;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A day of the schedule: from its local midnight (startMillis) to the next (endMillis).
 */
public class ScheduleQuery {

	public final long startMillis;
	public final long endMillis;

	private ScheduleQuery(long startMillis, long endMillis) {
		this.startMillis = startMillis;
		this.endMillis = endMillis;
	}

	/**
	 * The day holding that time.
	 */
	@NonNull
	public static ScheduleQuery forDay(long timeMillis) {
		GregorianCalendar day = new GregorianCalendar();
		day.setTimeInMillis(timeMillis);
		GregorianCalendar start = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		GregorianCalendar end = (GregorianCalendar) start.clone();
		// Adding a calendar day rather than 24 hours keeps endMillis on the next midnight. On a
		// daylight-saving change the span is therefore 23 or 25 hours.
		end.add(Calendar.DAY_OF_MONTH, 1);
		return new ScheduleQuery(start.getTimeInMillis(), end.getTimeInMillis());
	}
}
