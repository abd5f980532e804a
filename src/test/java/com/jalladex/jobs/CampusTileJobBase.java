/*
 * Base of job tests whose pages are reached through campus links. Its helpers must run in order:
 * config and tile change the seed's first app configuration, which only matters before start reads
 * it, while open routes a link through CampusLinksPage.openLink after start, exactly as tapping a
 * link row would.
 */
package com.jalladex.jobs;

import com.jalladex.JobTestBase;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.view.campuslinks.CampusLinksPage;

import org.json.JSONObject;

/**
 * Job tests of pages that open from campus links (a home tile, a link row, a search result):
 * tile adds a featured tile to the seed's app configuration before the start; open sends a link
 * through the app's link router as a tap on it would.
 */
abstract class CampusTileJobBase extends JobTestBase {

	/** The seed's app configuration, which the test may change before the start. */
	JSONObject config() throws Exception {
		// The first app configuration row of the seed; changes have effect only before start.
		return seed.getJSONArray("app_configuration").getJSONObject(0);
	}

	/** Opens an internal link ("app://" + page) with the given parameters, as a tap on it does. */
	void open(String name, String page, JSONObject params) throws Exception {
		// Builds an internal link the way a tapped row would carry it.
		CampusLink link = new CampusLink();
		link.name = name;
		link.link_type = CampusLink.CampusLinkType.TYPE_APP_INTERNAL.code;
		link.link_url = "app://" + page;
		// A null params argument becomes an empty object, so the router always gets a parameter
		// object.
		link.link_params = params == null ? new JSONObject() : params;
		CampusLinksPage.openLink(mainView(), link);
		// Lets the routed page finish opening before the test reads it.
		idle();
	}

	/** Adds a featured tile of the home page opening an internal link ("app://" + page). */
	void tile(String name, String page, JSONObject params) throws Exception {
		// Tile id = current number of featured tiles + 100, for example 102 when two exist, so
		// tiles added in turn get different ids.
		int id = config().getJSONArray("featured_tiles").length() + 100;
		config().getJSONArray("featured_tiles").put(json("id", id, "name", name,
				"link", json("id", id, "name", name, "link_type", 2, "link_url", "app://" + page, "link_params", params == null ? new JSONObject() : params)));
	}

}
