/*
 * Plain data holder for one course material, tied to its course by course_code rather than by an
 * id.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A book or other material a course requires. */
public class SchoolCourseMaterial extends AbstractResource {

	public int id;
	public String course_code;
	public String title;
	public String description;
	public String url;
}
