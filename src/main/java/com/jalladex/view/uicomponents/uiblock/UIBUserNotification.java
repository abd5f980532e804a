/*
 * Static helper with a private constructor, not a view, that gives the text to show for a
 * UserNotification.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserNotification;

/**
 * Texts of user notifications.
 */
public final class UIBUserNotification {

	private UIBUserNotification() {
	}

	/**
	 * @return the notification's message, empty when it has none; a first line, when present, is
	 * the notification's own title
	 */
	@NonNull
	public static CharSequence getUserNotificationText(@NonNull Context context, @NonNull UserNotification notification) {
		// A missing message becomes an empty string, so callers never receive null.
		return notification.message == null ? "" : notification.message;
	}
}
