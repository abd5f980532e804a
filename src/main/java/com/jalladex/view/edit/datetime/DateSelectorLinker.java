/*
 * Listens to both pickers and, on each change, moves the end when it falls before the start, using
 * the values seen at the previous change. The comparison uses exact times, or only days when time
 * is disabled. Afterwards it stores the new values and tells the callback whether either date
 * moved or only a time did.
 */
package com.jalladex.view.edit.datetime;

import androidx.annotation.Nullable;

import com.jalladex.utils.StringUtils;
import com.jalladex.view.edit.picker.DateTimePicker;

import java.util.GregorianCalendar;

/**
 * Keeps the end picker after the start picker: a start moved past the end pushes the end by the
 * gap they had (or the given span), and an end set before the start goes back to where it was (the
 * editors move the end on their own, and expect the start to stay). A time-only picker stays on its day.
 */
public class DateSelectorLinker {
	
	public interface Callback {
		void onTimeChanged();
		void onDateChanged();
	}
	
	private final DateTimePicker start;
	private final DateTimePicker end;
	@Nullable
	private final Long span;
	@Nullable
	private Callback callback;
	private boolean timeEnabled = true;
	private boolean adjusting = false;
	private long lastStart;
	private long lastEnd;
	
	public DateSelectorLinker(DateTimePicker start, DateTimePicker end) {
		this(start, end, null);
	}
	
	public DateSelectorLinker(DateTimePicker start, DateTimePicker end, @Nullable Long span) {
		this.start = start;
		this.end = end;
		this.span = span;
		lastStart = start.getTimeInMillis();
		lastEnd = end.getTimeInMillis();
		start.setTimeChangeListener(() -> onChanged(true));
		end.setTimeChangeListener(() -> onChanged(false));
	}
	
	public void setCallback(@Nullable Callback callback) {
		this.callback = callback;
	}
	
	/** With time disabled (all-day), only the dates are compared. */
	public void setTimeEnabled(boolean timeEnabled) {
		this.timeEnabled = timeEnabled;
	}
	
	private void onChanged(boolean startChanged) {
		// setTime on the end fires its listener again. This flag makes that nested call return at
		// once, so lastStart and lastEnd are updated only by the outer call.
		if (adjusting) {
			return;
		}
		// The gap is the previous end minus the previous start, never negative, unless span is
		// given. For example, for 9:00 to 10:30 with the start moved to 11:00, the end becomes
		// 12:30.
		long gap = span != null ? span : Math.max(0, lastEnd - lastStart);
		if (timeEnabled ? end.getTimeInMillis() < start.getTimeInMillis()
				: StringUtils.getStartOfDay(end.getTimeInMillis()) < StringUtils.getStartOfDay(start.getTimeInMillis())) {
			adjusting = true;
			if (startChanged) {
				end.setTime(onDayOf(start, end, start.getTimeInMillis() + gap));
			} else {
				end.setTime(onDayOf(start, end, lastEnd));
			}
			adjusting = false;
		}
		// Measured against the values before this change, so a pushed end that crosses midnight
		// counts as a date change.
		boolean dateChanged = StringUtils.getStartOfDay(lastStart) != StringUtils.getStartOfDay(start.getTimeInMillis())
				|| StringUtils.getStartOfDay(lastEnd) != StringUtils.getStartOfDay(end.getTimeInMillis());
		lastStart = start.getTimeInMillis();
		lastEnd = end.getTimeInMillis();
		if (callback != null) {
			if (dateChanged) {
				callback.onDateChanged();
			} else {
				callback.onTimeChanged();
			}
		}
	}
	
	/** millis as a calendar, kept within the moved picker's day when it is time-only. */
	private static GregorianCalendar onDayOf(DateTimePicker fixed, DateTimePicker moved, long millis) {
		long dayStart = StringUtils.getStartOfDay(fixed.getTimeInMillis());
		if (moved.isTimeOnly()) {
			// For a time-only end, millis is clamped to the fixed picker's day: from its midnight
			// to one minute before the next midnight. The next midnight is found as the start of
			// day of midnight plus 36 hours, which lands on the next day even for a 23- or 25-hour
			// day.
			millis = Math.min(Math.max(millis, dayStart), StringUtils.getStartOfDay(dayStart + 36 * 3600 * 1000L) - 60 * 1000L);
		}
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		return calendar;
	}
}
