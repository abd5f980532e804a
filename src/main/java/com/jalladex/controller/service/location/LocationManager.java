/*
 * Wraps Android's location service with one system listener that hands each update to every
 * registered app listener. Adding a listener also starts updates and passes the last known
 * location to it.
 */
package com.jalladex.controller.service.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the device's location updates (Android's LocationManager) to the app's listeners. The
 * caller holds the location permission.
 */
public class LocationManager {

	/** Accuracy: 1 the network provider, 2 GPS. */
	public static final int ACCURACY_COARSE = 1;
	public static final int ACCURACY_FINE = 2;

	@NonNull private final android.location.LocationManager system;
	/**
	 * Copy-on-write, so listeners can be added while a location is being handed out.
	 */
	private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
	private final android.location.LocationListener systemListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(@NonNull Location location) {
			for (LocationListener listener : listeners) {
				listener.onLocationChanged(location);
			}
		}
	};

	public LocationManager(@NonNull Context context) {
		this.system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Adds the listener and starts updates from the provider of that accuracy; the last known
	 * location, when there is one, is handed over at once.
	 */
	@SuppressLint("MissingPermission")
	public void addLocationListener(int accuracy, @NonNull LocationListener listener) {
		// Any value from 2 up picks GPS; everything else, including 0 and unknown codes, picks the
		// network.
		String provider = accuracy >= ACCURACY_FINE ? android.location.LocationManager.GPS_PROVIDER
				: android.location.LocationManager.NETWORK_PROVIDER;
		listeners.add(listener);
		// Asks for a minimum of 10 s and 10 m between updates, delivered on the main looper.
		system.requestLocationUpdates(provider, 10000L, 10f, systemListener, Looper.getMainLooper());
		Location last = system.getLastKnownLocation(provider);
		if (last != null) {
			// Only the new listener gets the cached location, and it gets it on the calling
			// thread.
			listener.onLocationChanged(last);
		}
	}

	public void stop() {
		// The app listeners stay in the list; only the system updates stop.
		system.removeUpdates(systemListener);
	}
}
