/*
 * Decides whether to open the profile editor for the current user, remembering in the UI state
 * preferences which user id was last prompted. promptIfNeeded records the id before opening the
 * page, and resetProfileEdit clears it so the next call may prompt again.
 */
package com.jalladex.view.pages.profile.edit;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.profile.edit.UserProfileEditPage;

import app.ui.controller.AppController;

/**
 * Asks a signed-in user whose profile lacks a first or last name to complete it, once per sign-in.
 */
public final class ProfileEditHelper {
	
	private static final String PROMPTED_KEY = "profile_edit_prompted_user";
	
	private ProfileEditHelper() {}
	
	public static void promptIfNeeded(@NonNull MainView mainView) {
		AppController controller = mainView.getAppController();
		User user = controller.getUserSession().getCurrentUser();
		if (user == null) {
			return;
		}
		// When both names are present there is nothing to ask.
		if (!StringUtils.isNullOrEmpty(user.firstname) && !StringUtils.isNullOrEmpty(user.lastname)) {
			return;
		}
		// The stored id is compared with the current user's, so a different user signed in on the
		// device is still prompted; a missing key reads as 0.
		if (controller.getUiStatePreferences().getInt(PROMPTED_KEY, 0) == user.id) {
			return;
		}
		// The id is recorded before the page shows, so a repeat call finds it and does not open
		// the editor twice.
		controller.getUiStatePreferences().edit().putInt(PROMPTED_KEY, user.id).apply();
		mainView.showPage(new UserProfileEditPage(mainView));
	}
	
	/**
	 * After a new sign-in the prompt may show again.
	 */
	public static void resetProfileEdit(@NonNull MainView mainView) {
		mainView.getAppController().getUiStatePreferences().edit().remove(PROMPTED_KEY).apply();
	}
}
