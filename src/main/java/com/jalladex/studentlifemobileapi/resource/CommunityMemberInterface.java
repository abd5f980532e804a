/*
 * Lets users and stores be treated alike as community members through a common id accessor, with
 * the enum naming which kind an id belongs to. UseAsMemberInfo is an immutable value; its short
 * constructor leaves logoUrl and name null for callers that know only the type and the id.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

/** A member of the community that can author posts and like them: a user or a store acting as one. */
public interface CommunityMemberInterface {

	int getId();

	enum CommunityMemberType {
		USER,
		STORE
	}

	/** The member the signed-in user acts as (a store it manages, or itself). */
	final class UseAsMemberInfo {

		@NonNull
		public final CommunityMemberType memberType;
		public final int memberId;
		public final String logoUrl;
		public final String name;

		public UseAsMemberInfo(@NonNull CommunityMemberType memberType, int memberId) {
			this(memberType, memberId, null, null);
		}

		public UseAsMemberInfo(@NonNull CommunityMemberType memberType, int memberId, String logoUrl, String name) {
			this.memberType = memberType;
			this.memberId = memberId;
			this.logoUrl = logoUrl;
			this.name = name;
		}
	}
}
