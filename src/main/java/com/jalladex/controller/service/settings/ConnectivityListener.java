/*
 * A settings listener that routes every settings change into onConnectivityChanged.
 */
package com.jalladex.controller.service.settings;

/**
 * Told when the device's network connectivity changes, when a stored setting changes and when
 * the user signs in or out (the persona and the user decide whether the tabs show).
 */
public interface ConnectivityListener extends SettingsListener {

	default void onConnectivityChanged() {
	}

	/**
	 * Implementers then handle settings and connectivity changes in one place. Overriding this
	 * method breaks that link.
	 */
	@Override
	default void onSettingsChanged() {
		onConnectivityChanged();
	}
}
