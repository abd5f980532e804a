/*
 * Holds one campus event and exposes it through EventInterface so lists can mix it with other
 * event kinds. The getters return fields directly, except the thumbnail, which falls back to the
 * full image.
 */
package com.jalladex.studentlifemobileapi.resource;

import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.List;

/** A campus event, hosted by a store (club or service). Times are epoch seconds. */
public class Event extends AbstractResourceWithLocation implements EventInterface {

	public int id;
	public String title;
	public String description;
	public long start;
	/**
	 * The end time has no accessor in EventInterface; only start is exposed there.
	 */
	public long end;
	public boolean is_all_day;
	public String image_url;
	public String image_thumb_url;
	public int store_id;
	public String store_name;
	public String store_logo_url;
	public List<MetadataInformation> metadata;
	public MetadataInformation virtual_location_metadata;

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public long getStart() {
		return this.start;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	public String getImageUrl() {
		return this.image_url;
	}

	@Override
	public String getThumbImageUrl() {
		// A null or empty thumbnail address falls back to image_url, which may itself be null.
		return this.image_thumb_url != null && !this.image_thumb_url.isEmpty() ? this.image_thumb_url : this.image_url;
	}

	public String getHostThumbImageUrl() {
		return this.store_logo_url;
	}

	@Override
	public boolean isAllDay() {
		return this.is_all_day;
	}
}
