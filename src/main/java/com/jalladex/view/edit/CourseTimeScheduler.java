/*
 * Collects course meeting times into groups per calendar and returns each calendar's groups in
 * display order, along with static helpers that render a group's dates, times and section type as
 * text. addCourseTimes files each entry under its calendar_id and then under a CourseTimeKey built
 * from its code, section, times, active range and place. Each group keeps one entry per weekday,
 * sorted by weekday. getCourseListsForCalendar then sorts one calendar's groups with
 * compareCourseLists. The nested map is the only state, and nothing here removes from it.
 */
package com.jalladex.view.edit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseTimeScheduler {
	
	/**
	 * Maps calendar id to a map of key to group. Every group holds at least one entry, because
	 * addCourseTime creates a list only right before adding to it.
	 */
	private final Map<Integer, Map<CourseTimeKey, List<SchoolCourseTime>>> coursesByCalendarId = new HashMap<>();
	
	/**
	 * Orders entries by their raw day_of_week code, with a null entry placed first. It re-sorts a
	 * group after each insert.
	 */
	private static final Comparator<SchoolCourseTime> dayOfWeekComparator = new Comparator<SchoolCourseTime>() {
		@Override
		public int compare(SchoolCourseTime ct1, SchoolCourseTime ct2) {
			if (ct1 == null) {
				return -1;
			}
			if (ct2 == null) {
				return 1;
			}
			
			return ct1.day_of_week - ct2.day_of_week;
		}
	};
	
	/**
	 * Orders two groups by section name, then section type label, then earliest Gregorian weekday,
	 * then earliest start time. A null group sorts before a non-null one.
	 */
	private int compareCourseLists(@NonNull Context context,
	                               List<SchoolCourseTime> l1,
	                               List<SchoolCourseTime> l2) {
		if (l1 == null && l2 == null) {
			return 0;
		}
		if (l1 == null) {
			return -1;
		}
		if (l2 == null) {
			return 1;
		}
		
		int sectionNameCompare = StringUtils.compareNullable(minSectionName(l1), minSectionName(l2));
		if (sectionNameCompare == 0) {
			
			int sectionTypeCompare = StringUtils.compareNullable(
					pickSectionTypeLabel(context, l1), pickSectionTypeLabel(context, l2)
			);
			if (sectionTypeCompare == 0) {
				
				long l1_day_of_week = minGregorianDay(l1);
				long l2_day_of_week = minGregorianDay(l2);
				
				// When both groups first meet on the same Gregorian weekday, the same two
				// variables are reused to hold each group's earliest start_time. A group starting
				// at 32400 then sorts before one starting at 36000.
				if (l1_day_of_week == l2_day_of_week) {
					l1_day_of_week = minStartTime(l1);
					l2_day_of_week = minStartTime(l2);
				}
				
				return StringUtils.compareNullable(l1_day_of_week, l2_day_of_week);
			} else {
				return sectionTypeCompare;
			}
		} else {
			return sectionNameCompare;
		}
	}
	
	/**
	 * Returns the label that sorts last, since a label replaces the current one when the current
	 * sorts before it. Entries with an unknown type give null and are skipped once a label is
	 * held, so null comes back only if no entry has a known type.
	 */
	@Nullable
	private String pickSectionTypeLabel(
			@NonNull Context context,
			@NonNull List<SchoolCourseTime> ctList) {
		String currentLowestLabel = null;
		for (SchoolCourseTime ct : ctList) {
			String ctSectionTypeLabel = getSectionTypeName(context, ct.section_type);
			
			if (currentLowestLabel == null || (ctSectionTypeLabel != null && currentLowestLabel.compareTo(ctSectionTypeLabel) < 0)) {
				currentLowestLabel = ctSectionTypeLabel;
			}
		}
		
		return currentLowestLabel;
	}
	
	/**
	 * Wraps compareCourseLists so the Context needed for the type labels travels with the
	 * comparator.
	 */
	private Comparator<List<SchoolCourseTime>> courseListComparator(@NonNull Context context) {
		return new Comparator<List<SchoolCourseTime>>() {
			@Override
			public int compare(List<SchoolCourseTime> l1, List<SchoolCourseTime> l2) {
				return compareCourseLists(context, l1, l2);
			}
		};
	}
	
	private void addCourseTime(SchoolCourseTime course_time) {
		
		// Entries without a calendar id are dropped and never show in any calendar's results.
		if (course_time.calendar_id == null) {
			return;
		}
		
		Map<CourseTimeKey, List<SchoolCourseTime>> coursesByKey = coursesByCalendarId.get(course_time.calendar_id);
		if (coursesByKey == null) {
			coursesByKey = new HashMap<>();
			coursesByCalendarId.put(course_time.calendar_id, coursesByKey);
		}
		
		CourseTimeKey key = new CourseTimeKey(course_time);
		List<SchoolCourseTime> ctList = coursesByKey.get(key);
		if (ctList == null) {
			ctList = new ArrayList<>();
			coursesByKey.put(key, ctList);
		}
		
		// A weekday already present in the group is ignored, so the first entry added for a day
		// wins. Adding day 3 and then day 1 gives [1, 3], and a second day 3 is dropped.
		boolean matches = false;
		for (SchoolCourseTime other : ctList) {
			if (other.day_of_week == course_time.day_of_week) {
				matches = true;
				break;
			}
		}
		if (!matches) {
			ctList.add(course_time);
			
			// ensure days are in order
			Collections.sort(ctList, dayOfWeekComparator);
		}
	}
	
	/**
	 * Groups entries sharing course code, section name, start and end time, active range, location
	 * and coordinates. The weekday is not part of the key, so the same class on different days
	 * lands in one group.
	 */
	public static final class CourseTimeKey implements Comparable<CourseTimeKey> {
		
		public final String courseCode;
		final String sectionName;
		final Long      startTime;
		final Long      endTime;
		final Long      activeFrom;
		final Long      activeUntil;
		final String  location;
		final Double latitude;
		final Double longitude;
		
		public CourseTimeKey(SchoolCourseTime ct) {
			this(ct.course_time_code, ct.section_name,
					ct.start_time, ct.end_time, ct.active_from, ct.active_until,
					ct.location, ct.latitude, ct.longitude
			);
		}
		
		/**
		 * Takes primitive long and double values, which are boxed again when stored in the fields.
		 */
		private CourseTimeKey(String courseCode,
		                      String sectionName,
		                      long startTime,
		                      long endTime,
		                      long activeFrom,
		                      long activeUntil,
		                      String location,
		                      double latitude,
		                      double longitude) {
			this.courseCode = courseCode;
			this.sectionName = sectionName;
			this.startTime = startTime;
			this.endTime = endTime;
			this.activeFrom = activeFrom;
			this.activeUntil = activeUntil;
			this.location = location;
			this.latitude = latitude;
			this.longitude = longitude;
		}
		
		/**
		 * Orders by course code, section name, active-from and start time only. End time,
		 * active-until, location and coordinates play no part, so keys differing only in those
		 * compare as 0.
		 */
		@Override
		public int compareTo(@NonNull CourseTimeKey other) {
			int c = StringUtils.compareNullable(courseCode, other.courseCode);
			if (c != 0) {
				return c;
			}
			
			c = StringUtils.compareNullable(sectionName, other.sectionName);
			if (c != 0) {
				return c;
			}
			
			c = StringUtils.compareNullable(activeFrom, other.activeFrom);
			if (c != 0) {
				return c;
			}

			c = StringUtils.compareNullable(startTime, other.startTime);
			if (c != 0) {
				return c;
			}
			
			return 0;
		}
		
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CourseTimeKey)) {
				return false;
			}
			
			CourseTimeKey other = (CourseTimeKey) o;
			
			return StringUtils.equalsNullable(courseCode, other.courseCode) &&
			       StringUtils.equalsNullable(sectionName, other.sectionName) &&
			       StringUtils.equalsNullable(startTime, other.startTime) &&
			       StringUtils.equalsNullable(endTime, other.endTime) &&
			       StringUtils.equalsNullable(activeFrom, other.activeFrom) &&
			       StringUtils.equalsNullable(activeUntil, other.activeUntil) &&
			       StringUtils.equalsNullable(location, other.location) &&
			       StringUtils.equalsNullable(latitude, other.latitude) &&
			       StringUtils.equalsNullable(longitude, other.longitude);
		}
		
		/**
		 * Sums the hashes of the same nine fields that equals checks, so equal keys get equal
		 * hashes.
		 */
		@Override
		public int hashCode() {
			return StringUtils.hashNullable(courseCode) +
			       StringUtils.hashNullable(sectionName) +
			       StringUtils.hashNullable(startTime) +
			       StringUtils.hashNullable(endTime) +
			       StringUtils.hashNullable(activeFrom) +
			       StringUtils.hashNullable(activeUntil) +
			       StringUtils.hashNullable(location) +
			       StringUtils.hashNullable(latitude) +
			       StringUtils.hashNullable(longitude);
		}
	}
	
	/**
	 * Converts each code with UserEvent.getGregorianCodeFromDayCode, so groups are compared by
	 * Gregorian weekday rather than by the raw code. An empty list gives Integer.MAX_VALUE.
	 */
	private int minGregorianDay(List<SchoolCourseTime> ctList) {
		int min = Integer.MAX_VALUE;
		for (SchoolCourseTime ct : ctList) {
			int next = UserEvent.getGregorianCodeFromDayCode(ct.day_of_week);
			if (next < min) {
				min = next;
			}
		}
		
		return min;
	}
	
	/**
	 * An empty list gives Long.MAX_VALUE.
	 */
	private long minStartTime(List<SchoolCourseTime> ctList) {
		long min = Long.MAX_VALUE;
		for (SchoolCourseTime ct : ctList) {
			long next = ct.start_time;
			if (next < min) {
				min = next;
			}
		}
		
		return min;
	}

	
	/**
	 * Maps the lecture, laboratory and tutorial codes to localized names; any other code gives
	 * null.
	 */
	@Nullable
	public static String getSectionTypeName(@NonNull Context context, int sectionType) {
		
		int sectionStringId;
		if (sectionType == SchoolCourseTime.SectionType.LECTURE.sectionTypeCode)
			sectionStringId = R.string.section_type_lecture;
		else if (sectionType == SchoolCourseTime.SectionType.LABORATORY.sectionTypeCode)
			sectionStringId = R.string.section_type_laboratory;
		else if (sectionType == SchoolCourseTime.SectionType.TUTORIAL.sectionTypeCode)
			sectionStringId = R.string.section_type_tutorial;
		else
			return null;
		
		return context.getString(sectionStringId);
	}
	
	/**
	 * Reads only the first entry, and an empty list or an ongoing entry gives "". A value of -1
	 * marks a missing bound. With one bound it uses the until or from string; when both bounds
	 * format to the same text it shows that date once; otherwise it shows "from - until".
	 */
	public static String formatActiveDates(@NonNull Context context, List<SchoolCourseTime> ctList) {
		if (ctList.isEmpty()) {
			return "";
		}
		
		SchoolCourseTime courseTime = ctList.get(0);
		
		if (courseTime.isOnGoing()) {
			return "";
		}
		
		String activeFrom = courseTime.active_from == -1 ? null : RETimeFormatter.dateToString(context, RETimeFormatter.Timestamp.fromEpochSeconds(courseTime.active_from), true);
		String activeUntil = courseTime.active_until == -1 ? null : RETimeFormatter.dateToString(context, RETimeFormatter.Timestamp.fromEpochSeconds(courseTime.active_until), true);
		final String dateFormat;
		if (activeFrom == null) {
			dateFormat = context.getString(R.string.until_x_time, activeUntil);
		} else if (activeUntil == null) {
			dateFormat = context.getString(R.string.from_x_time, activeFrom);
		} else if (activeFrom.equals(activeUntil)) {
			dateFormat = activeFrom;
		} else {
			dateFormat = activeFrom + " - " + activeUntil;
		}
		
		return dateFormat;
	}
	
	/**
	 * Same as the three-argument form, with no weekday prefix.
	 */
	public static CharSequence formatTimeRange(@NonNull Context context, List<SchoolCourseTime> ctList) {
		return formatTimeRange(context, ctList, null);
	}
	
	/**
	 * Uses only the first entry's times, which are seconds from midnight (as the class time editor
	 * writes them), unlike the epoch seconds in formatActiveDates. When days are given, they come
	 * first, followed by one space.
	 */
	public static CharSequence formatTimeRange(@NonNull Context context, List<SchoolCourseTime> ctList, @Nullable List<Integer> daysOfWeek) {
		if (ctList.isEmpty()) {
			return "";
		}
		
		SchoolCourseTime courseTime = ctList.get(0);
		
		String daysString = "";
		if (daysOfWeek != null) {
			daysString = RETimeFormatter.getDaysListToString(context.getResources(), daysOfWeek) + " ";
		}
		
		return daysString + RETimeFormatter.timeWithDurationToString(
				context,
				RETimeFormatter.Timestamp.fromOffsetSeconds((int) courseTime.start_time),
				RETimeFormatter.Timestamp.fromOffsetSeconds((int) courseTime.end_time)
		);
	}
	
	/**
	 * Entries are added in list order, so for a repeated weekday within one group the earlier
	 * entry is the one kept.
	 */
	public void addCourseTimes(List<SchoolCourseTime> list) {
		for (SchoolCourseTime ct : list) {
			addCourseTime(ct);
		}
	}
	
	/**
	 * Keeps the section name that sorts last by String.compareTo, because a name replaces the
	 * current one when the current sorts before it. An empty list gives null.
	 */
	private String minSectionName(List<SchoolCourseTime> ctList) {
		String minSection = null;
		
		for (SchoolCourseTime ct : ctList) {
			String section = ct.section_name;
			if (minSection == null || minSection.compareTo(section) < 0) {
				minSection = section;
			}
		}
		
		return minSection;
	}
	
	/**
	 * An unknown calendar gives a new empty list. The outer list is new on each call, but its
	 * inner lists are the scheduler's own groups, so changing them changes later results.
	 */
	public List<List<SchoolCourseTime>> getCourseListsForCalendar(@NonNull Context context, int calendarId) {
		Map<CourseTimeKey, List<SchoolCourseTime>> coursesByKey = coursesByCalendarId.get(calendarId);
		if (coursesByKey == null) {
			return new ArrayList<>();
		}
		
		List<List<SchoolCourseTime>> allCourses = new ArrayList<>(coursesByKey.values());
		Collections.sort(allCourses, courseListComparator(context));

		return new ArrayList<>(allCourses);
	}
}
