/*
 * Summarizes one chat for the inbox list: the other user, a preview of the last message and the
 * count of unread messages.
 */
package com.jalladex.studentlifemobileapi.resource;

/**
 * A chat of the user with another user, as the inbox lists it. last_message_time is epoch seconds,
 * -1 when no message was sent yet.
 */
public class UserInbox extends AbstractResource {

	public int id;
	public int other_user_id;
	public User other_user;
	public String last_message;
	public boolean last_message_is_image;
	public long last_message_time = -1;
	public int num_unread;
}
