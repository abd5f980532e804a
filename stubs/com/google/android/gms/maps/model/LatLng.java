/*
 * Stand-in for the Google Maps SDK's LatLng (maps are an outside service): a latitude and longitude.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(final double latitude, final double longitude) {
		// Stored as given; the SDK clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
