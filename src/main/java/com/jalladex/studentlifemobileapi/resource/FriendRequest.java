/*
 * Plain data holder for a request sent by user_id to friend_user_id, with whether it was accepted.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A friend request between two users. */
public class FriendRequest extends AbstractResource {

	public int id;
	public int user_id;
	public int friend_user_id;
	/** False while the request waits for the answer of friend_user_id. */
	public boolean accepted;
}
