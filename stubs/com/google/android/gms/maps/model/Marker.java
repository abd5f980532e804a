/*
 * Stand-in for the Google Maps SDK's Marker (maps are an outside service).
 */
package com.google.android.gms.maps.model;

/**
 * Setters here only store values, whereas the Maps SDK's Marker also updates the marker shown on
 * the map.
 */
public final class Marker {
	private final LatLng position;
	private BitmapDescriptor icon;
	private boolean visible = true;
	private float zIndex;
	private float anchorU;
	private float anchorV;
	private Object tag;

	public Marker(final MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public void setZIndex(final float zIndex) {
		this.zIndex = zIndex;
	}

	public void setAnchor(final float u, final float v) {
		this.anchorU = u;
		this.anchorV = v;
	}

	public LatLng getPosition() {
		return position;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(final Object tag) {
		this.tag = tag;
	}

	public void setIcon(final BitmapDescriptor icon) {
		this.icon = icon;
	}
}
