/*
 * Pairs each school course from a loaded schedule with the calendars its weekly times belong to,
 * so a course in two calendars is listed twice.
 */
package com.jalladex.controller.service.data.courses.entries;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A course the user takes in one of their calendars (the calendar may be unknown).
 */
public class CourseEntry {

	@Nullable public final SchoolCourse course;
	@Nullable public final UserCalendar calendar;

	public CourseEntry(@Nullable SchoolCourse course, @Nullable UserCalendar calendar) {
		this.course = course;
		this.calendar = calendar;
	}

	/**
	 * One entry per course and calendar its times are in; a course without times gives one entry
	 * without calendar.
	 */
	@NonNull
	public static List<CourseEntry> entriesOf(@NonNull ServiceData data) {
		List<CourseEntry> result = new ArrayList<>();
		for (SchoolCourse course : data.getCourses()) {
			// Holds only the ids seen for this course, so each calendar gives one entry per
			// course: times in calendars 5, 5 and 7 give two entries.
			Set<Integer> calendarIds = new HashSet<>();
			for (SchoolCourseTime time : course.time_info) {
				if (calendarIds.add(time.calendar_id)) {
					// An id not among the loaded calendars still gives an entry, with calendar
					// null when getCalendar finds none.
					result.add(new CourseEntry(course, data.getCalendar(time.calendar_id)));
				}
			}
			if (calendarIds.isEmpty()) {
				result.add(new CourseEntry(course, null));
			}
		}
		return result;
	}

	@NonNull
	@Override
	public String toString() {
		// Empty text when the calendar or its name is unknown.
		return calendar == null || calendar.name == null ? "" : calendar.name;
	}
}
