/*
 * Holds the string resources for the prompt shown before a permission request, plus an optional
 * name under which an "always allow" answer is stored.
 */
package app.permission;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * What the privacy prompt shows before a permission is asked for, and the permission (or group
 * of permissions) under which an "always allow" answer is remembered.
 */
public class PermissionRequestOptions {

	@StringRes
	public final int titleRes;
	@StringRes
	public final int messageRes;
	/** Null: nothing is remembered and only the one-off choice is offered. */
	@Nullable
	public String permission;

	public PermissionRequestOptions(@StringRes int titleRes, @StringRes int messageRes) {
		this.titleRes = titleRes;
		this.messageRes = messageRes;
	}

	/** Remembers the answer under this group name, the name the prompt reads back. */
	public void setPermissionGroup(@Nullable String group) {
		// This writes the same field as permission, so a group name replaces any permission set
		// earlier.
		this.permission = group;
	}
}
