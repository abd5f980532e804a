package com.jalladex.controller.service.settings;

/**
 * Told when the device's network connectivity changes.
 */
public interface ConnectivityListener extends SettingsListener {

	default void onConnectivityChanged() {
	}
}
