package com.jalladex.controller.service.auth;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.UserSessionService;
import com.jalladex.studentlifemobileapi.resource.User;

/**
 * What the current user may do, from the user session.
 */
public class AuthState {

	@NonNull private final UserSessionService userSession;

	public AuthState(@NonNull UserSessionService userSession) {
		this.userSession = userSession;
	}

	public boolean isSignedOut() {
		return userSession.getUser() == null;
	}

	/**
	 * The school and persona of the user are set by the school (read-only on the server), so the
	 * user may not change campus or persona.
	 */
	public boolean isRestricted() {
		User user = userSession.getUser();
		return user != null && user.read_only_fields != null
				&& (user.read_only_fields.contains("school_id") || user.read_only_fields.contains("school_persona_id"));
	}
}
