/*
 * Plain data holder for one map point category; color and img_url are kept as the strings given.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A category of campus map points, with its colour and icon. */
public class CampusPOICategory extends AbstractResource {

	public int id;
	public String name;
	public String color;
	public String img_url;
}
