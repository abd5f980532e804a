/*
 * Recognizes the server's answer that the signed-in user is not a member of a group.
 */
package com.jalladex.studentlifemobileapi.resource.request.get;

import androidx.annotation.Nullable;

/** Parameters and answers of user-list requests (such as a group's members). */
public final class UserGetRequestParamSet {

	/** Body of the 403 the server sends when the signed-in user may not list a group's members. */
	public static final String NOT_MEMBER_ERROR = "not_member";

	private UserGetRequestParamSet() {
	}

	public static boolean isNotMemberErrorResponse(int httpResponseCode, @Nullable String httpResponseBody) {
		// Both the 403 status and the body must match; the body is trimmed, so a trailing newline
		// still matches, but the comparison is case-sensitive.
		return httpResponseCode == 403 && httpResponseBody != null && NOT_MEMBER_ERROR.equals(httpResponseBody.trim());
	}
}
