/*
 * Callback that the app's LocationManager calls with each new device location.
 */
package com.jalladex.controller.service.location;

import android.location.Location;

import androidx.annotation.NonNull;

/**
 * Receives the device's location updates (see LocationManager).
 */
public interface LocationListener {

	void onLocationChanged(@NonNull Location location);
}
