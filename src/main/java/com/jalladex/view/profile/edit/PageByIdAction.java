/*
 * Shows a single fixed message, given as a string resource id, in the loading-message layout; the
 * id passed to the constructor feeds both the text view and the page id.
 */
package com.jalladex.view.profile.edit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

/**
 * A page that shows one message about the account, such as an unverified account or an expired
 * trial, given by its string id.
 */
public class PageByIdAction extends SubPage {

	@StringRes
	private final int messageTxtId;

	public PageByIdAction(@NonNull final MainView mainView, @StringRes final int messageTxtId) {
		super(mainView);
		this.messageTxtId = messageTxtId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_loading_message;
	}

	@Override
	protected void initComponents(final View v) {
		((TextView) v.findViewById(R.id.subpage_loading_message_textview)).setText(messageTxtId);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.PROFILE;
	}

	@NonNull
	@Override
	public String getPageUniqueID() {
		// Appending the id keeps pages with different messages apart: a base id "P" with message
		// id 42 gives "P42".
		return super.getPageUniqueID() + messageTxtId;
	}
}
