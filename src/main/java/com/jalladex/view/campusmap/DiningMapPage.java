/*
 * Opens the campus map limited to POIs of type "dining", with category mode off and a dining
 * title.
 */
package com.jalladex.view.campusmap;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.view.MainView;

/**
 * The campus map listing only the places to eat.
 */
public class DiningMapPage extends CampusPoiPage {

	public DiningMapPage(@NonNull MainView mainView) {
		super(mainView, new PoiRequestParams().setPoiType("dining"), false);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.dining;
	}
}
