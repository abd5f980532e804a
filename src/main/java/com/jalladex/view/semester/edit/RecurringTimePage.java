/*
 * Lets the user choose how an event repeats: no repeat at all, or a set of weekdays plus an end
 * date. initComponents fills in the end-date picker and the seven day toggles from the given
 * recurrence and start time, and a listener on the picker rejects end dates that fall before the
 * start. The none button and the validate action both pass their result to onRecurrenceSelected,
 * where null means no repetition, and then close the page. The picker and toggles are fields
 * created in initComponents, so actionValidateButton depends on that method having run first.
 */
package com.jalladex.view.semester.edit;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeAction;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.data.calendar.model.RepeatSettings;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.picker.DateTimePicker;
import com.jalladex.view.edit.datetime.EndTimePicker;
import com.jalladex.view.edit.picker.TimeChangeListener;
import com.jalladex.view.page.SubPage;
import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;

import java.util.GregorianCalendar;

public abstract class RecurringTimePage extends SubPage {
	
	/**
	 * Created in initComponents and read by actionValidateButton as the last day of the
	 * repetition.
	 */
	private DateTimePicker untilDatePicker;
	private OnOffOptionView sundayOption;
	private OnOffOptionView mondayOption;
	private OnOffOptionView tuesdayOption;
	private OnOffOptionView wednesdayOption;
	private OnOffOptionView thursdayOption;
	private OnOffOptionView fridayOption;
	private OnOffOptionView saturdayOption;
	
	/**
	 * Start of the event in milliseconds; any end date earlier than this is refused.
	 */
	private final long startTime;
	/**
	 * Existing repeat settings used to pre-fill the page, or null when the event does not repeat
	 * yet.
	 */
	private final RepeatSettings recurrence;
	
	public RecurringTimePage(MainView mainView, long startTime, RepeatSettings recurrence) {
		super(mainView);
		this.startTime = startTime;
		this.recurrence = recurrence;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_recurring_time;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.repeat;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.USER_EVENT_DETAILS_RECURRING_TIMES;
	}

	@Override
	public void initComponents(View view) {
		//event has no recurrence
		view.findViewById(R.id.subpage_select_recurring_time_none_button).setOnClickListener(new ClickAction(AnalyticsAction.SELECT_RECURRING_TIME_NONE_BUTTON){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				// Null tells the subclass to drop any repetition, which is the same value
				// actionValidateButton sends when no day is checked.
				onRecurrenceSelected(null);
				closeSubPage();
				clickCallback.complete();
			}
		});
		
		GregorianCalendar todayCalendar = controller.getDataSyncState().getScheduleManager().getCurrentDate().toGregorianCalendar();
		
		GregorianCalendar untilDate;
		
		//an existing recurrence end is only reused when it is not before the start time
		boolean useSeparateUntilDate = (recurrence == null || recurrence.lastDayMillis < startTime);

		// Example of the fallback: today is 5 January and the start is 10 March. One month from
		// today is 5 February, which is still before the start, so the default becomes 10 April.
		// In every branch the default is never before startTime.
		if (useSeparateUntilDate) {
			//the default end time is 1 month from today, or 1 month from the start time when that would come before the start
			untilDate = (GregorianCalendar) todayCalendar.clone();
			// GregorianCalendar is lenient by default, so month 12 rolls over into January of the
			// next year.
			untilDate.set(GregorianCalendar.MONTH, untilDate.get(GregorianCalendar.MONTH) + 1);
			if (untilDate.getTimeInMillis() < startTime) {
				untilDate.setTimeInMillis(startTime);
				untilDate.set(GregorianCalendar.MONTH, untilDate.get(GregorianCalendar.MONTH) + 1);
			}
		}
		else {
			//we set the recurrence date to be the defined one
			untilDate = new GregorianCalendar();
			untilDate.setTimeInMillis(recurrence.lastDayMillis);
		}
		
