/*
 * Binds a DateTimePicker to the end day and end time buttons, labelled end_time. Each constructor
 * passes 0 for the button it leaves out, so the base class skips that button; without a day
 * button, the picker is time-only.
 */
package com.jalladex.view.edit.datetime;

import android.app.Activity;
import android.view.View;

import com.oohlala.uclasol.R;
import com.jalladex.view.edit.picker.DateTimePicker;

import java.util.GregorianCalendar;

/**
 * The end of a range, on the component_date_selector_end_{day,time} buttons.
 */
public class EndTimePicker extends DateTimePicker {
	
	/** Time of day only (today's date). */
	public EndTimePicker(Activity activity, int hourOfDay, int minute, View root) {
		super(activity, todayAt(hourOfDay, minute), root, 0, R.id.component_date_selector_end_time_button);
	}
	
	/** Date only; style 3 is a locked bound (shown, not editable), 1 an editable one. */
	public EndTimePicker(Activity activity, GregorianCalendar date, View root, int style) {
		super(activity, date, root, R.id.component_date_selector_end_day_button, 0);
		// Any style other than 3 leaves the picker editable.
		setEditable(style != 3);
	}
	
	/** Date and time. */
	public EndTimePicker(Activity activity, GregorianCalendar time, View root) {
		super(activity, time, root, R.id.component_date_selector_end_day_button, R.id.component_date_selector_end_time_button);
	}
	
	@Override
	protected int getTitleStringId() {
		return R.string.end_time;
	}
}
