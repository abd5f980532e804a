/*
 * Opens the campus map with POIs of type "tour" and category mode off, under its own title and
 * analytics context.
 */
package com.jalladex.view.campustour;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.campusmap.CampusPoiPage;
import com.jalladex.view.campusmap.PoiRequestParams;

/**
 * The campus tour: its stops on the campus map, listed in tour order.
 */
public class CampusTourPage extends CampusPoiPage {

	public CampusTourPage(@NonNull MainView mainView) {
		// false is passed instead of deriving category mode from a POI id, because no POI id is
		// ever set here.
		super(mainView, new PoiRequestParams().setPoiType("tour"), false);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_TOUR;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_tour;
	}
}
