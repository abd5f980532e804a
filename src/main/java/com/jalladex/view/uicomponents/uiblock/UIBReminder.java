/*
 * Wraps a ReminderSpinner over the inflated layout and separates the user's picks from selections
 * made in code. The overridden selectIndexForValue raises selectingInCode around the selection and
 * then records the result in knownValue. The replacement item listener first forwards to the
 * listener already on the spinner. It then runs the value-changed runnable only when neither guard
 * filters the event.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.spinner.ReminderSpinner;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.oohlala.uclasol.R;

/**
 * A reminder time chooser (values in ms before the event, -1 for none). The value-changed runnable
 * runs for the user's choices only, not for values selected through reminderInfo.
 */
public class UIBReminder extends AbstractUIBlock<UIBReminder.Params> {

	@NonNull
	public final ReminderSpinner reminderInfo;

	@Nullable
	private Runnable onReminderValueChanged;

	/** The value last selected in code or reported as changed. */
	private int knownValue;
	/**
	 * True only during the synchronous part of selectIndexForValue.
	 */
	private boolean selectingInCode = false;

	public UIBReminder(@NonNull Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		reminderInfo = new ReminderSpinner((Activity) context, getInflatedView(), R.id.uib_reminder_container, R.id.uib_reminder_spinner,
				R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, AnalyticsAction.REMINDER_VALUE_SELECTED) {
			@Override
			public void selectIndexForValue(int value) {
				selectingInCode = true;
				super.selectIndexForValue(value);
				selectingInCode = false;
				// Recording the value lets the knownValue check also drop a selection callback
				// that the Spinner delivers after this method has returned.
				knownValue = getSelectedValue();
			}
		};
		// Taken before the listener is swapped, so the spinner's initial selection is not reported
		// as a user change.
		knownValue = reminderInfo.getSelectedValue();
		Spinner spinner = findView(R.id.uib_reminder_spinner);
		// Wrapped rather than added alongside, because a Spinner holds a single item-selected
		// listener; forwarding keeps the existing listener's behaviour.
		final AdapterView.OnItemSelectedListener tracking = spinner.getOnItemSelectedListener();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				tracking.onItemSelected(parent, view, position, id);
				int value = reminderInfo.getSelectedValue();
				// Picking the value already known runs nothing.
				if (!selectingInCode && value != knownValue) {
					knownValue = value;
					if (onReminderValueChanged != null) {
						onReminderValueChanged.run();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				tracking.onNothingSelected(parent);
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_reminder;
	}

	@Override
	protected void bind(@NonNull Params params) {
	}

	public void setOnReminderValueChangedRunnable(@Nullable Runnable runnable) {
		this.onReminderValueChanged = runnable;
	}

	public int getSelectedValue() {
		return reminderInfo.getSelectedValue();
	}

	public static class Params extends AbstractUIBParams<UIBReminder, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
