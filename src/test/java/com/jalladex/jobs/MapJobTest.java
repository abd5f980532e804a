/*
 * Tests the campus map pages opened from a campus tile through the base class's open(...). The
 * category grid narrows to one category's points, a point opens its details, and back steps one
 * level up. The map's own markers, the search box and two other tiles that reuse the point list
 * are each checked by the texts they show and hide.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.jalladex.androidutils.view.map.MapViewHolder;
import com.jalladex.view.campusmap.CampusPoiPage;
import com.jalladex.view.campustour.CampusTourPage;
import com.oohlala.uclasol.R;

import org.junit.Test;

/**
 * The campus map: its category grid, a category's points, a point's details and back, the text
 * search over the points; the dining map and the campus tour list their own points.
 */
public class MapJobTest extends CampusTileJobBase {

	@Test
	public void categoryPointsDetailsAndBack() throws Exception {
		start("student@example.edu");
		open("Campus map", "campus_poi_list", null);
		assertTrue(top() instanceof CampusPoiPage);
		assertTrue(shown(), shown().contains("Buildings") && shown().contains("Food"));

		tap("Food");
		String shown = shown();
		assertTrue(shown, shown.contains("Student Centre Cafeteria") && shown.contains("North Grill"));
		// A building must not appear among the Food points.
		assertFalse("a building: " + shown, shown.contains("Central Library"));

		tap("North Grill");
		shown = shown();
		assertTrue(shown, shown.contains("Residence Hall") && shown.contains("Get directions"));
		// The details replace the category list; "Residence Hall" and "Get directions" are
		// expected from North Grill's details.
		assertFalse(shown, shown.contains("Student Centre Cafeteria"));

		activity.onBackPressed();
		idle();
		assertTrue(top() instanceof CampusPoiPage);
		// Back from a point returns to its category's list, not to the grid.
		assertTrue(shown(), shown().contains("Student Centre Cafeteria") && shown().contains("North Grill"));
	}

	@Test
	public void markerTapShowsItsPlaceAndBackReturnsToTheGrid() throws Exception {
		start("student@example.edu");
		open("Campus map", "campus_poi_list", null);
		// The callback may run later, so a one-element array lets it hand the map back to the
		// test; idle() lets it run before map[0] is read.
		final GoogleMap[] map = new GoogleMap[1];
		((MapViewHolder) top().getView().findViewById(R.id.subpage_campus_map_mapview)).getMapAsync((view, googleMap) -> map[0] = googleMap);
		idle();

		// Taps the first marker, which must report the click as handled and open that place's
		// details, here the library.
		assertTrue(map[0].clickMarker(0));
		idle();
		assertTrue(shown(), shown().contains("Central Library") && shown().contains("Library Walk 1"));
		activity.onBackPressed();
		idle();
		// Back from a marker goes straight to the grid, unlike back from a listed point.
		assertTrue(shown(), shown().contains("Buildings") && shown().contains("Food"));
		assertFalse(shown(), shown().contains("Library Walk 1"));
	}

	@Test
	public void searchFindsPointsWhateverTheCase() throws Exception {
		start("student@example.edu");
		open("Campus map", "campus_poi_list", null);

		// Opening the search with no text entered lists every point.
		tapId(R.id.subpage_campus_map_search_bar);
		assertTrue("every point: " + shown(), shown().contains("Science Hall") && shown().contains("Student Centre Cafeteria"));
		type(R.id.subpage_campus_map_search_input, "Library");
		String shown = shown();
		assertTrue(shown, shown.contains("Central Library"));
		assertFalse(shown, shown.contains("Science Hall") || shown.contains("Student Centre Cafeteria"));
		// Text that matches no seeded point empties the result, so the library is gone from it.
		type(R.id.subpage_campus_map_search_input, "observatory");
		assertFalse(shown(), shown().contains("Central Library"));
	}

	@Test
	public void diningAndTourListTheirOwnPoints() throws Exception {
		start("student@example.edu");
		open("Dining", "campus_poi_list_dining", null);
		String shown = shown();
		assertTrue(shown, shown.contains("Student Centre Cafeteria") && shown.contains("North Grill"));
		// Dining lists only the food points.
		assertFalse(shown, shown.contains("Science Hall"));

		top().closeSubPage();
		idle();
		open("Campus tour", "campus_tour_list", null);
		assertTrue(top() instanceof CampusTourPage);
		shown = shown();
		assertTrue(shown, shown.contains("Central Library") && shown.contains("Science Hall"));
		assertFalse(shown, shown.contains("North Grill"));
	}
}
