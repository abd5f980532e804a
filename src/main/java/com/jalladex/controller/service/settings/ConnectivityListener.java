package com.jalladex.controller.service.settings;

/**
 * Told when the device's network connectivity changes, and when a stored setting changes (the
 * persona decides whether a guest gets the tabs).
 */
public interface ConnectivityListener extends SettingsListener {

	default void onConnectivityChanged() {
	}

	@Override
	default void onSettingsChanged() {
		onConnectivityChanged();
	}
}
