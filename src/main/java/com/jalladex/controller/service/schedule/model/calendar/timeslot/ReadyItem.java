/*
 * A schedule item built from either a user event or a course class time. Exactly one of event and
 * course is non-null, and courseTime is set only together with course.
 */
package com.jalladex.controller.service.schedule.model.calendar.timeslot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

/**
 * An occurrence of one of the user's events, or a class of one of their courses.
 */
public class ReadyItem extends ScheduleItem {

	@Nullable public final UserEvent event;
	@Nullable public final SchoolCourse course;
	@Nullable public final SchoolCourseTime courseTime;

	public ReadyItem(@NonNull UserEvent event, @Nullable UserCalendar calendar, long startMillis, long endMillis) {
		// The title and the all-day flag come from the event itself.
		super(event.title, calendar, startMillis, endMillis, event.is_all_day);
		this.event = event;
		this.course = null;
		this.courseTime = null;
	}

	public ReadyItem(@NonNull SchoolCourse course, @NonNull SchoolCourseTime time, @Nullable UserCalendar calendar,
			long startMillis, long endMillis) {
		// The course code is the title unless it is null or empty; then the course name is used. A
		// class is never all-day.
		super(course.course_code == null || course.course_code.isEmpty() ? course.course_name : course.course_code,
				calendar, startMillis, endMillis, false);
		this.event = null;
		this.course = course;
		this.courseTime = time;
	}
}
