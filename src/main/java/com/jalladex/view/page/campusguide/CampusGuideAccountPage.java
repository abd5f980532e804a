/*
 * Opens the signed-in account's campus guide as a campus service page, under its own analytics
 * context. The service id is read from the account data once, when the page is built, so
 * getCampusGuide must not be null at that point.
 */
package com.jalladex.view.page.campusguide;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.directory.CampusServicePage;

/**
 * The campus guide of the signed-in account: the campus service the account data names as its
 * guide, shown as that service's page over the first page. MainView opens it only while the
 * account has a guide.
 */
public class CampusGuideAccountPage extends CampusServicePage {

	public CampusGuideAccountPage(@NonNull MainView mainView) {
		super(mainView, mainView.getAppController().getAccountManager().getAccountData().getCampusGuide().id);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_GUIDE;
	}
}
