/*
 * Stand-in for the Google Maps SDK's MarkerOptions (maps are an outside service).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	float anchorU = 0.5f;
	float anchorV = 1f;
	BitmapDescriptor icon;

	public MarkerOptions position(final LatLng position) {
		this.position = position;
		return this;
	}

	/** Anchor of the picture, in fractions of its width and height. */
	public MarkerOptions anchor(final float u, final float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions icon(final BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
