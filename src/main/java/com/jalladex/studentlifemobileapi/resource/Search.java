/*
 * Plain data holder for one search result; obj_type must be read to know which kind of object id
 * names.
 */
package com.jalladex.studentlifemobileapi.resource;

/** One result of the campus search: obj_type ("event", "campus_link" ...) and id name the object. */
public class Search extends AbstractResource {

	public int id;
	public String obj_type;
	public int category;
	public String name;
	public String description;
	public String img_url;
}
