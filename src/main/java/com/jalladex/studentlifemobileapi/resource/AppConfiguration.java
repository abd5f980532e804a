/*
 * Filled from JSON like any resource. featured_tiles starts as an empty list, and a missing or
 * null key leaves it that way, so the getters can iterate it without a null check.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;

import java.util.ArrayList;
import java.util.List;

/** A client's app configuration: home page, limits, featured tiles. */
public class AppConfiguration extends AbstractResource {

	public boolean is_home_default_tab;
	public int post_char_limit;
	public int max_num_user_favorites;
	public String school_name_logo_url;
	public boolean account_option_enabled;
	public boolean feed_enabled;
	public boolean feed_read_only;
	public boolean groups_enabled;
	public boolean friends_enabled;
	public boolean events_enabled;
	public boolean activities_enabled;
	public boolean form_responses_enabled;
	public boolean health_wellness_enabled;
	public boolean health_pass_enabled;
	public boolean location_log_enabled;
	public boolean assessment_history_enabled;
	public boolean chat_enabled;
	public boolean course_walls_enabled;
	public CampusLink testing_centers_link;
	/**
	 * An Integer rather than an int, so a missing key stays null instead of becoming 0.
	 */
	public Integer service_provider_id;
	@NonNull
	public List<CampusGuideTile> featured_tiles = new ArrayList<>();

	@NonNull
	public List<CampusGuideTile> getFeaturedTiles() {
		return this.featured_tiles;
	}

	public boolean hasFeaturedSecurityTile() {
		return getSecurityServiceLink() != null;
	}

	/** The link of the first featured tile that opens the campus security service. */
	@Nullable
	public CampusLink getSecurityServiceLink() {
		for (CampusGuideTile tile : this.featured_tiles) {
			if (tile.link != null && CampusLink.CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.matches(tile.link)) {
				return tile.link;
			}
		}
		return null;
	}
}
