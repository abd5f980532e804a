/*
 * Holds rich text as a list of rows, built either empty or straight from JSON.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Rich text ready to render: rows of text and images. */
public class ReadyRichText extends AbstractResource {

	@NonNull
	public List<RRTRow> rows = new ArrayList<>();

	public ReadyRichText() {
	}

	/**
	 * Fills the rows through readJSON; malformed JSON throws JSONException.
	 */
	public ReadyRichText(@NonNull JSONObject json) throws JSONException {
		readJSON(json);
	}
}
