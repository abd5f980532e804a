/*
 * Stand-in for the Google Maps SDK's GoogleMap (maps are an outside service; nothing is drawn).
 * It keeps the markers added to it, the last camera move, the my-location settings and the marker click listener;
 * clickMarker stands for a tap on a marker.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private final List<Marker> markers = new ArrayList<>();
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	private OnMarkerClickListener markerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public Marker addMarker(final MarkerOptions options) {
		final Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Moves the camera. */
	public void moveCamera(final CameraUpdate update) {
		this.camera = update;
	}

	public void setMyLocationEnabled(final boolean enabled) {
		// No permission check here; the real map throws SecurityException without location
		// permission.
		this.myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	/** A tap on the index-th marker shown (in the order they were added). */
	public boolean clickMarker(final int index) {
		// A false result starts no default camera move or info window here, unlike the real map.
		return markerClickListener != null && markerClickListener.onMarkerClick(markers.get(index));
	}

	public void setOnMyLocationButtonClickListener(final OnMyLocationButtonClickListener listener) {
		this.myLocationButtonClickListener = listener;
	}
}
