/*
 * Plain data read from the web service by field name; a missing key leaves an int status or
 * last_sync_time at 0.
 */
package com.jalladex.studentlifemobileapi.resource;

/** The user's account at the school's system, linked through an integration. */
public class AcademicAccount extends AbstractResource {

	public int id;
	public String username;
	/** Sign-in state at the school's system. */
	public int sso_status;
	public int user_sync_status;
	public int events_sync_status;
	public int courses_sync_status;
	/** Epoch seconds, 0 before the first sync. */
	public long last_sync_time;
}
