/*
 * Adds the parent group thread id and a count of replies to the shared comment fields.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A comment on a social group thread; it can have comments of its own. */
public class SocialGroupComment extends WallComment {

	public int group_thread_id;
	public int sub_comment_count;
}
