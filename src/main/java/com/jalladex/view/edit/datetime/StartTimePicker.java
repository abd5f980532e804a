/*
 * Binds a DateTimePicker to the start day and start time buttons, labelled start_time. Each
 * constructor passes 0 for the button it leaves out, so the base class skips that button; without
 * a day button, the picker is time-only.
 */
package com.jalladex.view.edit.datetime;

import android.app.Activity;
import android.view.View;

import com.oohlala.uclasol.R;
import com.jalladex.view.edit.picker.DateTimePicker;

import java.util.GregorianCalendar;

/**
 * The start of a range, on the component_date_selector_start_{day,time} buttons.
 */
public class StartTimePicker extends DateTimePicker {
	
	/** Time of day only (today's date). */
	public StartTimePicker(Activity activity, int hourOfDay, int minute, View root) {
		super(activity, todayAt(hourOfDay, minute), root, 0, R.id.component_date_selector_start_time_button);
	}
	
	/** Date only; style 3 is a locked bound (shown, not editable), 1 an editable one. */
	public StartTimePicker(Activity activity, GregorianCalendar date, View root, int style) {
		super(activity, date, root, R.id.component_date_selector_start_day_button, 0);
		// Any style other than 3 leaves the picker editable.
		setEditable(style != 3);
	}
	
	/** Date and time. */
	public StartTimePicker(Activity activity, GregorianCalendar time, View root) {
		super(activity, time, root, R.id.component_date_selector_start_day_button, R.id.component_date_selector_start_time_button);
	}
	
	@Override
	protected int getTitleStringId() {
		return R.string.start_time;
	}
}
