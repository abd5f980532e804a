/*
 * Holds a callback and an optional school id string, and when run passes that string, along with
 * the callback's override, to the resolveSchoolClientId method of the callback's page.
 */
package app.ui.controller;

import androidx.annotation.Nullable;

/**
 * Applies the white-label configuration for the school id typed in the developer console; runs
 * as the action of a progress task because it waits for the school request.
 */
class SchoolIdAction implements Runnable {

	private final SchoolIdCallback callback;
	/**
	 * May be null; it is passed on unchanged, with no parsing or check here.
	 */
	@Nullable
	private final String schoolIdString;

	SchoolIdAction(SchoolIdCallback callback, @Nullable String schoolIdString) {
		this.callback = callback;
		this.schoolIdString = schoolIdString;
	}

	@Override
	public void run() {
		callback.page.resolveSchoolClientId(callback.override, schoolIdString);
	}
}
