/*
 * Holds one directory store and acts as a community member through getId. isDealsStore decides
 * from isService and category_id whether the store's page lists deals.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.List;

/** A store of the campus directory: a club (category 0), a team (16), a service or a business. */
public class Store extends AbstractResourceWithLocation implements CommunityMemberInterface {

	public static final int CATEGORY_CLUB = 0;
	public static final int CATEGORY_TEAM = 16;

	public int id;
	public String name;
	public String description;
	public String logo_url;
	public int category_id;
	public boolean isService;
	public String email;
	public String phone;
	public String website;
	public TwitterInfo twitter_info;
	public List<MetadataInformation> metadata;
	public boolean has_event_attendance_log;

	@Override
	public int getId() {
		return this.id;
	}

	/** Businesses (neither clubs, teams nor services) list deals instead of events. */
	public static boolean isDealsStore(@Nullable Store store) {
		// A null store counts as no deals store. With isService false, category 16 returns false
		// and category 5 returns true.
		return store != null && !store.isService && store.category_id != CATEGORY_CLUB && store.category_id != CATEGORY_TEAM;
	}

	public static class TwitterInfo extends AbstractResource {
		public String twitter_handle;
	}
}
