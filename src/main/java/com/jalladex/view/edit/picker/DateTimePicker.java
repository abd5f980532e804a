/*
 * Keeps one GregorianCalendar as the value and shows it on whichever buttons exist. The dialogs
 * start from the current value and change only the date, or the hour and minute, of a copy. The
 * copy is stored through setTime, which redraws the buttons and then notifies the single listener.
 * getTime hands out copies, so the value changes only through setTime.
 */
package com.jalladex.view.edit.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.jalladex.utils.RETimeFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A date and/or time value shown on a day button and a time button (either may be absent); a tap
 * opens Android's DatePickerDialog or TimePickerDialog.
 */
public abstract class DateTimePicker {
	
	private final Activity activity;
	private final GregorianCalendar calendar = new GregorianCalendar();
	@Nullable
	private final Button dayButton;
	@Nullable
	private final Button timeButton;
	private int label;
	@Nullable
	private TimeChangeListener timeChangeListener;
	
	protected DateTimePicker(Activity activity, GregorianCalendar time, View root, int dayButtonId, int timeButtonId) {
		this.activity = activity;
		this.calendar.setTimeInMillis(time.getTimeInMillis());
		this.dayButton = dayButtonId == 0 ? null : (Button) root.findViewById(dayButtonId);
		this.timeButton = timeButtonId == 0 ? null : (Button) root.findViewById(timeButtonId);
		// getTitleStringId runs from the base constructor, before any subclass field is
		// initialised; the subclasses shown return a constant.
		this.label = getTitleStringId();
		if (dayButton != null) {
			dayButton.setOnClickListener(v -> new DatePickerDialog(activity, (picker, year, month, day) -> {
				GregorianCalendar c = getTime();
				// c.set changes year, month and day and keeps the hour and minute; month is
				// zero-based, as both the dialog and Calendar use it.
				c.set(year, month, day);
				setTime(c);
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());
		}
		if (timeButton != null) {
			timeButton.setOnClickListener(v -> new TimePickerDialog(activity, (picker, hour, minute) -> {
				GregorianCalendar c = getTime();
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				// The seconds and milliseconds of the old value are kept.
				setTime(c);
			}, getHourOfDay(), getMinute(), RETimeFormatter.is24HourFormat(activity)).show());
		}
		// Draws the initial text without notifying, since no listener is set yet.
		refresh();
	}
	
	/** Today at that time of day, for a time-only picker. */
	protected static GregorianCalendar todayAt(int hourOfDay, int minute) {
		GregorianCalendar time = new GregorianCalendar();
		time.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
		time.set(GregorianCalendar.MINUTE, minute);
		time.set(GregorianCalendar.SECOND, 0);
		time.set(GregorianCalendar.MILLISECOND, 0);
		return time;
	}
	
	/** The label shown before the value. */
	protected abstract int getTitleStringId();
	
	/**
	 * A label of 0 removes the prefix.
	 */
	public void setLabel(int label) {
		this.label = label;
		refresh();
	}
	
	public void setTimeChangeListener(@Nullable TimeChangeListener timeChangeListener) {
		this.timeChangeListener = timeChangeListener;
	}
	
	public void setEditable(boolean editable) {
		if (dayButton != null) dayButton.setEnabled(editable);
		if (timeButton != null) timeButton.setEnabled(editable);
	}
	
	public void setTimeVisible(boolean visible) {
		if (timeButton != null) timeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/** True when the picker edits the time of a fixed day. */
	public boolean isTimeOnly() {
		return dayButton == null;
	}
	
	public void setTime(GregorianCalendar time) {
		calendar.setTimeInMillis(time.getTimeInMillis());
		// Buttons are redrawn before the listener runs, so a listener that moves another picker
		// sees this one already updated. Setting the same value still notifies.
		refresh();
		if (timeChangeListener != null) {
			timeChangeListener.onTimeChanged();
		}
	}
	
	/** A copy of the value. */
	public GregorianCalendar getTime() {
		GregorianCalendar copy = new GregorianCalendar();
		copy.setTimeInMillis(calendar.getTimeInMillis());
		return copy;
	}
	
	public long getTimeInMillis() {
		return calendar.getTimeInMillis();
	}
	
	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}
	
	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	private void refresh() {
		String prefix = label == 0 ? "" : activity.getString(label) + ": ";
		long millis = calendar.getTimeInMillis();
		if (dayButton != null) {
			dayButton.setText(prefix + RETimeFormatter.editingDateToString(activity, RETimeFormatter.Timestamp.fromMillis(millis)));
		}
		if (timeButton != null) {
			// The label goes on the day button, and on the time button only when there is no day
			// button, so it is shown once.
			timeButton.setText((dayButton == null ? prefix : "") + RETimeFormatter.timeOfDayToString(activity, millis));
		}
	}
}
