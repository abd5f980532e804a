/*
 * Stand-in for the Google Maps SDK's CameraPosition (maps are an outside service).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(final LatLng target, final float zoom, final float tilt, final float bearing) {
		// No null-target or tilt-range checks, unlike the SDK's constructor.
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
