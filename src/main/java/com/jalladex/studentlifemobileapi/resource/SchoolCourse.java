/*
 * Holds one catalogue course with its class times; isOnGoing asks each SchoolCourseTime in turn.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.List;

/** A course of the school's catalogue, with its class times. */
public class SchoolCourse extends AbstractResource {

	public int id;
	public String course_name;
	public String course_code;
	public String course_description;
	@NonNull
	public List<SchoolCourseTime> time_info = new ArrayList<>();

	public SchoolCourse() {
	}

	public SchoolCourse(int id, String course_name, String course_code, String course_description) {
		this.id = id;
		this.course_name = course_name;
		this.course_code = course_code;
		this.course_description = course_description;
	}

	/** True when one of its class times runs now. */
	public boolean isOnGoing() {
		// Stops at the first time that is running; with no times it returns false.
		for (SchoolCourseTime time : this.time_info) {
			if (time.isOnGoing()) {
				return true;
			}
		}
		return false;
	}
}
