/*
 * Plain data holder for one job listing; apply_url is the address to apply at, kept as a string.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A job listing of the campus career page. */
public class JobListing extends AbstractResource {

	public int id;
	public String title;
	public String employer_name;
	public String logo_url;
	public String location;
	public String description;
	public String apply_url;
}
