package com.jalladex.controller.service.data.calendar.model;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A calendar day in the default time zone (month 0-11, as in Calendar).
 */
public class CalendarDate {

	public final int year;
	public final int month;
	public final int day;

	public CalendarDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@NonNull
	public static CalendarDate today() {
		GregorianCalendar now = new GregorianCalendar();
		return new CalendarDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Midnight at the start of the day.
	 */
	@NonNull
	public GregorianCalendar toGregorianCalendar() {
		return new GregorianCalendar(year, month, day);
	}
}
