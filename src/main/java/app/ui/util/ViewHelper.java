/*
 * Attaches the main pages container to the activity when needed.
 */
package app.ui.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * View plumbing of the main screen.
 */
public final class ViewHelper {

	private ViewHelper() {}

	/**
	 * Makes sure the pages container is on screen: one that is not in the activity's layout yet
	 * becomes its content.
	 */
	public static void attachPagesContainer(@NonNull Activity activity, @NonNull View pagesContainer) {
		if (pagesContainer.getParent() == null) {
			activity.setContentView(pagesContainer);
		}
		// Layout is requested either way, so a container that was already attached gets measured
		// again.
		pagesContainer.requestLayout();
	}
}
