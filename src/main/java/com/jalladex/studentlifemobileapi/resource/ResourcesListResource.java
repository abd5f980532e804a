/*
 * Wraps a list of resources so that list answers share the resource type of single ones.
 * Serialising goes through toJSONValue, which turns the list into a JSON array. toJSONObject nests
 * that array under the key resourcesList, while toJSONString emits the bare array.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A list of resources, as the web service answers a list request (a JSON array). */
public class ResourcesListResource<T> extends AbstractResource {

	@NonNull
	public List<T> resourcesList;

	public ResourcesListResource() {
		this(new ArrayList<T>());
	}

	public ResourcesListResource(@NonNull List<T> resourcesList) {
		this.resourcesList = resourcesList;
	}

	@NonNull
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("resourcesList", toJSONValue());
		return json;
	}

	@NonNull
	@Override
	protected Object toJSONValue() {
		return AbstractResource.resourceListToJSONArray(this.resourcesList);
	}

	@NonNull
	@Override
	public String toJSONString(int indentSpaces) throws JSONException {
		JSONArray array = (JSONArray) toJSONValue();
		// An indent of zero or less gives the compact one-line form.
		return indentSpaces > 0 ? array.toString(indentSpaces) : array.toString();
	}
}
