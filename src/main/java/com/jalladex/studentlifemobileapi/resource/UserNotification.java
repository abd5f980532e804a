/*
 * Holds one feed notification: its type, its message, the object ids it points to and when its
 * content last changed.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A notification of the user's feed. */
public class UserNotification extends AbstractResource {

	public int id;
	public int notification_type;
	public int extra_obj_id;
	public int obj_id;
	public int group_id;
	public String message;
	public long content_updated_time_epoch;
}
