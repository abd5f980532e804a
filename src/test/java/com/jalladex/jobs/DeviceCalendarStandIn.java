package com.jalladex.jobs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's calendar provider (Android's CalendarContract, authority
 * com.android.calendar), which Robolectric does not have: the tables "calendars" and "events" as
 * rows of an in-memory SQLite database, their columns being those written or asked for (numeric
 * affinity, so an id given as text matches); a path ending in an id selects that row. Test support only (the device is outside the app).
 */
public class DeviceCalendarStandIn extends ContentProvider {

	/**
	 * Captures the identifier right before a comparison, so "calendar_id = ? AND deleted != 1"
	 * yields calendar_id and deleted; words such as AND, and values after the operator, are not
	 * captured.
	 */
	private static final Pattern COLUMN_IN_SELECTION = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)\\s*(=|<|>|!=|IS|LIKE)");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path makes a memory-backed database, so every row is lost with the provider
		// instance.
		db = SQLiteDatabase.create(null);
		return true;
	}

	/**
	 * Makes sure the table named by the URI and every column the call needs exist, returning the
	 * table name; columns are only ever added, never removed.
	 */
	private String table(Uri uri, Iterable<String> columns, String selection) {
		String table = uri.getPathSegments().get(0);
		// _id is the only declared column; AUTOINCREMENT makes inserted ids start at 1 and never
		// reuse a deleted row's id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Set<String> known = new HashSet<>();
		// table_info returns one row per existing column, with the column name at index 1.
		try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (c.moveToNext()) {
				known.add(c.getString(1));
			}
		}
		List<String> wanted = new ArrayList<>();
		for (String column : columns) {
			wanted.add(column);
		}
		Matcher m = COLUMN_IN_SELECTION.matcher(selection == null ? "" : selection);
		while (m.find()) {
			wanted.add(m.group(1));
		}
		for (String column : wanted) {
			// Set.add returns false for a name already known, so a column named twice, as in
			// projection and selection, is added only once.
			if (known.add(column)) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " NUMERIC");
			}
		}
		return table;
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// parseId reads the last path segment as the row id.
		String byId = "_id=" + ContentUris.parseId(uri);
		// The caller's selection is put in parentheses so an OR inside it cannot get around the id
		// filter.
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A null projection means all columns, so it adds no column names.
		String table = table(uri, projection == null ? new ArrayList<String>() : Arrays.asList(projection), selection);
		return db.query(table, projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri, values.keySet(), null), null, values);
		// db.insert returns -1 on failure, which becomes null; otherwise the new id is appended to
		// the URI with its query removed.
		return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri, values.keySet(), selection), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri, new ArrayList<String>(), selection), where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
