/*
 * Wraps one JSONObject: the text constructor restores it, putString and getString edit and read
 * it, and toString gives the text to save.
 */
package com.jalladex.view.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String values kept under keys, saved as one JSON text (toString) and read back from it.
 */
class SerializedBundle {

	@NonNull
	private final JSONObject values;

	SerializedBundle() {
		values = new JSONObject();
	}

	SerializedBundle(@NonNull String serialized) {
		JSONObject parsed;
		try {
			parsed = new JSONObject(serialized);
		} catch (JSONException e) {
			// Unparseable text gives an empty bundle instead of an exception.
			parsed = new JSONObject();
		}
		values = parsed;
	}

	@Nullable
	String getString(@NonNull String key) {
		// Missing keys and JSON null both give null; a non-string value comes back as its string
		// form.
		return values.isNull(key) ? null : values.optString(key);
	}

	void putString(@NonNull String key, @Nullable String value) {
		try {
			// With org.json a null value removes the key, so a later getString returns null.
			values.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@NonNull
	@Override
	public String toString() {
		return values.toString();
	}
}
