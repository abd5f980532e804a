/*
 * Fills a Spinner from a labels array and a matching int values array, then reports user
 * selections with the value at the chosen position. userChoice separates user picks from
 * selections made in code. The listener skips reporting while it is false and then sets it to
 * true, and selectIndexForValue clears it before a change made in code. Positions map to values
 * through the same array in both directions, so the two arrays must match in order and length.
 */
package com.jalladex.androidutils.view.spinner;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.ArrayRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.jalladex.androidutils.app.controller.analytics.tracking.AnalyticsTracker;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * Binds a Spinner of reminder times: the labels and their values (in ms before the event) come
 * from two arrays of the same length. A choice made by the user is reported with the analytics
 * action and the chosen value.
 */
public class ReminderSpinner {

	@NonNull
	private final View container;
	@NonNull
	private final Spinner spinner;
	@NonNull
	private final int[] values;
	/**
	 * False at first, so the first selection callback is not tracked.
	 */
	private boolean userChoice = false;

	public ReminderSpinner(@NonNull Activity activity, @NonNull View root, @IdRes int containerId, @IdRes int spinnerId,
			@ArrayRes int labelsArrayId, @ArrayRes int valuesArrayId, @NonNull final AnalyticsAppAction action) {
		container = root.findViewById(containerId);
		spinner = root.findViewById(spinnerId);
		values = activity.getResources().getIntArray(valuesArrayId);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_spinner_item,
				activity.getResources().getTextArray(labelsArrayId));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selections made in code (selectIndexForValue) are not the user's.
				if (userChoice) {
					AnalyticsTracker.trackAction(spinner, action, values[position]);
				}
				userChoice = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Selects the entry with this value; a value not in the list selects the first entry.
	 */
	public void selectIndexForValue(int value) {
		int index = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				index = i;
				break;
			}
		}
		// The flag is cleared only when the position will change. setSelection with the current
		// position fires no callback, so clearing the flag then would swallow the user's next
		// pick.
		if (spinner.getSelectedItemPosition() != index) {
			userChoice = false;
		}
		spinner.setSelection(index);
	}

	/**
	 * @return the value of the selected entry
	 */
	public int getSelectedValue() {
		int position = spinner.getSelectedItemPosition();
		// Falls back to the first value when nothing is selected (position -1).
		return position < 0 || position >= values.length ? values[0] : values[position];
	}

	public void setEnabled(boolean enabled) {
		spinner.setEnabled(enabled);
		// Dims the whole container to half opacity while disabled.
		container.setAlpha(enabled ? 1f : 0.5f);
	}
}
