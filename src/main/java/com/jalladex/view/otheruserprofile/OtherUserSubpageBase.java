/*
 * Base for the tabs of another user's page. Subclasses supply the layout, title and analytics
 * context and wire up their views in initViews, which getView calls once on first use. The host
 * then calls refreshFromUser, startChat, loadUser and showOverflowMenu, whose defaults do nothing
 * or just complete the click.
 */
package com.jalladex.view.otheruserprofile;

import android.view.View;

import androidx.annotation.NonNull;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainView;

import app.ui.controller.AppController;

/**
 * One tab (profile or chat) of the other user's page. The host SubpageContext holds the user,
 * inflates the tab's layout once into its content area and forwards the header actions.
 */
abstract class OtherUserSubpageBase {
	
	final AppController appController;
	final MainView mainView;
	final SubpageContext subpageContext;
	
	private View view = null;
	
	OtherUserSubpageBase(AppController appController, MainView mainView, SubpageContext subpageContext) {
		this.appController = appController;
		this.mainView = mainView;
		this.subpageContext = subpageContext;
	}
	
	public abstract AnalyticsContext getPageType();
	
	public abstract int getLayoutResId();
	
	public abstract int getTitleResId();
	
	public abstract void initViews(View view);
	
	/**
	 * Inflated on first use, then kept.
	 */
	@NonNull
	final View getView() {
		if (view == null) {
			// Inflated with no parent, so the view is not attached by inflation; initViews runs
			// exactly once per instance, right after it.
			view = appController.getActivity().getLayoutInflater().inflate(getLayoutResId(), null);
			initViews(view);
		}
		return view;
	}
	
	/**
	 * Called whenever the host has (re)loaded the user.
	 */
	public void refreshFromUser() {}
	
	/**
	 * Called when this tab is shown with a loaded user.
	 */
	public void startChat() {}
	
	/**
	 * The header name was tapped: by default the tab just reports the user id.
	 */
	void loadUser(@NonNull User user, @NonNull ClickCallback callback) {
		// Reporting the id completes the click without opening anything.
		callback.completeWithItemId(user.id);
	}
	
	/**
	 * The header "more" button: no menu by default.
	 */
	protected void showOverflowMenu(@NonNull User user, @NonNull ClickCallback clickCallback) {
		// Completing the callback at once ends the click even though no menu is shown.
		clickCallback.complete();
	}
}
