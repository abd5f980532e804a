/*
 * Plain data holder for one persona; each of the three home_ flags enables one home section.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A persona (student, parent, visitor ...) of a school, which sets what the app shows. */
public class SchoolPersona extends AbstractResource {

	public int id;
	public String name;
	public int school_id;
	/** 1: sign-in required, -1: guest access (demo), 0: optional. */
	public int login_requirement;
	public boolean home_todays_schedule_enabled;
	public boolean home_due_dates_enabled;
	public boolean home_my_courses_enabled;
}
