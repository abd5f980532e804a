package com.jalladex.controller.service.data.calendar.model;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * How a user event repeats: the weekdays it takes place on (java.util.Calendar codes, Monday
 * first) until its last day.
 */
public class RepeatSettings {

	public final long lastDayMillis;
	@NonNull public final List<Integer> days;

	public RepeatSettings(long lastDayMillis, boolean monday, boolean tuesday, boolean wednesday, boolean thursday,
			boolean friday, boolean saturday, boolean sunday) {
		this.lastDayMillis = lastDayMillis;
		boolean[] on = {monday, tuesday, wednesday, thursday, friday, saturday, sunday};
		int[] codes = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < on.length; i++) {
			if (on[i]) {
				list.add(codes[i]);
			}
		}
		this.days = Collections.unmodifiableList(list);
	}

	/**
	 * One weekly slot per day, from the start's time of day to the end's (seconds after midnight,
	 * the end a day later when it falls before the start).
	 */
	@NonNull
	public List<RecurringTimeInformation> toRecurringTimeInformation(long startEpochSeconds, long endEpochSeconds) {
		int start = secondOfDay(startEpochSeconds);
		int end = secondOfDay(endEpochSeconds);
		if (end < start) {
			end += 86400;
		}
		List<RecurringTimeInformation> result = new ArrayList<>();
		for (int day : days) {
			RecurringTimeInformation info = new RecurringTimeInformation();
			info.recurring_day_of_week = UserEvent.getDayCodeFromGregorianCode(day);
			info.recurring_start_time = start;
			info.recurring_end_time = end;
			result.add(info);
		}
		return result;
	}

	private static int secondOfDay(long epochSeconds) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTimeInMillis(epochSeconds * 1000L);
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}
}
