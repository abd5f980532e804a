/*
 * Holds one group with the viewer's membership, and maps its group_type code to a SocialGroupType
 * through a linear search of the enum values.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

/** A social group: a store's club or a calendar's (course's) group, with the user's membership. */
public class SocialGroup extends AbstractResource {

	public int id;
	public String name;
	/** The code of its SocialGroupType. */
	public int group_type;
	/** The store or calendar the group belongs to. */
	public int related_obj_id;
	public int member_count;
	public boolean is_member;
	public boolean is_membership_visible;
	/** The user's level in the group, compared against min_commenting_member_type. */
	public int member_type;
	public int min_commenting_member_type;
	public int group_message_max_length;

	public enum SocialGroupType {
		TYPE_STORE_CLUB(1),
		TYPE_CALENDAR(2);

		public final int code;

		SocialGroupType(int code) {
			this.code = code;
		}

		@Nullable
		public static SocialGroupType getSocialGroupType(@Nullable SocialGroup group) {
			if (group != null) {
				for (SocialGroupType type : values()) {
					if (type.code == group.group_type) {
						return type;
					}
				}
			}
			return null;
		}
	}
}
