/*
 * Holds the campus map request options; each setter returns this so calls can be chained, and any
 * value never set stays null.
 */
package com.jalladex.view.campusmap;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * What a campus map page shows: the POIs of some categories (all when none are given), of one
 * list type (such as dining), and the POI to open first.
 */
public class PoiRequestParams {

	@Nullable
	private List<Integer> categoryIds;
	@Nullable
	private Integer poiId;
	@Nullable
	private String poiType;

	public PoiRequestParams setCategoryIds(@Nullable List<Integer> categoryIds) {
		this.categoryIds = categoryIds;
		return this;
	}

	public PoiRequestParams setPoiId(int poiId) {
		this.poiId = poiId;
		return this;
	}

	public PoiRequestParams setPoiType(@Nullable String poiType) {
		this.poiType = poiType;
		return this;
	}

	@Nullable
	public List<Integer> getCategoryIds() {
		// An empty list comes back as null, so setting no ids and setting an empty list both mean
		// every category.
		return categoryIds == null || categoryIds.isEmpty() ? null : categoryIds;
	}

	@Nullable
	public Integer getPoiId() {
		return poiId;
	}

	@Nullable
	public String getPoiType() {
		return poiType;
	}
}
