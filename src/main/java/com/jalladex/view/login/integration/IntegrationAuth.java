/*
 * Implemented by sign-in pages so the flow that opened them learns the outcome through
 * onAuthResult.
 */
package com.jalladex.view.login.integration;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.integration.IntegrationCredentials;

/**
 * A page that signs the user in to a school system and reports the credentials it obtained, or
 * null when none were obtained.
 */
public interface IntegrationAuth {
	
	void onAuthResult(@Nullable IntegrationCredentials credentials);
}
