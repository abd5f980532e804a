/*
 * Plain data holder pairing a service category id with its name.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A category of campus services. */
public class CampusServiceCategory extends AbstractResource {

	public int id;
	public String name;
}
