/*
 * The profile tab page, drawing its content through a ProfilePageBuilder created with the page.
 * initComponents binds the builder to the inflated view first, then redraws it whenever the
 * session or the campus data change. It is also redrawn each time the view is added. The edit and
 * settings buttons each open a page and complete their click at once.
 */
package com.jalladex.view.profile;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.view.MainView;
import com.jalladex.view.page.TabRootPage;
import com.jalladex.view.profile.edit.PrivacySettingsPage;
import com.jalladex.view.profile.edit.UserProfileEditPage;

import app.ui.model.listener.CampusListener;

/**
 * The profile tab: the signed-in user's header and the rows of ProfilePageBuilder. Edit opens the
 * profile editor, settings the privacy settings.
 */
public class ProfilePage extends TabRootPage {
	
	private final ProfilePageBuilder builder;
	
	public ProfilePage(@NonNull MainView mainView) {
		super(mainView);
		// Created before any view exists; initComponents binds it before any listener can call
		// refresh.
		this.builder = new ProfilePageBuilder(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.PROFILE;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.page_profile;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.profile;
	}
	
	@Override
	protected void initComponents(View v) {
		// Binding comes first so that the listeners added below never refresh an unbound builder.
		builder.bindView(v);
		addSessionManagerListener(new SessionListener() {
			@Override
			public void onSessionChanged() {
				builder.refresh();
			}
		});
		addModelListener(new CampusListener() {
			@Override
			public void onDataChanged() {
				builder.refresh();
			}
		});
	}
	
	@Override
	protected void actionEditButton(@NonNull ClickCallback callback) {
		openPage(new UserProfileEditPage(mainView));
		callback.complete();
	}
	
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback callback) {
		openPage(new PrivacySettingsPage(mainView));
		callback.complete();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Redraws each time the view is added again, picking up changes made while it was away.
		builder.refresh();
	}
}
