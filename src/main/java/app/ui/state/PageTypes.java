/*
 * Groups the onboarding page type enum; the private constructor keeps the holder class from being
 * instantiated.
 */
package app.ui.state;

/**
 * Page type enums kept with the UI state.
 */
public final class PageTypes {
	
	private PageTypes() {}
	
	/**
	 * The onboarding steps, in the order they are shown. ALL is the closing step: once it is done,
	 * the whole onboarding is done.
	 */
	public enum OnboardingPageType {
		PROFILE_PICTURE,
		FAVORITES,
		HAW_HEALTH_PASS,
		HAW_EXPOSURE_NOTIFICATION,
		HAW_SUMMARY,
		ALL
	}
}
