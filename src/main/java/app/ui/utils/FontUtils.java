/*
 * Gives the body-text typeface, the platform's sans-serif at normal weight, to every caller; the
 * context passed in is not read.
 */
package app.ui.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

/**
 * The typeface of the app's body text. The app bundles no font of its own, so this is the
 * platform's sans-serif.
 */
public final class FontUtils {

	private FontUtils() {}

	@NonNull
	public static Typeface getTypeface(@NonNull Context context) {
		return Typeface.create("sans-serif", Typeface.NORMAL);
	}
}
