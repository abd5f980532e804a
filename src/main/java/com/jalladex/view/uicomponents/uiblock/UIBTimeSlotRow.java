/*
 * Static helpers, not a view, that turn a ScheduleItem into its time label and its tap action. The
 * private constructor keeps the class from being instantiated.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ReadyItem;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ScheduleItem;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.jalladex.view.pages.schedule.events.courses.detail.ExamTimesPage;

/**
 * Texts and actions of the time slots of a schedule.
 */
public final class UIBTimeSlotRow {

	private UIBTimeSlotRow() {
	}

	/**
	 * @param withEndTime whether the end time follows the start time
	 * @return "All day" for an all-day item, else its hours
	 */
	@NonNull
	public static String getTimeText(@NonNull Context context, @NonNull ScheduleItem item, boolean withEndTime) {
		// All-day items never show hours, whatever withEndTime says.
		if (item.isAllDay()) {
			return context.getString(R.string.all_day);
		}
		// Both forms read the item's times in milliseconds; without withEndTime only the start
		// time is formatted.
		return withEndTime ? RETimeFormatter.timeWithDurationToString(context, item.getStartTimeMillis(), item.getEndTimeMillis())
				: RETimeFormatter.timeOfDayToString(context, item.getStartTimeMillis());
	}

	/**
	 * @return what tapping the slot does: open its event, or the page of its course; null for
	 * slots that open nothing
	 */
	@Nullable
	public static Runnable getOnTimeSlotClickAction(@NonNull final MainView mainView, @NonNull ScheduleItem item) {
		// Only a ReadyItem carries the event or course that a tap can open; any other schedule
		// item gets no action.
		if (!(item instanceof ReadyItem)) {
			return null;
		}
		final ReadyItem readyItem = (ReadyItem) item;
		// An item with both an event and a course opens the event; the course check is reached
		// only when there is no event.
		if (readyItem.event != null) {
			return new Runnable() {
				@Override
				public void run() {
					// The page is built at tap time, from the event's id and type as they are
					// then.
					mainView.showPage(new UserEventEditSubPage(mainView, readyItem.event.id, readyItem.event.type));
				}
			};
		}
		if (readyItem.course != null) {
			return new Runnable() {
				@Override
				public void run() {
					mainView.showPage(new ExamTimesPage(mainView, readyItem.course.id));
				}
			};
		}
		return null;
	}
}
