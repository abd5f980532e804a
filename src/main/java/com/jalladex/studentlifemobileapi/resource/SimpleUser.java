/*
 * Short user record for list rows. It is a community member because getId returns id, and ccData
 * is kept as a raw JSONObject.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONObject;

/** A user as a list row shows it (likers, members). */
public class SimpleUser extends AbstractResource implements CommunityMemberInterface {

	public int id;
	public String name;
	public String avatar;
	public JSONObject ccData;

	public SimpleUser() {
	}

	public SimpleUser(int id, String name, String avatar, JSONObject ccData) {
		this.id = id;
		this.name = name;
		this.avatar = avatar;
		this.ccData = ccData;
	}

	@Override
	public int getId() {
		return this.id;
	}
}
