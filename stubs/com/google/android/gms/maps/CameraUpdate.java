/*
 * Stand-in for the Google Maps SDK's CameraUpdate (maps are an outside service): where the camera
 * is to go, as a position or as bounds to show.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final CameraPosition position;
	final LatLngBounds bounds;

	CameraUpdate(final CameraPosition position, final LatLngBounds bounds) {
		this.position = position;
		this.bounds = bounds;
	}
}
