/*
 * Wraps a text body as a resource; the empty default keeps text non-null.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/** A successful answer whose body is plain text rather than a JSON resource. */
public class PlainTextResource extends AbstractResource {

	@NonNull
	public String text;

	public PlainTextResource() {
		this("");
	}

	public PlainTextResource(@NonNull String text) {
		this.text = text;
	}

	@Override
	public void readJSON(@NonNull JSONObject json) throws JSONException {
		// Stores the object's serialised form, so text holds the JSON source itself.
		this.text = json.toString();
	}
}
