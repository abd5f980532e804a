/*
 * Finds and holds the child views of a calendar event row. getViewHolder reuses the holder stored
 * in a recycled row's tag, and otherwise inflates a new row and stores its holder as the tag.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.view.MainView;

/**
 * Views of a calendar event row: a colour bar, a title, a subtitle and the times. Kept as the
 * row view's tag so that list rows reuse it.
 */
public class CalendarEventViewHolder {

	@NonNull
	public final View rootView;
	@NonNull
	public final View colorView;
	@NonNull
	public final TextView titleTextView;
	@NonNull
	public final TextView subtitleTextView;
	@NonNull
	public final TextView timeTextView;

	private CalendarEventViewHolder(@NonNull View rootView) {
		this.rootView = rootView;
		this.colorView = rootView.findViewById(R.id.component_calendar_event_row_color);
		this.titleTextView = rootView.findViewById(R.id.component_calendar_event_row_title);
		this.subtitleTextView = rootView.findViewById(R.id.component_calendar_event_row_subtitle);
		this.timeTextView = rootView.findViewById(R.id.component_calendar_event_row_time);
	}

	/**
	 * @return the holder of convertView when it is a calendar event row, else of a new row
	 */
	@NonNull
	public static CalendarEventViewHolder getViewHolder(@NonNull MainView mainView, @Nullable ViewGroup parent, @Nullable View convertView) {
		// Only a tag of exactly this holder type counts, so rows of other kinds are never reused
		// as event rows.
		if (convertView != null && convertView.getTag() instanceof CalendarEventViewHolder) {
			return (CalendarEventViewHolder) convertView.getTag();
		}
		// Inflates with the parent's context when a parent is given and with the activity
		// otherwise. attachToRoot is false, so the row gets layout params from the parent without
		// being added to it.
		View rootView = LayoutInflater.from(parent != null ? parent.getContext() : mainView.getAppController().getActivity())
				.inflate(R.layout.component_calendar_event_row, parent, false);
		CalendarEventViewHolder holder = new CalendarEventViewHolder(rootView);
		rootView.setTag(holder);
		return holder;
	}
}
