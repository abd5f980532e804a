/*
 * Chooses and opens onboarding steps and records which are done. openIfNeeded starts the chain;
 * each step calls markCompleted and then showPage. openStepAfter walks OnboardingPageType from the
 * step after the current one, skipping steps already done and those createPage drops. Completion
 * is stored as a boolean per user and step in the UI state preferences, and a stored ALL flag ends
 * onboarding altogether.
 */
package com.jalladex.view.onboarding;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;

import app.ui.controller.AppController;
import app.ui.state.PageTypes.OnboardingPageType;

/**
 * One step of the onboarding shown after an account is created (session level 2). Each step is
 * marked done per user on this device; the steps follow the order of OnboardingPageType and the
 * health steps only show when health and wellness is enabled.
 */
public abstract class OnboardingSubPage extends SubPage {
	
	private static final String PREFERENCE_PREFIX = "onboarding_done_";
	
	/**
	 * Set on the first close so later calls to closeSubPage do nothing.
	 */
	private boolean closed = false;
	
	OnboardingSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@NonNull
	abstract OnboardingPageType getPageType();
	
	/**
	 * Opens the first step not done yet, unless an onboarding step is already on top. Each step
	 * brings its own in-animation, so animate changes nothing here.
	 */
	public static void openIfNeeded(@NonNull MainView mainView, boolean animate) {
		AppController controller = mainView.getAppController();
		User user = controller.getUserSession().getCurrentUser();
		// No user, or any session level other than 2, leaves onboarding closed.
		if (user == null || controller.getUserSession().getSessionLevel() != 2) {
			return;
		}
		// Prevents stacking a second step over one already shown.
		if (mainView.getPagesContainer().getTopPage() instanceof OnboardingSubPage) {
			return;
		}
		// Null starts the search at the first step.
		openStepAfter(mainView, null);
	}
	
	/**
	 * Closes the current step and opens the next one not done yet.
	 */
	static void showPage(@NonNull MainView mainView, @NonNull OnboardingSubPage current, boolean animate) {
		// The step closes before the next opens; if it already closed itself, this second close
		// does nothing.
		current.closeSubPage();
		openStepAfter(mainView, current.getPageType());
	}
	
	private static void openStepAfter(@NonNull MainView mainView, @Nullable OnboardingPageType previous) {
		AppController controller = mainView.getAppController();
		User user = controller.getUserSession().getCurrentUser();
		// A stored ALL flag skips every step, whatever the individual flags say.
		if (user == null || isCompleted(controller, user, OnboardingPageType.ALL)) {
			return;
		}
		OnboardingPageType[] types = OnboardingPageType.values();
		// previous.ordinal() + 1 resumes after the step just closed, in declaration order; earlier
		// steps are not revisited even if not done.
		for (int i = previous == null ? 0 : previous.ordinal() + 1; i < types.length; i++) {
			if (isCompleted(controller, user, types[i])) {
				continue;
			}
			BasePage page = createPage(mainView, types[i]);
			// A null page (a health step with health and wellness off) is skipped and the search
			// goes on; if no step remains, nothing opens.
			if (page != null) {
				mainView.showPage(page);
				return;
			}
		}
	}
	
	/**
	 * Null for a step that does not apply to this school.
	 */
	@Nullable
	private static OnboardingSubPage createPage(@NonNull MainView mainView, @NonNull OnboardingPageType type) {
		// Read on every call, so a change of the flag applies to the next step chosen.
		boolean health = mainView.getAppController().getAccountManager().getFeatureFlags().isHealthWellnessEnabled();
		switch (type) {
			case PROFILE_PICTURE:
				return new OnboardingUserPictureSubPage(mainView);
			case FAVORITES:
				return new FavoritesPage(mainView);
			case HAW_HEALTH_PASS:
				return health ? new HealthPassPage(mainView) : null;
			case HAW_EXPOSURE_NOTIFICATION:
				return health ? new ExposureNotificationPage(mainView) : null;
			case HAW_SUMMARY:
				return health ? new SummaryPage(mainView) : null;
			case ALL:
			// ALL and any constant not listed get the completed page.
			default:
				return new CompletedPage(mainView);
		}
	}
	
	private static String preferenceKey(@NonNull User user, @NonNull OnboardingPageType type) {
		// Example: user 42 and FAVORITES give onboarding_done_42_FAVORITES, so each user on the
		// device has separate flags.
		return PREFERENCE_PREFIX + user.id + "_" + type.name();
	}
	
	private static boolean isCompleted(@NonNull AppController controller, @NonNull User user, @NonNull OnboardingPageType type) {
		// Keys never written count as not done.
		return controller.getUiStatePreferences().getBoolean(preferenceKey(user, type), false);
	}
	
	/**
	 * Marks this step done for the signed-in user.
	 */
	void markCompleted() {
		User user = controller.getUserSession().getCurrentUser();
		if (user == null) {
			return;
		}
		SharedPreferences.Editor editor = controller.getUiStatePreferences().edit();
		editor.putBoolean(preferenceKey(user, getPageType()), true);
		// apply writes to disk in the background, but the in-memory preferences already hold the
		// value, so the next isCompleted sees it.
		editor.apply();
	}
	
	/**
	 * A step may be closed by itself and again by showPage; only the first close counts.
	 */
	@Override
	public void closeSubPage() {
		if (closed) {
			return;
		}
		closed = true;
		super.closeSubPage();
	}
}
