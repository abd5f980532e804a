/*
 * Plain data holder for one deal, tied to its store through store_id.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A deal a store offers. */
public class Deal extends AbstractResource {

	public int id;
	public int store_id;
	public String title;
	public String description;
	public String image_url;
}
