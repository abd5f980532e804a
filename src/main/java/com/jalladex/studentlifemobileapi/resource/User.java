/*
 * Holds one user account. The same type carries profile fields, the viewer's relation to that user
 * as boxed flags that can be null, and group membership data for member lists. The helpers derive
 * badge, administrator and leader status from related_cc_admin_data and member_type.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A user account: the signed-in user, other users, group members. */
public class User extends AbstractResource implements CommunityMemberInterface {

	/** Member types from 2 up are a group's leaders (see isSpecialMember). */
	public static final int MEMBER_TYPE_LEADER = 2;

	public int id;
	public String email;
	public String username;
	public String firstname;
	public String lastname;
	public String temp_password;
	public int status;
	public String looking_for;
	public String avatar_url;
	public String avatar_thumb_url;
	public String cover_photo_url;
	public String student_identifier;
	public int school_id;
	public int school_persona_id;
	public boolean is_dev;
	@NonNull
	public List<String> read_only_fields = new ArrayList<>();
	public Boolean is_membership_visible;
	public Boolean is_blocked;
	public Boolean is_friend;
	public Boolean pending_friend_request_received;
	public Boolean pending_friend_request_sent;
	/** Set when the user is a campus administrator; its "id" is the administrator id. */
	public JSONObject related_cc_admin_data;
	/** The user's level in the group a member list was asked for. */
	public int member_type;
	public String member_position;
	/** The user's program of study, when the school shares it. */
	public UserCurriculum curriculum;

	@Override
	public int getId() {
		return this.id;
	}

	public boolean hasCCUserBadge() {
		// Any non-null object counts, even an empty one.
		return this.related_cc_admin_data != null;
	}

	public boolean hasCCAdminId() {
		// Needs the "id" key as well as the object itself, so an empty object gives a badge but no
		// administrator id.
		return this.related_cc_admin_data != null && this.related_cc_admin_data.has("id");
	}

	public boolean isSpecialMember() {
		// For example, member_type 1 gives false, while 2 or 3 gives true.
		return this.member_type >= MEMBER_TYPE_LEADER;
	}
}
