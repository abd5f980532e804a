/*
 * Represents one event of the user's schedule and exposes it through EventInterface with its id,
 * start, title and all-day flag. Its comparators order events for lists. The static helpers
 * convert between the app's Monday-first day codes, java.util.Calendar's Sunday-first days and
 * iCalendar two-letter codes. UserEventType groups the numeric type codes that count as to-dos or
 * exams, and recurring events carry their weekly slots in recurring_time_info.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * An event of the user's schedule (a class, a to-do, an exam, a campus event added ...), in one of
 * the user's calendars. Times are epoch seconds; day codes run 1 (Monday) to 7 (Sunday).
 */
public class UserEvent extends AbstractResourceWithLocation implements EventInterface {

	public int id;
	/** The kind of event; type 3 is a campus event, whose id is extra_id. */
	public int type;
	public String title;
	public String description;
	public long start;
	public long end;
	public boolean is_all_day;
	/** Seconds before the start to remind at; -1 for none. */
	public long alert_time = -1;
	public int calendar_id;
	public int user_id;
	public int extra_id;
	public int ref_id;
	/** Epoch seconds of the last change. */
	public long last_edit_time;
	public boolean is_recurring;
	@NonNull
	public List<RecurringTimeInformation> recurring_time_info = new ArrayList<>();

	/** By start, then id. */
	public static final Comparator<UserEvent> DEFAULT_COMPARATOR = new Comparator<UserEvent>() {
		@Override
		public int compare(UserEvent a, UserEvent b) {
			// Ties on start fall back to id, so events at the same time keep one fixed order
			// between sorts.
			int byStart = Long.compare(a.start, b.start);
			return byStart != 0 ? byStart : Integer.compare(a.id, b.id);
		}
	};

	/** By title (ignoring case), then id. */
	public static final Comparator<UserEvent> NAME_THEN_ID_COMPARATOR = new Comparator<UserEvent>() {
		@Override
		public int compare(UserEvent a, UserEvent b) {
			// A null title counts as empty, so an untitled event sorts before every titled one.
			String ta = a.title == null ? "" : a.title;
			String tb = b.title == null ? "" : b.title;
			int byName = ta.compareToIgnoreCase(tb);
			return byName != 0 ? byName : Integer.compare(a.id, b.id);
		}
	};

	private static final String[] TWO_LETTER_DAY_CODES = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

	/** java.util.Calendar's day (SUNDAY 1 ... SATURDAY 7) to a day code (MONDAY 1 ... SUNDAY 7). */
	public static int getDayCodeFromGregorianCode(int gregorianCode) {
		// Sunday (1) maps to 7 and every other day shifts down by one, e.g. Calendar.MONDAY (2)
		// gives 1; input outside 1 to 7 is not checked.
		return gregorianCode == Calendar.SUNDAY ? 7 : gregorianCode - 1;
	}

	/** A day code (MONDAY 1 ... SUNDAY 7) to java.util.Calendar's day (SUNDAY 1 ... SATURDAY 7). */
	public static int getGregorianCodeFromDayCode(int dayCode) {
		// Code 7 maps to Calendar.SUNDAY (1) and the rest shift up by one, e.g. 3 gives 4,
		// Calendar.WEDNESDAY.
		return dayCode == 7 ? Calendar.SUNDAY : dayCode + 1;
	}

	/** A day code to the iCalendar BYDAY code ("MO" ... "SU"). */
	public static String get2LettersDayCodeFromDayCode(int dayCode) {
		// The table is indexed from 0, so code 3 gives "WE"; codes outside 1 to 7 give null.
		return dayCode >= 1 && dayCode <= 7 ? TWO_LETTER_DAY_CODES[dayCode - 1] : null;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public long getStart() {
		return this.start;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	/**
	 * The long literal keeps the multiplication in long arithmetic.
	 */
	public long getStartTimeEpochMillis() {
		return this.start * 1000L;
	}

	@Override
	public String getThumbImageUrl() {
		// User events carry no image, so this is always null.
		return null;
	}

	@Override
	public boolean isAllDay() {
		return this.is_all_day;
	}

	public static final class UserEventType {

		/** A due date the user adds (the home page's type); an assignment (8) is one too. */
		public static final int TODO = 13;
		public static final int EXAM = 12;
		public static final List<Integer> TODO_EVENT_TYPES = Arrays.asList(8, TODO);
		public static final List<Integer> EXAM_EVENT_TYPES = Arrays.asList(EXAM, 36);

		private UserEventType() {
		}

		public static boolean isTodo(int type) {
			return TODO_EVENT_TYPES.contains(type);
		}
	}
}
