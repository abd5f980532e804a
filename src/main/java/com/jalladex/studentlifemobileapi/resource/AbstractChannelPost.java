/*
 * Adds the id of its channel to the fields of a wall post.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A post of a community channel. */
public class AbstractChannelPost extends WallPost {

	public int channel_id;
}
