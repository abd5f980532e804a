/*
 * Declares the model events the app broadcasts, each a default method that does nothing, so an
 * implementation overrides only the events it cares about. The groups cover school and
 * configuration, the user, social data, what is displayed, and catch-all changes. onNotification
 * alone returns a value, which lets a listener claim an incoming notification.
 */
package app.ui.model.listener;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.view.page.BasePage;

/**
 * Told about changes of the app's model: the school and its data, the user, the social data, what
 * the home page, the tabs and the badges show, and incoming notifications. Each event has an
 * empty default, so a listener overrides only what it needs (see CampusListener).
 */
public interface ModelListener {

	// school and app configuration
	default void onSchoolChanged() {}
	default void onSchoolDataChanged() {}
	default void onCampusLoaded() {}
	default void onCampusUpdated() {}
	default void onCampusDeleted() {}
	default void onCampusDataChanged() {}
	default void onCampusGuideChanged() {}
	default void onAppConfigurationChanged() {}
	default void onPersonaChanged() {}
	default void onPermissionsChanged() {}

	// user
	default void onUserChanged() {}
	default void onOnboardingRequired() {}
	default void onRefreshRequired() {}
	default void onFavoritesChanged() {}

	// social
	default void onSocialChanged() {}
	default void onSocialDataChanged() {}
	default void onPostCategoriesChanged() {}

	// what is shown
	default void onTabsRefresh() {}
	default void onHomeChanged() {}
	default void onFeedChanged() {}
	default void onBadgesChanged() {}
	default void onNotificationsChanged() {}
	default void onDisplayChanged() {}
	default void onPageUpdated(@NonNull BasePage updatedPage) {}

	// any change
	default void onDataChanged() {}
	/**
	 * By default a model change is forwarded to onModelUpdated, so a listener that overrides only
	 * onModelUpdated also hears onModelChanged; overriding onModelChanged cuts that link.
	 */
	default void onModelChanged() { onModelUpdated(); }
	default void onModelUpdated() {}

	/**
	 * A notification arrived while the app runs. Returns true when this listener has fully dealt
	 * with it (for instance the open chat showed the message).
	 */
	default boolean onNotification(@NonNull NotificationPayload payload) {
		// False by default: a listener that doesn't override this never claims a notification.
		return false;
	}
}
