/*
 * Shows when the user checked in and how long they have spent at the event. All times are in epoch
 * seconds: the span runs from the later of check-in and event start to the earlier of event end
 * and now, is floored to whole minutes, and is shown as hours and minutes.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.EventAttendance;
import com.jalladex.utils.RETimeFormatter;
import com.oohlala.uclasol.R;

/**
 * When the user checked in and the time spent at the event: from the later of check-in and start
 * to the earlier of end and now.
 */
public class UIBAttendanceTimeSpent extends AbstractUIBAttendance<UIBAttendanceTimeSpent.Params> {

	@NonNull
	private final TextView checkInTextView;
	@NonNull
	private final TextView durationTextView;

	public UIBAttendanceTimeSpent(@NonNull Context context) {
		super(context);
		checkInTextView = findView(R.id.uib_attendance_time_spent_check_in);
		durationTextView = findView(R.id.uib_attendance_time_spent_duration);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_attendance_time_spent;
	}

	@Override
	protected boolean bindAttendance(@NonNull EventAttendanceController attendanceController, @NonNull EventAttendance attendance) {
		Event event = attendanceController.event;
		// attendance.time is in seconds, so it is scaled to milliseconds for the formatter.
		checkInTextView.setText(context.getString(R.string.attendance_checked_in_at_x, RETimeFormatter.dateTimeToString(context, attendance.time * 1000L)));
		// Example: start 1000, check-in 1300, end 5000, now 4000 gives 4000 - 1300 = 2700 s = 45
		// minutes. A check-in after the end gives a negative span, which is clamped to 0.
		long minutes = Math.max(0, Math.min(event.end, System.currentTimeMillis() / 1000L) - Math.max(attendance.time, event.start)) / 60;
		// 135 minutes is shown as 2 hours 15 minutes; 45 minutes as 0 hours 45 minutes.
		durationTextView.setText(context.getString(R.string.attendance_time_spent_x, context.getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60)));
		return true;
	}

	public static class Params extends AbstractUIBParams<UIBAttendanceTimeSpent, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
