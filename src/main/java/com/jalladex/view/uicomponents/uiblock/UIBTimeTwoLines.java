/*
 * Shows an event's date and time as two text lines. bind hands the start and end milliseconds and
 * the all-day flag to RETimeFormatter.dateTimeWithDurationToTwoString. It shows the first string
 * as the day line and the second as the hours line. Params collects the timestamps with chained
 * setters beforehand.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.tuple.Pair;

/**
 * The time of an event on two lines: the day (or days), then the hours or "All day".
 */
public class UIBTimeTwoLines extends AbstractUIBlock<UIBTimeTwoLines.Params> {

	@NonNull
	private final TextView firstLineView;
	@NonNull
	private final TextView secondLineView;

	public UIBTimeTwoLines(@NonNull Context context) {
		super(context);
		firstLineView = findView(R.id.uib_time_first_line);
		secondLineView = findView(R.id.uib_time_second_line);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_time_two_lines;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Without a start time there is nothing to format, so both lines are cleared through
		// setTextOrHide and the formatter is not called.
		if (params.startTime == null) {
			setTextOrHide(firstLineView, null);
			setTextOrHide(secondLineView, null);
			return;
		}
		// A missing end falls back to the start, so the event is formatted as having no duration.
		RETimeFormatter.Timestamp end = params.endTime == null ? params.startTime : params.endTime;
		Pair<String, String> lines = RETimeFormatter.dateTimeWithDurationToTwoString(context, params.startTime.millis, end.millis, params.allDay);
		setTextOrHide(firstLineView, lines.getFirst());
		setTextOrHide(secondLineView, lines.getSecond());
	}

	public static class Params extends AbstractUIBParams<UIBTimeTwoLines, Params> {

		@Nullable
		RETimeFormatter.Timestamp startTime;
		@Nullable
		RETimeFormatter.Timestamp endTime;
		/**
		 * Passed straight to the formatter, which chooses the second line's text from it.
		 */
		boolean allDay = false;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setStartTime(@Nullable RETimeFormatter.Timestamp startTime) {
			this.startTime = startTime;
			return this;
		}

		public Params setEndTime(@Nullable RETimeFormatter.Timestamp endTime) {
			this.endTime = endTime;
			return this;
		}

		public Params setAllDay(boolean allDay) {
			this.allDay = allDay;
			return this;
		}
	}
}
