/*
 * Plain data holder for one channel; member_approval_required marks the channels whose joins wait
 * for approval.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A community channel; private ones need a member's approval to join. */
public class Channel extends AbstractResource {

	public int id;
	public String name;
	public String description;
	public boolean member_approval_required;
}
