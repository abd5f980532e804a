/*
 * The fields map to JSON like any resource's. getLocationString prefers the location text over the
 * coordinates.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import java.util.Locale;

/** A resource with a place: a location text and coordinates (0, 0 when none). */
public class AbstractResourceWithLocation extends AbstractResource {

	public String location;
	public double latitude;
	public double longitude;

	/** The location text, else the coordinates, else null. */
	@Nullable
	public static String getLocationString(@Nullable AbstractResourceWithLocation resource) {
		if (resource == null) {
			return null;
		}
		if (resource.location != null && !resource.location.trim().isEmpty()) {
			return resource.location.trim();
		}
		// (0, 0) counts as no coordinates. Locale.US keeps the decimal separator a dot, so 45.5
		// and -73.6 give "45.50000, -73.60000".
		if (resource.latitude != 0 || resource.longitude != 0) {
			return String.format(Locale.US, "%.5f, %.5f", resource.latitude, resource.longitude);
		}
		return null;
	}
}
