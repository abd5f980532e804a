/*
 * Stores the main and accent colours in a private preferences file and reads them back, falling
 * back to resource colours for whichever key is absent. The getters named for headers, backgrounds
 * and terms all return the main colour.
 */
package app.ui.utils.theme;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.oohlala.uclasol.R;

/**
 * The app's theme colours. The main colour is the school's branding colour once it is known
 * (CategoryColors.applyBranding), the accent its second colour; both are kept in preferences so
 * the branding shows from the next start on. Until then the app's default colours are used.
 */
public final class ThemeColors {

	private static final String PREFS_NAME = "ThemeColors";
	private static final String KEY_MAIN = "mainColor";
	private static final String KEY_ACCENT = "accentColor";

	private ThemeColors() {}

	public static void setMainColors(@NonNull Context context, int main, int accent) {
		// Both colours are written in one edit; apply makes them visible to reads at once and
		// writes to disk in the background.
		prefs(context).edit().putInt(KEY_MAIN, main).putInt(KEY_ACCENT, accent).apply();
	}

	/** The branding colour, or the default colour when no branding is set. */
	public static int getMainColor(@NonNull Context context) {
		final SharedPreferences prefs = prefs(context);
		// contains is checked instead of relying on getInt's default because any int, 0 included,
		// is a valid stored colour.
		return prefs.contains(KEY_MAIN) ? prefs.getInt(KEY_MAIN, 0) : getDefaultColor(context);
	}

	public static int getAccentColor(@NonNull Context context) {
		final SharedPreferences prefs = prefs(context);
		// Checked on its own key, so the accent falls back independently of the main colour.
		return prefs.contains(KEY_ACCENT) ? prefs.getInt(KEY_ACCENT, 0) : ContextCompat.getColor(context, R.color.theme_default_accent_color);
	}

	/** The app's own colour, whatever the branding. */
	public static int getDefaultColor(@NonNull Context context) {
		// Read from resources on each call, so stored preferences never affect it.
		return ContextCompat.getColor(context, R.color.theme_default_main_color);
	}

	public static int getPrimaryColor(@NonNull Context context) {
		return getMainColor(context);
	}

	public static int getThemeColor(@NonNull Context context) {
		return getMainColor(context);
	}

	public static int getColor(@NonNull Context context) {
		return getMainColor(context);
	}

	public static int getHeaderColor(@NonNull Context context) {
		return getMainColor(context);
	}

	public static int getHeaderBackgroundColor(@NonNull Context context) {
		return getMainColor(context);
	}

	public static int getBackgroundColor(@NonNull Context context) {
		return getMainColor(context);
	}

	/** The colour a new term (semester) gets until the user picks one. */
	public static int getDefaultSemesterColor(@NonNull Context context) {
		// Follows the branding: before a colour is stored, this is the default colour.
		return getMainColor(context);
	}

	private static SharedPreferences prefs(@NonNull Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
