/*
 * Computes the great-circle distance in metres between two LatLng points with the haversine
 * formula on a sphere of mean earth radius.
 */
package app.maps.geo.util;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth's surface.
 */
public final class GeoMath {

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS_M = 6_371_008.8;

	private GeoMath() {}

	/** Great-circle (haversine) distance between two points, in metres. */
	public static double distanceBetween(@NonNull LatLng from, @NonNull LatLng to) {
		final double lat1 = Math.toRadians(from.latitude);
		final double lat2 = Math.toRadians(to.latitude);
		final double dLat = lat2 - lat1;
		final double dLng = Math.toRadians(to.longitude - from.longitude);
		final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Rounding can push sqrt(a) a hair above 1, and asin would then give NaN. Two equator
		// points 1° of longitude apart give sqrt(a) ≈ 0.008727, or about 111,195 m.
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
