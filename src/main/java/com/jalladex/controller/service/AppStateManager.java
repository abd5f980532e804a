package com.jalladex.controller.service;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.location.LocationManager;

/**
 * Follows the activity's foreground state: when it pauses, location updates stop (pages that
 * need them ask again when shown).
 */
public class AppStateManager {

	@NonNull private final LocationManager locationManager;

	AppStateManager(@NonNull LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public void onActivityPaused() {
		locationManager.stop();
	}
}
