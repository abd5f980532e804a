/*
 * Stand-in for Google Play services' GoogleApiAvailability (an outside service on the device).
 * This build runs where Play services can't be had; it answers that they are present so that the
 * app's own start-up goes on.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/** 0 is success: Play services are there. */
	public int isGooglePlayServicesAvailable(final Context context) {
		// Always success, ignoring the context; the real check can return error codes.
		return 0;
	}
}
