package com.jalladex.studentlifemobileapi.resource;

/** A job listing of the campus career page. */
public class JobListing extends AbstractResource {

	public int id;
	public String title;
}
