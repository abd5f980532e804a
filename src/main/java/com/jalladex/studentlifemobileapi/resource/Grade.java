/*
 * Holds a grade as text, tied to a course and a user event by id.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A grade the user got for a course item (a user event). */
public class Grade extends AbstractResource {

	public int id;
	public int course_id;
	public int user_event_id;
	public String grade;
}
