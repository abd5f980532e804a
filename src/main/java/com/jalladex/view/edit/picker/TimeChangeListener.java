/*
 * Declares the single callback that DateTimePicker.setTime calls after storing and redrawing a
 * value.
 */
package com.jalladex.view.edit.picker;

/**
 * Told each time a picker's value changes, by the user or by setTime.
 */
public interface TimeChangeListener {
	void onTimeChanged();
}
