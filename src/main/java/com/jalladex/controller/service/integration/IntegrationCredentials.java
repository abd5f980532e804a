/*
 * Holds the user name and password entered for an integration, unchanged once made; the store
 * keeps them and sync requests send them.
 */
package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;

/**
 * A user name and password for a school integration.
 */
public class IntegrationCredentials {

	@NonNull public final String username;
	@NonNull public final String password;

	public IntegrationCredentials(@NonNull String username, @NonNull String password) {
		this.username = username;
		this.password = password;
	}
}
