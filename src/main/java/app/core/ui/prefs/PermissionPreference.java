/*
 * Keeps one permission's yes/no answer in a private SharedPreferences file named by the group.
 * Reads tell a stored false apart from no answer at all, and writes go through apply().
 */
package app.core.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A yes/no answer stored for one permission, in the preference file named by group (e.g.
 * "PermanentPermissionGranted"). A permission with no stored answer reads as the default.
 */
public class PermissionPreference {

	private final SharedPreferences prefs;
	private final String permission;
	@Nullable
	private final Boolean defaultValue;

	public PermissionPreference(@NonNull Context context, @NonNull String permission, @NonNull String group, @Nullable Boolean defaultValue) {
		this.prefs = context.getSharedPreferences(group, Context.MODE_PRIVATE);
		this.permission = permission;
		this.defaultValue = defaultValue;
	}

	@Nullable
	public Boolean get() {
		// The contains check is needed because getBoolean alone would turn a missing answer into
		// false and hide a null or true default.
		if (!prefs.contains(permission)) {
			return defaultValue;
		}
		return prefs.getBoolean(permission, false);
	}

	public void set(boolean value) {
		// apply() updates the in-memory map at once, so a later get() sees the value before the
		// disk write ends.
		prefs.edit().putBoolean(permission, value).apply();
	}
}
