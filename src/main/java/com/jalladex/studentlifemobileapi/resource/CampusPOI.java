/*
 * Plain data holder for one campus map point, tied to its category through category_id.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A point of interest of the campus map, in a category. */
public class CampusPOI extends AbstractResourceWithLocation {

	public int id;
	public String name;
	public int category_id;
}
