/*
 * Plain data holder for one school; client_id is boxed so it can be null, and the coordinates are
 * plain doubles that default to 0.
 */
package com.jalladex.studentlifemobileapi.resource;

import java.util.List;

/** A school (campus) of a client. */
public class School extends AbstractResource {

	public int id;
	public String name;
	public String short_name;
	public Integer client_id;
	public String app_url_android;
	public String branding_color;
	public double latitude;
	public double longitude;
	/** Sign-up is limited to emails ending with one of these; empty or null means any email. */
	public List<String> allowed_email_suffixes;
}
