package com.jalladex.controller.mainactivity.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receiver of the main activity's events: its visibility (resumed or paused) and the results of
 * the activities it started (picked or captured pictures). Every method does nothing by default.
 */
public interface ActivityEvents {

	/**
	 * @param isVisible true when the activity resumes, false when it pauses
	 */
	default void onVisibilityChanged(boolean isVisible) {}

	/**
	 * A result of an activity started by the main activity, delivered while it is resumed.
	 */
	default void onActivityEvent(@NonNull ActivityEvent activityEvent) {}

	/**
	 * A result of an activity started by the main activity.
	 */
	class ActivityEvent {

		/** The request code (picture type) given when the activity was started. */
		public final int requestCode;
		/** The picture that came back, null when none was picked or it could not be decoded. */
		@Nullable
		public final Bitmap bitmap;
		@Nullable
		private final Intent data;

		ActivityEvent(int requestCode, @Nullable Bitmap bitmap, @Nullable Intent data) {
			this.requestCode = requestCode;
			this.bitmap = bitmap;
			this.data = data;
		}

		/**
		 * @return the content picked, or null when the result carries none
		 */
		@Nullable
		public Uri getUri() {
			return data == null ? null : data.getData();
		}

		/**
		 * The result of a picture pick or capture.
		 */
		public static final class PictureResult extends ActivityEvent {
			public PictureResult(@Nullable Intent data, @Nullable Bitmap bitmap, int pictureType) {
				super(pictureType, bitmap, data);
			}
		}
	}
}
