/*
 * Contact data read from JSON; a missing key leaves its string null.
 */
package com.jalladex.studentlifemobileapi.resource;

/** An advisor of a calendar (course or program). */
public class Advisor extends AbstractResource {

	public int id;
	public String name;
	public String email;
	public String phone;
}
