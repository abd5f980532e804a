/*
 * Carries one chat message as the web service sends it: its sender, send time, text, optional
 * image address and whether the recipient has read it.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A chat message; message_ref_id is the sender's own key for a message that has no id yet. */
public class UserChatMessage extends AbstractResource {

	public int id;
	public String message_ref_id;
	public int user_id;
	/** Epoch seconds. */
	public long time;
	public String message;
	public String image_url;
	/** Whether the user it was sent to has read it. */
	public boolean read;
}
