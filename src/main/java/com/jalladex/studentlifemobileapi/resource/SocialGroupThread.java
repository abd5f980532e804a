/*
 * Adds the owning group's id and a comment count to the shared wall post.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A thread of a social group's wall. */
public class SocialGroupThread extends WallPost {

	public int group_id;
	public int comment_count;
}
