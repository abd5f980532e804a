/*
 * Plain data holder for one post category, with its icon address and the is_integrated flag.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A category of campus wall posts; integrated ones are fed by another system (no comments). */
public class SocialPostCategory extends AbstractResource {

	public int id;
	public String name;
	public String icon_url;
	public boolean is_integrated;
}
