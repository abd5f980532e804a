package com.jalladex.controller.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.tuple.Pair;

/**
 * Stand-in for push messaging (Firebase Cloud Messaging), an outside service that is not part of
 * this build: the device never registers, so no registration id exists and no push arrives.
 * Notifications still reach the app through NotificationHandler.handle.
 */
public class PushManager {

	@Nullable
	public String getRegistrationId() {
		return null;
	}

	/**
	 * The registration state shown in the developer console.
	 */
	@NonNull
	public Pair<String, String> getPushRegistration() {
		return new Pair<>("Push registration", getRegistrationId() == null ? "not registered (no push service)" : getRegistrationId());
	}
}
