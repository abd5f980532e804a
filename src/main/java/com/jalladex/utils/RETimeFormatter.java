/*
 * Turns epoch-millisecond times into display strings: day names, dates, times of day, time ranges,
 * repeat summaries and labels such as today, yesterday or tomorrow. Most formatters first classify
 * the target time against a reference time with getDateRelativity. Callers pass an ordered list of
 * categories, and the first one that matches decides whether a relative word or a year is shown.
 * Date text comes from DateUtils.formatDateTime with flag sets, and time text comes from two
 * shared static SimpleDateFormat patterns chosen by the device's 24-hour setting. Overloads that
 * take a Timestamp, or that leave out the reference time, delegate to the long-millis versions and
 * use System.currentTimeMillis() as the reference.
 */
package com.jalladex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.data.calendar.model.RepeatSettings;
import com.jalladex.utils.tuple.Pair;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RETimeFormatter {
	
	/**
	 * Categories for a target time relative to a reference time. getDateRelativity returns the
	 * first listed category that matches, and uses PAST or FUTURE as the fallback when none does.
	 */
	private enum DateRelativity{
		PAST,
		BEFORE_YEAR,
		YESTERDAY,
		TODAY,
		TOMORROW,
		SAME_YEAR,
		AFTER_YEAR,
		FUTURE;
	}
	
	/**
	 * Immutable holder of an epoch-millisecond value; every factory below ends in fromMillis.
	 */
	public static final class Timestamp{
		
		public final long millis;
		
		private Timestamp(long millis) {
			this.millis = millis;
		}
		
		public static Timestamp fromOffsetSeconds(int secondsOffset) {
			// Calendar months are zero-based, so month 1 is February and the base is 1 February
			// 1970 at local midnight in the default time zone; the offset is then added in
			// seconds, with add carrying into minutes, hours and days.
			GregorianCalendar calendar = new GregorianCalendar(1970, 1, 1);
			calendar.add(Calendar.SECOND, secondsOffset);
			return fromCalendar(calendar);
		}
		
		/**
		 * month is zero-based as in Calendar (0 is January), and the result is local midnight of
		 * that day in the default time zone.
		 */
		public static Timestamp fromDate(int year, int month, int dayOfMonth) {
			return fromCalendar(new GregorianCalendar(year, month, dayOfMonth));
		}
		
		public static Timestamp fromMillis(long millis) {
			return new Timestamp(millis);
		}
		
		public static Timestamp fromCalendar(GregorianCalendar calendar) {
			return RETimeFormatter.Timestamp.fromMillis(calendar.getTimeInMillis());
		}
		
		/**
		 * Starts from the current date and time, so the hour and minute of now are kept, and set
		 * moves the date to the given weekday within the current week as the default locale
		 * defines it.
		 */
		public static Timestamp fromDayOfWeek(int dayOfWeek) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);		
			return fromCalendar(calendar);
		}
		
		public static Timestamp fromEpochSeconds(long epochSeconds) {
			// Seconds are converted by multiplying by 1000, so 90 epoch seconds become 90000
			// millis.
			return fromMillis(epochSeconds*DateUtils.SECOND_IN_MILLIS);
		}
		
		@NonNull
		public GregorianCalendar toCalendar() {
			// Builds a new calendar in the default time zone on each call, so changes the caller
			// makes to it do not affect this Timestamp.
			GregorianCalendar c = new GregorianCalendar();
			c.setTimeInMillis(millis);
			return c;
		}
	}
	
	@NonNull
	public static String getDayFullName (@NonNull Context context, @NonNull Timestamp timestamp) {
		// FORMAT_SHOW_WEEKDAY alone yields just the weekday name in the device locale. Any
		// non-empty result gets its first character passed through StringUtils.capitalize, and the
		// rest is kept unchanged.
		String res = DateUtils.formatDateTime(context, timestamp.millis, DateUtils.FORMAT_SHOW_WEEKDAY);
		// An empty result is returned as is; this also keeps substring(0, 1) from running on an
		// empty string.
		if (StringUtils.isEmpty(res)) {
			return res;
		}else {
			return StringUtils.capitalize(res.substring(0, 1)) + res.substring(1);
		}
	}
	
	public static String getDayShortName(@NonNull Resources res, int dayOfWeek) {
		int id;
		// Expects the Calendar weekday constants (SUNDAY is 1 through SATURDAY is 7). Any other
		// value returns an empty string rather than throwing.
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			id = R.string.sunday_short;
			break;
		case Calendar.MONDAY:
			id = R.string.monday_short;
			break;
		case Calendar.TUESDAY:
			id = R.string.tuesday_short;
			break;
		case Calendar.WEDNESDAY:
			id = R.string.wednesday_short;
			break;
		case Calendar.THURSDAY:
			id = R.string.thursday_short;
			break;
		case Calendar.FRIDAY:
			id = R.string.friday_short;
			break;
		case Calendar.SATURDAY:
			id = R.string.saturday_short;
			break;
		default:
			return "";
		}
		
		return (String)res.getText(id);
	}
	
	@NonNull
	public static String getDaysListToString (Resources res, @Nullable Collection<Integer> daysOfWeek) {
		StringBuilder sb = new StringBuilder();
		if(daysOfWeek != null) {
			boolean first = true;
		    for (Integer dayOfWeek : daysOfWeek) {
				if (first) {
					first = false;
				}else {
					sb.append(", ");
				}
				
				// The Integer element is unboxed here, so a null element throws
				// NullPointerException.
				sb.append(getDayShortName(res, dayOfWeek));
		    }
		}
		return sb.toString();
	}
	
	public static boolean is24HourFormat(@NonNull Context context) {
		return DateFormat.is24HourFormat(context);
	}
	
	public static String dateTimeToString(@NonNull Context context, long timeInMillis) {
		return dateTimeToString(context, timeInMillis, false);
	}
	
	public static String dateTimeToString(@NonNull Context context, long referenceTimeInMillis, long timeInMillis) {
		return dateTimeToString(context, referenceTimeInMillis, timeInMillis, false);
	}
	
	/**
	 * Only BEFORE_YEAR and AFTER_YEAR are requested, so the year is shown only when the target's
	 * calendar year differs from the reference's. Every same-year time falls through to PAST or
	 * FUTURE and leaves res null. With shortDayFormat the time of day is left out.
	 */
	public static String dateTimeToString(@NonNull Context context, long referenceTimeInMillis, long timeInMillis, boolean shortDayFormat) {
		String res;
		
		DateRelativity dateRelativity = getDateRelativity(referenceTimeInMillis, timeInMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		switch (dateRelativity) {
			case BEFORE_YEAR:
			case AFTER_YEAR:
				if (shortDayFormat) {
					res = dateToString(context, timeInMillis, true);
				}else {
					res = context.getString(R.string.x_date_at_y_time, dateToString(context, timeInMillis, true), timeOfDayToString(context, timeInMillis));
				}
				break;
			default:
				res = null;
		}
		
		// Same year as the reference: the date is shown without its year.
		if (res == null) {
			if (shortDayFormat) {
				res = dateToString(context, timeInMillis, false);
			}else {
				res = context.getString(R.string.x_date_at_y_time, dateToString(context, timeInMillis, false), timeOfDayToString(context, timeInMillis));
			}
		}
		
		return res;
	}
	
	public static String dateTimeToString(@NonNull Context context, long timeInMillis, boolean shortDayFormat) {
		return dateTimeToString(context, System.currentTimeMillis(), timeInMillis, shortDayFormat);
	}
	
	public static String dateTimeToString(@NonNull Context context, @NonNull Timestamp timestamp) {
		return dateTimeToString(context, timestamp, false);
	}
	public static String dateTimeToString(@NonNull Context context, @NonNull Timestamp timestamp, boolean shortDayFormat) {
		return dateTimeToString(context, timestamp.millis, shortDayFormat);
	}
	
	public static String dateTimeWithDurationToString (@NonNull Context context, long referenceTimeInMillis, long startTimeInMillis, long endTimeInMillis, boolean isAllDay) {
		// Compares the start and end days. AFTER_YEAR is tested first, so an event running into a
		// later year is flagged; otherwise TODAY means both ends fall on the same calendar day.
		DateRelativity durationRelativity = getDateRelativity(startTimeInMillis, endTimeInMillis, DateRelativity.AFTER_YEAR, DateRelativity.TODAY);
		boolean isSameDay = durationRelativity == DateRelativity.TODAY;
		
		DateRelativity startRelativity = getDateRelativity(referenceTimeInMillis, startTimeInMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		// When the start already forces a year, the end check is skipped and the start's result
		// reused, since either one is enough to show the year.
		DateRelativity endRelativity = startRelativity == DateRelativity.BEFORE_YEAR || startRelativity == DateRelativity.AFTER_YEAR ?
				startRelativity :
				getDateRelativity(referenceTimeInMillis, endTimeInMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		
		// The year is shown if either end falls outside the reference year, or if the event
		// crosses into a later year than its start.
		boolean displayYear = startRelativity == DateRelativity.BEFORE_YEAR ||
				startRelativity == DateRelativity.AFTER_YEAR ||
				endRelativity == DateRelativity.BEFORE_YEAR ||
				endRelativity == DateRelativity.AFTER_YEAR ||
				durationRelativity == DateRelativity.AFTER_YEAR;
		
		String firstDay = dateToString(context, startTimeInMillis, displayYear);
		
		// A same-day event shows one date, followed by either the all-day label or a time range. A
		// multi-day event shows each end's own date, with each end's time unless it is all day,
		// and joins the two halves with " - ".
		if (isSameDay) {
			if (isAllDay) {
				return firstDay + " (" + context.getString(R.string.all_day) + ")";
			}else {
				return context.getString(R.string.x_date_at_y_time, firstDay, timeWithDurationToString(context, startTimeInMillis, endTimeInMillis));
			}
		}else {
			String secondDay = dateToString(context, endTimeInMillis, displayYear);
			if (isAllDay) {
				return firstDay + " - " + secondDay + " (" + context.getString(R.string.all_day) + ")";
			}else {
				return context.getString(R.string.x_date_at_y_time, firstDay, timeOfDayToString(context, startTimeInMillis)) +
						" - " +
						context.getString(R.string.x_date_at_y_time, secondDay, timeOfDayToString(context, endTimeInMillis));
			}
		}
	}
	
	public static String dateTimeWithDurationToString (@NonNull Context context, long startTimeInMillis, long endTimeInMillis, boolean isAllDay) {
		return dateTimeWithDurationToString(context, System.currentTimeMillis(), startTimeInMillis, endTimeInMillis, isAllDay);
	}
	
	public static String dateTimeWithDurationToString(@NonNull Context context, @NonNull Timestamp start, @NonNull Timestamp end) {
		return dateTimeWithDurationToString(context, start, end, false);
	}
	
	public static String dateTimeWithDurationToString(@NonNull Context context, @NonNull Timestamp start, @NonNull Timestamp end, boolean isAllDay) {
		return dateTimeWithDurationToString(context, start.millis, end.millis, isAllDay);
	}
	
	public static Pair<String, String> dateTimeWithDurationToTwoString (@NonNull Context context, long startTimeInMillis, long endTimeInMillis, boolean isAllDay) {
		// Only TODAY is requested, so any other result is the PAST or FUTURE fallback and means
		// the two ends are on different days. Dates here always include the year.
		boolean isSameDay = getDateRelativity(startTimeInMillis, endTimeInMillis, DateRelativity.TODAY) == DateRelativity.TODAY;
		
		String firstDay = dateToString(context, startTimeInMillis, true);
		
		if (isSameDay) {
			if (isAllDay) {
				return new Pair<>(firstDay, context.getString(R.string.all_day));
			}else {
				return new Pair<>(firstDay, timeWithDurationToString(context, startTimeInMillis, endTimeInMillis));
			}
		}else {
			String secondDay = dateToString(context, endTimeInMillis, true);
			if (isAllDay) {
				return new Pair<>(firstDay + " - " + secondDay, context.getString(R.string.all_day));
			}else {				
				// A multi-day timed event puts all its text in the first string, and the second
				// string is empty.
				return new Pair<>(context.getString(R.string.x_date_at_y_time, firstDay, timeOfDayToString(context, startTimeInMillis)) +
						" - " +
						context.getString(R.string.x_date_at_y_time, secondDay, timeOfDayToString(context, endTimeInMillis)), "");
			}
		}
	}
	
	@NonNull
	public static Pair<String, String> dateTimeWithDurationToTwoString(@NonNull Context context, @NonNull Timestamp start, @NonNull Timestamp end, boolean isAllDay, @NonNull RepeatSettings repeatSettings) {
		// The second string names the repeat days as short names and shows the end date with its
		// year. The first string shows the start date, and for a timed event the clock range from
		// start to end.
		String repeatStr = context.getString(R.string.repeats_every_x_until_y,
				getDaysListToString(context.getResources(), repeatSettings.days),
				dateToString(context, end, true));
		
		String firstDate = dateToString(context, start.millis, true);
		
		if (isAllDay) {
			return new Pair<>(firstDate + " (" + context.getString(R.string.all_day) + ")", repeatStr);
		}else {
			return new Pair<>(
					context.getString(R.string.x_date_at_y_time, firstDate, timeWithDurationToString(context, start.millis, end.millis)),
					repeatStr);
		}
	}
	
	public static String timeWithDurationToString (@NonNull Context context, long startTimeInMillis, long endTimeInMillis) {
		String res;
		
		// In 24-hour mode both ends keep their full form, for example "9:00-11:30".
		if (is24HourFormat(context)) {
			res = timeOfDayToString(context, startTimeInMillis) + "-" +  timeOfDayToString(context, endTimeInMillis);
		}else {
			//same meridiem
			boolean isTimeMeridiemAMstart = isTimeMeridiemAM(startTimeInMillis);
			boolean isTimeMeridiemAMend = isTimeMeridiemAM(endTimeInMillis);
			
			// When both ends share a meridiem, the marker is stripped from the start only, so
			// 9:00am to 11:30am reads "9:00-11:30am". Mixed meridiems keep both, as in
			// "11:00am-1:00pm". The replace calls match the lowercase "am"/"pm" symbols set in
			// create12HoursTimeFormat, and the uppercase forms as well.
			if(isTimeMeridiemAMstart == isTimeMeridiemAMend) {
				res = 
					timeOfDayToString(context, startTimeInMillis).replace("am", "").replace("AM", "").replace("pm", "").replace("PM", "") 
					+ "-" +
					timeOfDayToString(context, endTimeInMillis);
			}else {
				res = timeOfDayToString(context, startTimeInMillis) + "-" +  timeOfDayToString(context, endTimeInMillis);
			}	
		}
		return res;
	}
	
	public static String timeWithDurationToString(@NonNull Context context, @NonNull Timestamp start, @NonNull Timestamp end) {
		return timeWithDurationToString(context, start.millis, end.millis);
	}
	
	private static boolean isTimeMeridiemAM(long timeInMillis) {
		GregorianCalendar cal=new GregorianCalendar();
		cal.setTimeInMillis(timeInMillis);
		
		// Hours 0 to 11 in the default time zone count as AM, so midnight counts as AM and noon as
		// PM.
		return cal.get(GregorianCalendar.HOUR_OF_DAY) < 12;
	}
	
	public static String dateToString(@NonNull Context context, long timeInMillis) {
		return dateToString(context, timeInMillis, null);
	}
	public static String dateToString(@NonNull Context context, long referenceTimeInMillis, long timeInMillis) {
		return dateToString(context, referenceTimeInMillis, timeInMillis, null);
	}
	/**
	 * displayYear is a Boolean so that null can mean "decide from the reference year", while true
	 * or false forces the choice.
	 */
	public static String dateToString(@NonNull Context context, long referenceTimeInMillis, long timeInMillis, @Nullable Boolean displayYear) {
		
		if (displayYear == null) {
			DateRelativity dateRelativity = getDateRelativity(referenceTimeInMillis, timeInMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
			switch (dateRelativity) {
				case BEFORE_YEAR:
				case AFTER_YEAR:
					// These recursive calls pass a non-null Boolean, so they land in the else
					// branch and recurse no further.
					return dateToString(context, referenceTimeInMillis, timeInMillis, true);
				default:
					return dateToString(context, referenceTimeInMillis, timeInMillis, false);
			}
		}else {
			// Produces an abbreviated-month date. FORMAT_NO_YEAR or FORMAT_SHOW_YEAR fixes whether
			// the year appears, whatever the current year is.
			int dateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
			if (!displayYear.booleanValue()) {
				dateFlags |= DateUtils.FORMAT_NO_YEAR;
			}else {
				dateFlags |= DateUtils.FORMAT_SHOW_YEAR;
			}
			return DateUtils.formatDateTime(context, timeInMillis, dateFlags);
		}
	}
	public static String dateToString(@NonNull Context context, long timeInMillis, @Nullable Boolean displayYear) {
		return dateToString(context, System.currentTimeMillis(), timeInMillis, displayYear);
	}
	
	public static String dateToString(@NonNull Context context, @NonNull Timestamp timestamp) {
		return dateToString(context, timestamp.millis);
	}
	
	public static String dateToString(@NonNull Context context, @NonNull Timestamp timestamp, @Nullable Boolean displayYear) {
		return dateToString(context, timestamp.millis, displayYear);
	}
	
	public static String editingDateToString(@NonNull Context context, @NonNull Timestamp timestamp) {
		// Dates shown for editing always include the year.
		return dateToString(context, timestamp, true);
	}
	
	private static String longDateToString(@NonNull Context context, long timeInMillis, boolean displayYear) {
		// Includes the weekday and the date, with the month name not abbreviated, unlike
		// dateToString.
		int dateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
		if (displayYear) {
			dateFlags |= DateUtils.FORMAT_SHOW_YEAR;
		}else {
			dateFlags |= DateUtils.FORMAT_NO_YEAR;
		}
		return DateUtils.formatDateTime(context, timeInMillis, dateFlags);
	}
	
	public static String longDateToString(@NonNull Context context, @NonNull Timestamp timestamp, boolean displayYear) {
		return longDateToString(context, timestamp.millis, displayYear);
	}

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat  TIME_FORMAT_24H = new SimpleDateFormat("H:mm");
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat TIME_FORMAT_12H = create12HoursTimeFormat();
	
	public static String timeOfDayToString(@NonNull Context context, long timeInMillis) {
		// Follows the device's 24-hour setting on each call, so changing that setting takes effect
		// on the next call.
		if (is24HourFormat(context)) {
			return TIME_FORMAT_24H.format(new Date(timeInMillis));
		}else {
			return TIME_FORMAT_12H.format(new Date(timeInMillis));
		}
	}
	
	public static String timeOfDayToString(@NonNull Context context, @NonNull Timestamp timestamp) {
		return timeOfDayToString(context, timestamp.millis);
	}
	
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat create12HoursTimeFormat () {
		// "h:mma" puts the marker right after the minutes, as in "3:00pm". The am/pm strings are
		// replaced with lowercase ones so that timeWithDurationToString can strip them, while the
		// other symbols still follow the default locale.
		final SimpleDateFormat res = new SimpleDateFormat("h:mma");
		final DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		symbols.setAmPmStrings(new String[]{"am", "pm"});
		res.setDateFormatSymbols(symbols);
		return res;
	}
	
	public static String calendarDayHeaderToString (@NonNull Context context, long referenceTimeInMillis, long timeInMillis) {
		// Builds a calendar day header as weekday plus full date, adding the year only when the
		// day falls in a different year from the reference.
		DateRelativity relativity = getDateRelativity(referenceTimeInMillis, timeInMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		switch (relativity) {
			case BEFORE_YEAR:
			case AFTER_YEAR:
				return longDateToString(context, timeInMillis, true);
			default:
				return longDateToString(context, timeInMillis, false);
		}
	}
	public static String calendarDayHeaderToString (@NonNull Context context, @NonNull Timestamp timestamp) {
		return calendarDayHeaderToString(context, System.currentTimeMillis(), timestamp.millis);
	}
	
	// Past messages format:  [Today / Yesterday / {date}] "at" {time}
	// Today at 3:00am
	// Yesterday at 3:00am
	// [dec 2] [year] at 3:00am
	public static String pastMessageTimeToString(@NonNull Context context, long referenceTimeInMillis, long timeInMillis) {
		String res;
		
		// The order matters: yesterday wins even across a year boundary, then earlier years, then
		// today. PAST is reached only as the fallback for an earlier time in the same year, and it
		// shows the date without a year. A later, non-today time falls back to FUTURE and, like
		// BEFORE_YEAR, reaches the default branch, which shows the year.
		DateRelativity relativity = getDateRelativity(referenceTimeInMillis, timeInMillis, DateRelativity.YESTERDAY, DateRelativity.BEFORE_YEAR, DateRelativity.TODAY);
		
		switch (relativity) {
			case PAST:
				res = context.getString(R.string.x_date_at_y_time, dateToString(context, timeInMillis, false), timeOfDayToString(context, timeInMillis));
				break;
			case YESTERDAY:
				res = context.getString(R.string.yesterday_at_x, timeOfDayToString(context, timeInMillis));
				break;
			case TODAY:
				res = context.getString(R.string.today_at_x, timeOfDayToString(context, timeInMillis));
				break;
			default:
				res = null;
				break;
		}
		
		if(res == null) {
			res = context.getString(R.string.x_date_at_y_time, dateToString(context, timeInMillis, true), timeOfDayToString(context, timeInMillis));
		}
		
		return res;
	}
	public static String pastMessageTimeToString(@NonNull Context context, @NonNull Timestamp timestamp) {
		return pastMessageTimeToString(context, System.currentTimeMillis(), timestamp.millis);
	}
	
	//    Format:  [Yesterday / Today / Tomorrow / {date}] "at" {time} 
	// Tomorrow at 3:00am
	// Today at 3:00am
	// Yesterday at 3:00am
	// [dec 2] at 3:00am (if same year)
	// [dec 2] [year] at 3:00am (not same year)
	public static String readyHomeDueDateTimeToString(@NonNull Context context, long referenceTimeInMillis, long timeInMillis) {
		String res;
		
		// Yesterday, today, tomorrow and any other day of the reference year are matched in that
		// order. Only times in another year fall through to the default branch, where the year is
		// shown.
		DateRelativity relativity = getDateRelativity(referenceTimeInMillis, timeInMillis, DateRelativity.YESTERDAY, DateRelativity.TODAY, DateRelativity.TOMORROW, DateRelativity.SAME_YEAR);
		
		switch (relativity) {
			case YESTERDAY:
				res = context.getString(R.string.yesterday_at_x, timeOfDayToString(context, timeInMillis));
				break;
			case TODAY:
				res = context.getString(R.string.today_at_x, timeOfDayToString(context, timeInMillis));
				break;
			case TOMORROW:
				res = context.getString(R.string.tomorrow_at_x, timeOfDayToString(context, timeInMillis));
				break;
			case SAME_YEAR:
				res = context.getString(R.string.x_date_at_y_time, dateToString(context, timeInMillis, false), timeOfDayToString(context, timeInMillis));
				break;
			default:
				res = null;
				break;
		}
		
		if (res == null) {
			res = context.getString(R.string.x_date_at_y_time, dateToString(context, timeInMillis, true), timeOfDayToString(context, timeInMillis));
		}
		
		return res;
	}
	public static String readyHomeDueDateTimeToString(@NonNull Context context, @NonNull Timestamp timestamp) {
		return readyHomeDueDateTimeToString(context, System.currentTimeMillis(), timestamp.millis);
	}

	//    Format:  [Yesterday / Today / Tomorrow / {date}] 
	// Tomorrow
	// Today
	// Yesterday
	// [dec 2] (if same year)
	// [dec 2] [year] 
	public static String courseAssignmentDateToString(@NonNull Context context, long referenceTimeInMillis, long timeInMillis) {
		String res;
		
		// Uses the same ordering as readyHomeDueDateTimeToString but returns only the day word or
		// date, with no time.
		DateRelativity relativity = getDateRelativity(referenceTimeInMillis, timeInMillis, DateRelativity.YESTERDAY, DateRelativity.TODAY, DateRelativity.TOMORROW, DateRelativity.SAME_YEAR);
		
		switch (relativity) {
			case YESTERDAY:
				res = context.getString(R.string.yesterday);
				break;
			case TODAY:
				res = context.getString(R.string.today);
				break;
			case TOMORROW:
				res = context.getString(R.string.tomorrow);
				break;
			case SAME_YEAR:
				res = dateToString(context, timeInMillis, false);
				break;
			default:
				res = null;
				break;
		}
		
		if (res == null) {
			res = dateToString(context, timeInMillis, true);
		}
		
		return res;
	}
	public static String courseAssignmentDateToString(@NonNull Context context, @NonNull Timestamp timestamp) {
		return courseAssignmentDateToString(context, System.currentTimeMillis(), timestamp.millis);
	}
	
	@NonNull
	private static DateRelativity getDateRelativity(long referenceTimeInMillis, long timeInMillis, @NonNull DateRelativity ...dateRelativities) {
		// reference calendar is reset to the start of the day
		GregorianCalendar referenceDay = new GregorianCalendar();
		referenceDay.setTimeInMillis(referenceTimeInMillis);
		
		int referenceYear = referenceDay.get(GregorianCalendar.YEAR);
		int referenceMonth = referenceDay.get(GregorianCalendar.MONTH);
		int referenceDayOfMonth = referenceDay.get(GregorianCalendar.DAY_OF_MONTH);
		
		referenceDay.clear();
		referenceDay.set(GregorianCalendar.YEAR, referenceYear);
		referenceDay.set(GregorianCalendar.MONTH, referenceMonth);
		referenceDay.set(GregorianCalendar.DAY_OF_MONTH, referenceDayOfMonth);
		
		GregorianCalendar day = new GregorianCalendar();
		day.setTimeInMillis(timeInMillis);
		
		int year = day.get(GregorianCalendar.YEAR);
		int month = day.get(GregorianCalendar.MONTH);
		int dayOfMonth = day.get(GregorianCalendar.DAY_OF_MONTH);

		for (DateRelativity dr : dateRelativities) {
			switch (dr) {
				case PAST:
					// Compares exact instants, so an earlier time on the same day still counts as
					// PAST.
					if (timeInMillis < referenceTimeInMillis) {
						return DateRelativity.PAST;
					}
					break;
				case BEFORE_YEAR:
					if (year < referenceYear) {
						return DateRelativity.BEFORE_YEAR;
					}
					break;
				case TODAY:
					if (year == referenceYear && month == referenceMonth && dayOfMonth == referenceDayOfMonth) {
						return DateRelativity.TODAY;
					}
					break;
				case YESTERDAY:
					// Builds the day before from the reference date's fields. add rolls back
					// across month and year, so a reference of 1 January gives 31 December of the
					// previous year.
					GregorianCalendar yesterday = new GregorianCalendar(referenceYear, referenceMonth, referenceDayOfMonth);
					yesterday.add(GregorianCalendar.DATE, -1);
				
					int yearY = yesterday.get(GregorianCalendar.YEAR);
					int monthY = yesterday.get(GregorianCalendar.MONTH);
					int dayOfMonthY = yesterday.get(GregorianCalendar.DAY_OF_MONTH);
					if (year == yearY && month == monthY && dayOfMonth == dayOfMonthY) {
						return DateRelativity.YESTERDAY;
					}
					break;
				case TOMORROW:
					// Built the same way as yesterday; a reference of 31 December gives 1 January
					// of the next year.
					GregorianCalendar tomorrow = new GregorianCalendar(referenceYear, referenceMonth, referenceDayOfMonth);
					tomorrow.add(GregorianCalendar.DATE, 1);
				
					int yearT = tomorrow.get(GregorianCalendar.YEAR);
					int monthT = tomorrow.get(GregorianCalendar.MONTH);
					int dayOfMonthT = tomorrow.get(GregorianCalendar.DAY_OF_MONTH);
					if (year == yearT && month == monthT && dayOfMonth == dayOfMonthT) {
						return DateRelativity.TOMORROW;
					}
					break;
				case SAME_YEAR:
					// Compares only the year field, so any day of the reference year matches,
					// including today, unless an earlier category already matched.
					if (referenceYear == year) {
						return DateRelativity.SAME_YEAR;
					}
					break;
				case AFTER_YEAR:
					if (year > referenceYear) {
						return DateRelativity.AFTER_YEAR;
					}
					break;
				case FUTURE:
					// Uses >= so that a time equal to the reference counts as FUTURE, which
					// matches the fallback below.
					if (timeInMillis >= referenceTimeInMillis) {
						return DateRelativity.FUTURE;
					}
					break;
			}
		}
		
		if (timeInMillis < referenceTimeInMillis) {
			return DateRelativity.PAST;
		}else {
			return DateRelativity.FUTURE;
		}
	}
}
