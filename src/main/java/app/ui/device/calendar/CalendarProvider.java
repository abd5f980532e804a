/*
 * Reads and writes the device calendars and events through the ContentResolver. getCalendars lists
 * calendars, and createCalendar reuses or inserts a local calendar under the ACCOUNT_NAME account.
 * Events are read per calendar and per source package, and deleted by source and uid. Every write
 * goes through asSyncAdapter, whose account parameters match those the calendars were created
 * with.
 */
package app.ui.device.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The device calendars (Android's CalendarContract). The app's calendars are local calendars it
 * writes as their sync adapter; the caller holds the calendar permission.
 */
public final class CalendarProvider {

	/**
	 * Account name of every calendar this class creates; asSyncAdapter passes the same name, so
	 * sync-adapter writes name the account that owns those rows.
	 */
	static final String ACCOUNT_NAME = "local";

	private CalendarProvider() {
	}

	@NonNull
	static Uri asSyncAdapter(@NonNull Uri uri) {
		// Marks the call as coming from the sync adapter of the local account. CalendarContract
		// requires this for inserting calendars, and then the account name and type must be given
		// as query parameters.
		return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
	}

	/**
	 * Column order fixes the cursor indexes 0 to 4 that getCalendars reads.
	 */
	private static final String[] CALENDAR_COLUMNS = {CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME,
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.OWNER_ACCOUNT,
			CalendarContract.Calendars.CALENDAR_COLOR};

	/**
	 * The device's calendars; with localOnly, only the local ones (those apps write themselves).
	 */
	@NonNull
	public static List<CalendarInfo> getCalendars(@NonNull Context context, boolean localOnly) {
		List<CalendarInfo> result = new ArrayList<>();
		// With localOnly only the account type is filtered, so local calendars written by other
		// apps are returned as well.
		String selection = localOnly ? CalendarContract.Calendars.ACCOUNT_TYPE + "=?" : null;
		String[] args = localOnly ? new String[]{CalendarContract.ACCOUNT_TYPE_LOCAL} : null;
		Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_COLUMNS, selection, args, null);
		// A null cursor gives an empty list rather than an exception.
		if (c == null) {
			return result;
		}
		try {
			while (c.moveToNext()) {
				result.add(new CalendarInfo(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4)));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * The local calendar with that name, created when missing; null when it can't be created.
	 */
	@Nullable
	public static CalendarInfo createCalendar(@NonNull Context context, @NonNull String owner, @NonNull String name,
			@NonNull String displayName, int color) {
		// Lookup is by name among all local calendars, and the first match wins; its owner,
		// display name and colour are returned as stored, not updated to the arguments.
		for (CalendarInfo calendar : getCalendars(context, true)) {
			if (name.equals(calendar.name)) {
				return calendar;
			}
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		values.put(CalendarContract.Calendars.NAME, name);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, owner);
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		Uri uri = context.getContentResolver().insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), values);
		// Null when the insert is refused; otherwise the new row id is joined to the values just
		// written.
		return uri == null ? null : new CalendarInfo(ContentUris.parseId(uri), name, displayName, owner, color);
	}

	public static void deleteCalendar(@NonNull Context context, long calendarId) {
		context.getContentResolver().delete(
				ContentUris.withAppendedId(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), calendarId), null, null);
	}

	public static void setCalendarColor(@NonNull Context context, long calendarId, int color) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
		context.getContentResolver().update(
				ContentUris.withAppendedId(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), calendarId), values, null, null);
	}

	/**
	 * Index order 0 to 13 is what getEvents reads; reordering here means changing those indexes
	 * too.
	 */
	private static final String[] EVENT_COLUMNS = {CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID,
			CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION,
			CalendarContract.Events.EVENT_COLOR, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
			CalendarContract.Events.EVENT_TIMEZONE, CalendarContract.Events.ALL_DAY, CalendarContract.Events.RRULE,
			CalendarContract.Events.DURATION, CalendarContract.Events.LAST_DATE, CalendarContract.Events.UID_2445};

	/**
	 * The events the app (sourceName) wrote into that calendar.
	 */
	@NonNull
	public static List<CalendarEvent> getEvents(@NonNull Context context, @NonNull String sourceName, long calendarId) {
		List<CalendarEvent> result = new ArrayList<>();
		// Reading uses the plain events URI; the two selection arguments restrict the rows to that
		// calendar and the given package.
		Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_COLUMNS,
				CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.CUSTOM_APP_PACKAGE + "=?",
				new String[]{Long.toString(calendarId), sourceName}, null);
		if (c == null) {
			return result;
		}
		try {
			while (c.moveToNext()) {
				// isNull keeps a missing LAST_DATE null instead of turning it into 0; sourceName
				// comes from the argument, which the selection makes equal to the stored package.
				result.add(new CalendarEvent(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getString(4),
						c.getInt(5), c.getLong(6), c.getLong(7), c.getString(8), c.getLong(9), c.getString(10),
						c.getString(11), c.isNull(12) ? null : c.getLong(12), sourceName, c.getString(13)));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Deletes the app's (sourceName) event with that uid.
	 */
	public static void deleteEvent(@NonNull Context context, @NonNull String sourceName, @NonNull String uid) {
		// Matches by package and uid in every calendar, not just one; no matching row is not an
		// error.
		context.getContentResolver().delete(asSyncAdapter(CalendarContract.Events.CONTENT_URI),
				CalendarContract.Events.CUSTOM_APP_PACKAGE + "=? AND " + CalendarContract.Events.UID_2445 + "=?",
				new String[]{sourceName, uid});
	}
}
