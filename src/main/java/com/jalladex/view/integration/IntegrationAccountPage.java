/*
 * Shows the linked school-system account and lets the user sign in to it again. The page is built
 * from the integration service, the integration's data and the account. initComponents fills in
 * the name and user name. The sign-in button hands the flow to IntegrationAuthHelper, whose
 * callback stores and announces the new credentials before closing the page.
 */
package com.jalladex.view.integration;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import com.jalladex.controller.service.integration.IntegrationService;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.login.integration.IntegrationAuthHelper;
import com.jalladex.view.page.SubPage;

/**
 * The school-system account linked to an integration: its name and user name, and a way to sign
 * in again, which stores the new credentials and syncs with them.
 */
class IntegrationAccountPage extends SubPage {
	
	@NonNull
	private final IntegrationService integrationService;
	@NonNull
	private final IntegrationData integrationData;
	@NonNull
	private final AcademicAccount account;
	
	IntegrationAccountPage(@NonNull MainView mainView, @NonNull IntegrationService integrationService, @NonNull IntegrationData integrationData, @NonNull AcademicAccount account) {
		super(mainView);
		this.integrationService = integrationService;
		this.integrationData = integrationData;
		this.account = account;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.INTEGRATION_CONFIG;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_integration_account;
	}
	
	@Override
	protected String getTitleString() {
		// The short name serves as both the page title and the name shown in the body.
		return integrationData.integration_short_name;
	}
	
	@Override
	protected void initComponents(View v) {
		((TextView) v.findViewById(R.id.subpage_integration_account_name_textview)).setText(integrationData.integration_short_name);
		((TextView) v.findViewById(R.id.subpage_integration_account_username_textview)).setText(account.username);
		v.findViewById(R.id.subpage_integration_account_sign_in_again_button).setOnClickListener(new ClickAction(AnalyticsAction.INTEGRATION_SIGN_IN) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// Authentication runs on its own schedule; its outcome arrives later through this
				// callback.
				IntegrationAuthHelper.authenticate(controller, integrationService, integrationData, new ResultCallback<IntegrationCredentials>() {
					@Override
					public void result(@Nullable IntegrationCredentials credentials) {
						// Null means no credentials were obtained: nothing is stored and the page
						// stays open.
						if (credentials == null) {
							return;
						}
						// Stored before being announced with notifyCredentials; the page closes
						// only after both.
						integrationService.setCredentials(credentials, null);
						integrationService.notifyCredentials(credentials);
						closeSubPage();
					}
				});
				// Completed right after the flow starts, not when it ends, so the click's handling
				// does not wait for the sign-in.
				callback.complete();
			}
		});
		// Everything shown comes from the constructor arguments, so there is nothing to load and
		// the wait view is hidden at once.
		setWaitViewVisible(false);
	}
}
