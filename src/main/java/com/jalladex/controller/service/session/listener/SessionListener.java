/*
 * A listener interface for session events in which every method is a no-op default. An implementer
 * overrides only the callbacks it needs. Several callbacks can describe one change, for example
 * onSessionChanged together with onUserChanged. onServiceEvent carries a numeric event id and an
 * optional error object.
 */
package com.jalladex.controller.service.session.listener;

import androidx.annotation.Nullable;

/**
 * Told about changes of the user session (see UserSessionService). Every method does nothing
 * unless overridden.
 */
public interface SessionListener {

	/** Anything about the session changed (user, school, login state). */
	default void onSessionChanged() {
	}

	/** The signed-in user changed (signed in, out, or another user). */
	default void onUserChanged() {
	}

	/** The signed-in user's own data was updated. */
	default void onUserProfileChanged() {
	}

	default void userDataUpdated() {
	}

	/** The selected school changed. */
	default void onSchoolChanged() {
	}

	/** The login state (0 signed out, 1 signing in, 2 signed in) changed. */
	default void onSessionStateChanged() {
	}

	default void loginStateChanged(boolean isLoggedIn) {
	}

	/** The session level (0 guest, 1 signed in, 2 needs onboarding) changed. */
	default void onSessionLevelChanged() {
	}

	/** A session request started (true) or ended (false). */
	default void onWaitStateChanged(boolean waitState) {
	}

	/**
	 * The server ended the session: 1 expired session or bad credentials, 4 trial expired, 5 other
	 * school, 6 white-labelled school.
	 */
	default void onServiceEvent(int eventId, @Nullable Object errorObjectOrNull) {
	}

	default void onNetworkError() {
	}

	default void onRestrictedPrivilege() {
	}

	default void onAccountUnverified() {
	}
}
