/*
 * A settings listener with one extra callback, onStateRefresh, which also does nothing by default.
 */
package com.jalladex.controller.service.settings;

/**
 * Told when the settings that decide which data the app shows (school, persona, sandbox mode)
 * changed, so that data must be loaded again.
 */
public interface AppStateListener extends SettingsListener {

	default void onStateRefresh() {
	}
}
