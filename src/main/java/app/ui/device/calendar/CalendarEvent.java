/*
 * Holds one device calendar event as read from or written to CalendarContract.Events.
 * CalendarProvider.getEvents builds instances from query rows; insert and update turn one back
 * into ContentValues through toValues and write through CalendarProvider's sync-adapter URI.
 * Whether the row gets RRULE, DURATION and LAST_DATE or a fixed DTEND depends only on
 * isRecurring().
 */
package app.ui.device.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An event of a device calendar (a row of CalendarContract.Events). A recurring event has a rule
 * (RRULE), a duration and the time of its last occurrence instead of an end time. The app's events
 * carry its package as source and a stable uid.
 */
public class CalendarEvent {

	public final long id;
	public final long calendarId;
	public final String title;
	public final String description;
	public final String location;
	public final int color;
	/**
	 * Start and end are milliseconds since the epoch, as CalendarContract stores them; dtEnd is
	 * not written for a recurring event.
	 */
	public final long dtStart;
	public final long dtEnd;
	public final String timeZone;
	/**
	 * Stored as a number, 1 for an all-day event and 0 otherwise, matching the ALL_DAY column.
	 */
	public final long allDay;
	@Nullable public final String rule;
	@Nullable public final String duration;
	@Nullable public final Long lastDate;
	public final String sourceName;
	public final String uid;

	public CalendarEvent(long id, long calendarId, String title, String description, String location, int color,
			long dtStart, long dtEnd, String timeZone, long allDay, @Nullable String rule, @Nullable String duration,
			@Nullable Long lastDate, String sourceName, String uid) {
		this.id = id;
		this.calendarId = calendarId;
		this.title = title;
		this.description = description;
		this.location = location;
		this.color = color;
		this.dtStart = dtStart;
		this.dtEnd = dtEnd;
		this.timeZone = timeZone;
		this.allDay = allDay;
		this.rule = rule;
		this.duration = duration;
		this.lastDate = lastDate;
		this.sourceName = sourceName;
		this.uid = uid;
	}

	public boolean isRecurring() {
		return rule != null && !rule.isEmpty();
	}

	@NonNull
	ContentValues toValues(long calendarId) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		values.put(CalendarContract.Events.EVENT_COLOR, color);
		values.put(CalendarContract.Events.DTSTART, dtStart);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
		values.put(CalendarContract.Events.ALL_DAY, allDay);
		values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, sourceName);
		values.put(CalendarContract.Events.UID_2445, uid);
		// A recurring row gets its length as DURATION and no DTEND, the form CalendarContract
		// expects for repeating events. A single event gets DTEND and has the recurrence columns
		// cleared, so an update that turns a series into one event removes the old rule.
		if (isRecurring()) {
			values.put(CalendarContract.Events.RRULE, rule);
			values.put(CalendarContract.Events.DURATION, duration);
			values.put(CalendarContract.Events.LAST_DATE, lastDate);
			values.putNull(CalendarContract.Events.DTEND);
		} else {
			values.put(CalendarContract.Events.DTEND, dtEnd);
			values.putNull(CalendarContract.Events.RRULE);
			values.putNull(CalendarContract.Events.DURATION);
		}
		return values;
	}

	/**
	 * Adds the event to the device calendar; returns its row id, -1 on failure.
	 */
	public static long insert(@NonNull Context context, long calendarId, @NonNull CalendarEvent event) {
		Uri uri = context.getContentResolver().insert(CalendarProvider.asSyncAdapter(CalendarContract.Events.CONTENT_URI),
				event.toValues(calendarId));
		// parseId reads the id at the end of the returned row URI; a null URI means the provider
		// refused the insert.
		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	/**
	 * Replaces the row eventId of the device calendar with the event's values.
	 */
	public static void update(@NonNull Context context, long calendarId, long eventId, @NonNull CalendarEvent event) {
		Uri uri = ContentUris.withAppendedId(CalendarProvider.asSyncAdapter(CalendarContract.Events.CONTENT_URI), eventId);
		// The row is matched by the id in the URI alone, so no selection is passed; the number of
		// changed rows is not checked.
		context.getContentResolver().update(uri, event.toValues(calendarId), null, null);
	}
}
