/*
 * Extends the shared wall post with campus wall counters, the viewer's flags (liked, flagged,
 * badge) and a list of link preview metadata.
 */
package com.jalladex.studentlifemobileapi.resource;

import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.List;

/** A thread of the campus wall, in a post category (post_type). */
public class CampusWallThread extends WallPost {

	public int post_type;
	public int comment_count;
	public int likes_count;
	public boolean has_liked;
	public boolean is_flagged;
	public boolean user_has_badge;
	public List<MetadataInformation> link_previews;
}
