/*
 * Reads the support address from WlOverrides with the activity as context and fills the page with
 * it; the contact button hands that same address to controller.composeEmailTo.
 */
package com.jalladex.view.page.profile.edit.support;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import app.ui.WlOverrides;

/**
 * Help page: how to reach the app's support by email. Without a configured support address the
 * contact button is hidden and only the help text shows.
 */
public class SupportPage extends SubPage {
	
	public SupportPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SUPPORT;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_support;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.help;
	}
	
	@Override
	protected void initComponents(View v) {
		final String email = WlOverrides.getSupportEmail(controller.getActivity());
		TextView emailText = v.findViewById(R.id.subpage_support_email_textview);
		View contactButton = v.findViewById(R.id.subpage_support_contact_button);
		// Null and empty addresses are treated alike: the email text is hidden as well as the
		// button, and no click action is set.
		if (StringUtils.isNullOrEmpty(email)) {
			emailText.setVisibility(View.GONE);
			contactButton.setVisibility(View.GONE);
			return;
		}
		emailText.setText(email);
		contactButton.setOnClickListener(new ClickAction(AnalyticsAction.HELP) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// The handler uses the address read when the view was built, not one read again at
				// click time.
				controller.composeEmailTo(email);
				callback.complete();
			}
		});
	}
}
