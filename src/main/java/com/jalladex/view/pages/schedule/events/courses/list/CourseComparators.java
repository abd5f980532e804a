/*
 * Holds a ready comparator for sorting course entries by name; the private constructor keeps it a
 * static holder with no instances.
 */
package com.jalladex.view.pages.schedule.events.courses.list;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.courses.entries.CourseEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;

import java.util.Comparator;

/**
 * Orders of the user's course entries.
 */
public final class CourseComparators {

	private CourseComparators() {}

	/**
	 * By course name, ignoring case, then by course code; entries without a course come last.
	 */
	public static final Comparator<CourseEntry> BY_NAME = new Comparator<CourseEntry>() {
		@Override
		public int compare(CourseEntry e1, CourseEntry e2) {
			// Entries are compared through their course, and a missing course sorts after any
			// present one. Example: comparing an entry without a course to one with a course
			// returns 1, and two missing courses compare equal.
			SchoolCourse c1 = e1.course;
			SchoolCourse c2 = e2.course;
			if (c1 == null || c2 == null) {
				return c1 == c2 ? 0 : (c1 == null ? 1 : -1);
			}
			int byName = compareText(c1.course_name, c2.course_name);
			return byName != 0 ? byName : compareText(c1.course_code, c2.course_code);
		}
	};

	/**
	 * Same rule for text: a missing name or code sorts last, and two missing names tie, so the
	 * course code decides.
	 */
	private static int compareText(@Nullable String s1, @Nullable String s2) {
		if (s1 == null || s2 == null) {
			return s1 == s2 ? 0 : (s1 == null ? 1 : -1);
		}
		return s1.compareToIgnoreCase(s2);
	}
}
