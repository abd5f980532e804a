/*
 * Tracks the app-rating prompt in AppSettings using a visit counter and a "shown" flag.
 */
package app.ui.account;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.AppSettings;

/**
 * The app-rating prompt's state, kept in the app settings: whether the user answered it for good
 * and how often the app was shown since it was last put off.
 */
public class RatingManager {

	/** App visits before the prompt is offered (again after "maybe later"). */
	static final int VISITS_BEFORE_PROMPT = 5;

	@NonNull private final AppSettings appSettings;

	RatingManager(@NonNull AppSettings appSettings) {
		this.appSettings = appSettings;
	}

	public void onAppVisible() {
		// Each visit adds one to the stored count. The count goes on rising past the threshold
		// until remindLater resets it.
		appSettings.setVisibleCount(appSettings.getVisibleCount() + 1);
	}

	/**
	 * Not answered for good yet, and the app was shown often enough since it was last put off.
	 */
	public boolean isPromptDue() {
		// Example: with no final answer yet, the fifth visit makes this true. After remindLater it
		// is false again until five more visits, and after setPromptDone it stays false.
		return !appSettings.isRatingShown() && appSettings.getVisibleCount() >= VISITS_BEFORE_PROMPT;
	}

	/**
	 * The user answered (rated, gave feedback or refused): the prompt is not shown again.
	 */
	public void setPromptDone() {
		appSettings.setRatingShown(true);
	}

	/**
	 * "Maybe later": the count of app visits starts over.
	 */
	public void remindLater() {
		appSettings.setVisibleCount(0);
	}
}
