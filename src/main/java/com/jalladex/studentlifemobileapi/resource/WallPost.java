/*
 * Holds one wall post or comment: its text, its author, the time it was posted and its image
 * addresses.
 */
package com.jalladex.studentlifemobileapi.resource;

import java.util.List;

/** A post of a wall (campus wall, group, channel) or a comment on one. added_time is epoch seconds. */
public class WallPost extends AbstractResource {

	public int id;
	public String message;
	public int user_id;
	/** The store it was written as (the user acting as it), 0 for none. */
	public int store_id;
	public String user_name;
	public String user_avatar_url;
	public long added_time;
	/**
	 * Unlike the list fields of the other resources here, this one starts null rather than empty.
	 */
	public List<String> image_urls;
}
