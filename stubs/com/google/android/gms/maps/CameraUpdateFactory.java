/*
 * Stand-in for the Google Maps SDK's CameraUpdateFactory (maps are an outside service).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		// Padding is dropped here; the real factory keeps it as a margin in screen pixels.
		return new CameraUpdate(null, bounds);
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate(position, null);
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate(new CameraPosition(target, zoom, 0, 0), null);
	}
}
