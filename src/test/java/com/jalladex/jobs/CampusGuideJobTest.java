/*
 * Tests the campus guide. Guide tiles of the user's school are listed on the Campus tab and each
 * one opens the page of its internal link. A featured tile with a campus security link opens the
 * guide filtered to the listed service ids. The static link helper is also used by
 * CampusLinksJobTest to build campus link objects for school 1.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.JobTestBase;
import com.jalladex.view.campusevents.EventsListPage;
import com.jalladex.view.campusevents.MyUpcomingEventsPage;
import com.jalladex.view.directory.CampusServicePage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The campus guide: the Campus tab's tiles, each opening the page of its link, and the campus
 * security guide that the home page's security button opens.
 */
public class CampusGuideJobTest extends JobTestBase {

	static JSONObject link(int id, String name, int type, String url) throws Exception {
		return new JSONObject().put("id", id).put("school_id", 1).put("name", name).put("link_type", type).put("link_url", url);
	}

	/**
	 * The tile's link gets id 20 + the tile id, so two tiles never share a link id.
	 */
	private void guideTile(int id, String name, String url) throws Exception {
		add("campus_guide_tile", new JSONObject().put("id", id).put("school_id", 1).put("name", name).put("link", link(20 + id, name, 2, url)));
	}

	@Test
	public void campusTabTilesOpenTheirPages() throws Exception {
		guideTile(1, "Campus events", "app://events");
		guideTile(2, "My events", "app://upcoming_events");
		// A tile of school 2 must not appear for a student of school 1.
		add("campus_guide_tile", new JSONObject().put("id", 3).put("school_id", 2).put("name", "North shuttle")
				.put("link", link(30, "North shuttle", 2, "app://events")));
		start("student@example.edu");

		tap(activity.findViewById(R.id.main_view_tab_campus));
		assertTrue(top() instanceof CampusGuidePage);
		// Tiles are listed in the order they were added, one per line.
		assertTrue(shown().contains("Campus events\nMy events"));
		assertFalse(shown().contains("North shuttle"));
		tap("Campus events");
		assertTrue(top() instanceof EventsListPage);
		// Returns to the guide before the next tile is tapped.
		activity.onBackPressed();
		idle();
		tap("My events");
		assertTrue(top() instanceof MyUpcomingEventsPage);
	}

	@Test
	public void emptyGuideSaysSo() throws Exception {
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_campus));
		assertTrue(shown().contains("Nothing in the campus guide yet."));
	}

	@Test
	public void securityButtonOpensTheSecurityServices() throws Exception {
		JSONObject config = seed.getJSONArray("app_configuration").getJSONObject(0);
		// The seed's first app configuration gets a featured tile whose link parameters name
		// services 1 and 2. The guide then lists exactly those services.
		config.getJSONArray("featured_tiles").put(new JSONObject().put("id", 9).put("name", "Safety")
				.put("link", link(40, "Safety", 2, "app://campus_security_service").put("link_params", new JSONObject().put("service_ids", new JSONArray().put(1).put(2)))));
		start("student@example.edu");

		tap("Campus security");
		assertTrue(top() instanceof CampusGuidePage);
		// The whole page text is compared, so the title and the two services must appear in this
		// order and nothing else may show.
		assertEquals("Campus security\nHealth Clinic\nCareer Centre", shown());
		tap("Health Clinic");
		assertTrue(top() instanceof CampusServicePage);
	}
}
