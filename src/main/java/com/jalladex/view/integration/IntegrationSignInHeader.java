/*
 * Binds the sign-in header found inside a given root view. With no integration data the whole
 * header is hidden and nothing else is set up. Otherwise it shows the prompt text, hiding it when
 * empty, and the integration's banner icon. It then asks the subclass for the button label and
 * passes clicks to onSignInClicked.
 */
package com.jalladex.view.integration;

import app.ui.controller.AppController;
import app.ui.utils.ImageSources;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.ViewWithScaledBackground;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.utils.StringUtils;

abstract class IntegrationSignInHeader {

	public final View headerview;

	/**
	 * Both abstract methods are called from this constructor, so a subclass must not rely on its
	 * own fields in them; the anonymous subclass in IntegrationConfigPage reads only outer-page
	 * fields.
	 */
	IntegrationSignInHeader(@NonNull Context activity, @NonNull View self, @Nullable IntegrationData integrationData) {
		headerview = self.findViewById(R.id.component_integration_sign_in_header_container);
		ViewWithScaledBackground bannerIconView = self
				.findViewById(R.id.component_integration_sign_in_header_banner_icon);
		final TextView promptView = self.findViewById(R.id.component_integration_sign_in_header_prompt_text);
		final TextView signinButton = self.findViewById(R.id.component_integration_sign_in_header_sign_in_button);

		// set up banner icon and prompt text
		if (integrationData == null) {
			// Returning here leaves the button without a label or a listener.
			headerview.setVisibility(View.GONE);
			return;

		} else {// setup using the integration data
			String prompt = integrationData.app_credential_prompt_text;
			if (StringUtils.isNullOrEmpty(prompt)) {
				promptView.setVisibility(View.GONE);
			} else {
				promptView.setText(prompt);
			}

			ImageSources.setImage(activity, bannerIconView, AppController.integrationImage(integrationData));
		}

		signinButton.setText(getSignInButtonText());
		signinButton.setOnClickListener(new ClickAction(AnalyticsAction.INTEGRATION_SIGN_IN) {

			@Override
			public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
				// Completing clickCallback is left to the subclass.
				onSignInClicked(clickCallback);
			}
		});
	}

	protected abstract String getSignInButtonText();

	protected abstract void onSignInClicked(ClickCallback clickCallback);

}
