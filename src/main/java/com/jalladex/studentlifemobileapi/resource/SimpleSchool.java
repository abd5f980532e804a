/*
 * Lighter school record used in client lists; Client splits these by is_sandbox.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A school as a client's school list names it. */
public class SimpleSchool extends AbstractResource {

	public int id;
	public String name;
	public String branding_color;
	/** True for a client's sandbox (test) schools. */
	public boolean is_sandbox;
}
