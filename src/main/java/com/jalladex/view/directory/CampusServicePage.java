/*
 * Fills the ResourceDetailsPage layout for one campus service. load asks the request controller
 * for the service by resourceId, passing on the given callback. show fills the title, logo,
 * contact text and description from the loaded service. initComponents sets up the action button
 * once as the way to the user's service activity, and show decides for each service whether that
 * button appears.
 */
package com.jalladex.view.directory;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.ResourceDetailsPage;
import com.jalladex.view.page.attendance.ServiceActivityPage;

/**
 * One campus service, loaded by id: logo, name, contact lines (address, phone, email and website,
 * which the text view links), description, and "My activity" when the service logs provider
 * check-ins. The page closes with the HTTP code when the service cannot be loaded.
 */
public class CampusServicePage extends ResourceDetailsPage<CampusService> {

	public CampusServicePage(@NonNull MainView mainView, int campusServiceId) {
		super(mainView, campusServiceId);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_SERVICE_DETAILS;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.service_details;
	}

	@Override
	protected void initComponents(View v) {
		super.initComponents(v);
		// The button is wired here once; show sets its visibility for each loaded service.
		actionButton.setText(R.string.my_activity);
		actionButton.setOnClickListener(new ClickAction(AnalyticsAction.STORE_MY_ACTIVITY_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// Opens the activity page for the same resourceId the details were loaded with.
				openPage(new ServiceActivityPage(mainView, resourceId));
				callback.complete();
			}
		});
	}

	@Override
	protected void load(@NonNull GetRequestCallBack<CampusService> callback) {
		controller.getRequestController().getCampusService(resourceId, callback);
	}

	@Override
	protected void show(@NonNull CampusService service) {
		setTitleComponentText(service.name);
		imageView.setBitmapUrl(service.logo_url);
		titleView.setText(service.name);
		// Contact lines are joined by newlines in the order address, phone, email, website, and
		// null or empty ones are skipped. With only phone and website set, the text is those two
		// lines.
		StringBuilder contact = new StringBuilder();
		for (String line : new String[]{service.address, service.phone, service.email, service.website}) {
			if (!StringUtils.isNullOrEmpty(line)) {
				if (contact.length() > 0) {
					contact.append('\n');
				}
				contact.append(line);
			}
		}
		subtitleView.setText(contact);
		descriptionView.setText(service.description);
		actionButton.setVisibility(service.has_service_provider_attendance_log ? View.VISIBLE : View.GONE);
	}
}
