/*
 * Holds one weekly class time of a course section: where it takes place and the period it applies
 * in. It also tells whether that period includes the current moment. SectionType names the
 * lecture, laboratory and tutorial codes.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * A weekly class time of a course section. start_time and end_time are seconds from midnight;
 * active_from and active_until epoch seconds, -1 when the calendar's own bounds apply. A time a
 * user added has added_user_id set.
 */
public class SchoolCourseTime extends AbstractResource {

	public int id;
	/**
	 * Boxed, so it can be null; the full constructor always sets it from an int.
	 */
	public Integer calendar_id;
	public int school_course_id;
	public int added_user_id;
	public long active_from = -1;
	public long active_until = -1;
	/**
	 * E.g. a class from 8:00 to 9:30 has start_time 28800 and end_time 34200.
	 */
	public int start_time;
	public int end_time;
	/** Day code, MONDAY 1 ... SUNDAY 7 (see UserEvent). */
	public int day_of_week;
	public String location;
	public double latitude;
	public double longitude;
	public String course_time_code;
	public String section_name;
	public int section_type;

	public SchoolCourseTime() {
	}

	public SchoolCourseTime(int id, int calendar_id, int school_course_id, int added_user_id, long active_from, long active_until,
			int start_time, int end_time, int day_of_week, String location, double latitude, double longitude) {
		this.id = id;
		this.calendar_id = calendar_id;
		this.school_course_id = school_course_id;
		this.added_user_id = added_user_id;
		this.active_from = active_from;
		this.active_until = active_until;
		this.start_time = start_time;
		this.end_time = end_time;
		this.day_of_week = day_of_week;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public boolean isOnGoing() {
		long now = System.currentTimeMillis() / 1000L;
		// Same rule as UserCalendar.isOnGoing, with an inclusive start and an exclusive end. A -1
		// bound counts as open here; the calendar's bounds are not consulted.
		return (this.active_from == -1 || this.active_from <= now) && (this.active_until == -1 || now < this.active_until);
	}

	public enum SectionType {
		LECTURE(1),
		LABORATORY(2),
		TUTORIAL(3);

		public final int sectionTypeCode;

		SectionType(int sectionTypeCode) {
			this.sectionTypeCode = sectionTypeCode;
		}
	}
}
