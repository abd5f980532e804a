package com.jalladex.view.directory;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.attendance.ServiceActivityPage;

/**
 * One campus service, loaded by id: logo, name, contact lines (address, phone, email and website,
 * which the text view links), description, and "My activity" when the service logs provider
 * check-ins. The page closes with the HTTP code when the service cannot be loaded.
 */
public class CampusServicePage extends SubPage {

	private final int campusServiceId;

	private WebImageView imageView;
	private TextView titleView;
	private TextView subtitleView;
	private TextView descriptionView;
	private Button activityButton;

	public CampusServicePage(@NonNull MainView mainView, int campusServiceId) {
		super(mainView);
		this.campusServiceId = campusServiceId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_SERVICE_DETAILS;
	}

	@Override
	protected Integer getLogEventPageViewedExtraId() {
		return campusServiceId;
	}

	@Override
	public String getPageUniqueID() {
		return super.getPageUniqueID() + campusServiceId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_resource_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.service_details;
	}

	@Override
	protected void initComponents(View v) {
		imageView = v.findViewById(R.id.subpage_resource_details_image);
		titleView = v.findViewById(R.id.subpage_resource_details_title);
		subtitleView = v.findViewById(R.id.subpage_resource_details_subtitle);
		descriptionView = v.findViewById(R.id.subpage_resource_details_description);
		activityButton = v.findViewById(R.id.subpage_resource_details_action_button);
		activityButton.setText(R.string.my_activity);
		activityButton.setVisibility(View.GONE);
		activityButton.setOnClickListener(new ClickAction(AnalyticsAction.STORE_MY_ACTIVITY_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				openPage(new ServiceActivityPage(mainView, campusServiceId));
				callback.complete();
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		setWaitViewVisible(true);
		controller.getRequestController().getCampusService(campusServiceId, new GetRequestCallBack<CampusService>() {
			@Override
			public void requestResult(@Nullable final CampusService service, final int httpCode, String body) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						if (service == null) {
							closeSubPageWithHttpErrorCode(httpCode);
						} else {
							show(service);
						}
						runAfter.run();
					}
				});
			}
		});
	}

	private void show(@NonNull CampusService service) {
		setTitleComponentText(service.name);
		imageView.setBitmapUrl(service.logo_url);
		titleView.setText(service.name);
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
		activityButton.setVisibility(service.has_service_provider_attendance_log ? View.VISIBLE : View.GONE);
	}
}
