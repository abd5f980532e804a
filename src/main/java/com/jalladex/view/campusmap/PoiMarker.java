/*
 * Bundles a Google Maps marker with its POI and category and builds the text that search is
 * matched against.
 */
package com.jalladex.view.campusmap;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.Marker;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;

/**
 * A map marker with the POI and category it stands for. The search looks in the POI name, its
 * location text and the category name.
 */
class PoiMarker {

	@NonNull
	final CampusPOICategory category;
	@NonNull
	final CampusPOI poi;
	@NonNull
	final Marker marker;
	@NonNull
	final String searchableText;

	PoiMarker(@NonNull CampusPOICategory category, @NonNull CampusPOI poi, @NonNull Marker marker) {
		this.category = category;
		this.poi = poi;
		this.marker = marker;
		// A null location is skipped, so POI "Library" in category "Study" gives "Library Study",
		// and with location "Hall A" it gives "Library Hall A Study".
		this.searchableText = poi.name + " " + (poi.location == null ? "" : poi.location + " ") + category.name;
	}
}