		this.untilDatePicker = new EndTimePicker(controller.getActivity(), untilDate, view, 1) {
			@Override
			protected int getTitleStringId() {
				return R.string.repeat_until;
			}
		};
		// Revert target for invalid choices. Each branch above leaves it at or after startTime, so
		// restoring it cannot set off the warning again.
		final GregorianCalendar fixed_untilDate_final = untilDate;
		untilDatePicker.setTimeChangeListener(new TimeChangeListener() {

			private boolean validating = false;

			@Override
			public void onTimeChanged() {
				if (validating) return;
				
				// An end before the start is undone by restoring the initial end date, and then a
				// dialog warns the user.
				if (untilDatePicker.getTimeInMillis() < startTime) {
					validating = true; //prevent this code from running again when reverting to a valid time
					untilDatePicker.setTime(fixed_untilDate_final);
					validating = false;
					
					AlertDialogBuilder builder = new AlertDialogBuilder(controller.getActivity());
					builder.setMessage(R.string.end_time_cannot_be_before_start_time);
					DialogUtils.show(builder);
				}
			}
		});
		
		mondayOption = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_monday);
		tuesdayOption = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_tuesday);
		wednesdayOption = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_wednesday);
		thursdayOption = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_thursday);
		fridayOption = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_friday);
		saturdayOption = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_saturday);
		sundayOption = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_sunday);
		
		setupDayOption(mondayOption, recurrence, GregorianCalendar.MONDAY);
		setupDayOption(tuesdayOption, recurrence, GregorianCalendar.TUESDAY);
		setupDayOption(wednesdayOption, recurrence, GregorianCalendar.WEDNESDAY);
		setupDayOption(thursdayOption, recurrence, GregorianCalendar.THURSDAY);
		setupDayOption(fridayOption, recurrence, GregorianCalendar.FRIDAY);
		setupDayOption(saturdayOption, recurrence, GregorianCalendar.SATURDAY);
		setupDayOption(sundayOption, recurrence, GregorianCalendar.SUNDAY);
	}
	

	/**
	 * Checks the toggle in advance when the recurrence lists this weekday; with a null recurrence
	 * every toggle keeps its layout default. The listener only reports the change to analytics, as
	 * a select or deselect with the day code converted from the GregorianCalendar constant. The
	 * checked state itself is read later in actionValidateButton.
	 */
	private static void setupDayOption(OnOffOptionView optionView, @Nullable RepeatSettings recurrence, final int day) {
		if (recurrence != null) {
			if (recurrence.days.contains(day)) {
				optionView.setChecked(true);
			}
		}
		
		optionView.setOnCheckedChangeListener(new CheckedChangeAction(AnalyticsAction.DAY_SELECTED){
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback clickCallback) {
				clickCallback.complete(
						isChecked ? AnalyticsAction.DAY_SELECTED : AnalyticsAction.DAY_DESELECTED,
						null,
						UserEvent.getDayCodeFromGregorianCode(day)
				);
			}
		});
	}


	@Override
	protected void actionValidateButton(@NonNull ClickCallback clickCallback) {
		// Days are passed in Monday-to-Sunday order, and the picker's current time becomes the
		// last day.
		RepeatSettings recurrence = new RepeatSettings(untilDatePicker.getTimeInMillis(), mondayOption.isChecked(), tuesdayOption.isChecked(), wednesdayOption.isChecked(),
				thursdayOption.isChecked(), fridayOption.isChecked(), saturdayOption.isChecked(), sundayOption.isChecked()
		);
		
		// If no weekday is checked, the result counts as no repetition, whatever end date was
		// chosen.
		if (recurrence.days.isEmpty()) {
			// no repeat option
			onRecurrenceSelected(null);  
		}
		else {
			onRecurrenceSelected(recurrence);
		}
		
		closeSubPage();
		clickCallback.complete();
	}
	

	/**
	 * Receives the chosen settings, or null when the event should not repeat; called just before
	 * the page closes.
	 */
	protected abstract void onRecurrenceSelected(RepeatSettings recurrence);
	
}
