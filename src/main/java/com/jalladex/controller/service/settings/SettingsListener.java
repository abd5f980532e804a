/*
 * A listener with one no-op callback to override.
 */
package com.jalladex.controller.service.settings;

/**
 * Told when a stored app setting changes.
 */
public interface SettingsListener {

	default void onSettingsChanged() {
	}
}
