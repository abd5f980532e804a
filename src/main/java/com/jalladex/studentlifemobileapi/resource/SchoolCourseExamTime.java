/*
 * Plain data holder for one exam sitting.
 */
package com.jalladex.studentlifemobileapi.resource;

/** An exam of a course section. start_time and end_time are epoch seconds (end -1: unknown). */
public class SchoolCourseExamTime extends AbstractResource {

	public int id;
	public int school_course_id;
	public String course_code;
	public String course_name;
	public String section_name;
	public int start_time;
	/**
	 * Defaults to -1 so that a missing end time is told apart from epoch 0; start_time has no such
	 * default.
	 */
	public int end_time = -1;
	public String location;
	public double latitude;
	public double longitude;
	public String instructor_name;
	/** The range of student names (first letters) that sit the exam here. */
	public String name_start;
	public String name_end;
}
