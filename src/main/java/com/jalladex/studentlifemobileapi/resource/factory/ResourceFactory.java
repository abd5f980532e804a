/*
 * Turns parsed JSON into resource objects by reflection. createResource makes an instance with the
 * type's no-argument constructor and lets it read the JSON, createResourcesList does this for each
 * element of an array, and parseResource starts from the response text.
 */
package com.jalladex.studentlifemobileapi.resource.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds resources from the web service's JSON. Every resource parsed goes through here, so a
 * developer's DATA_MUTATOR (set from the dev console) is applied to the JSON of each one first.
 */
public final class ResourceFactory {

	@Nullable
	public static volatile DataMutator DATA_MUTATOR = null;

	private ResourceFactory() {
	}

	@NonNull
	public static <T extends AbstractResource> T createResource(@NonNull Class<T> type, @NonNull JSONObject json) throws JSONException {
		// Reads the volatile field once, so a mutator set or cleared by another thread mid-call
		// can't make the null check and the call see different values.
		DataMutator mutator = DATA_MUTATOR;
		if (mutator != null) {
			mutator.apply(type, json);
		}
		T resource;
		try {
			resource = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// Reflection failures, such as a type without a no-argument constructor, are rethrown
			// as JSONException, so callers handle a single exception type.
			throw new JSONException("cannot create " + type.getName() + ": " + e);
		}
		resource.readJSON(json);
		return resource;
	}

	@NonNull
	public static <T extends AbstractResource> ResourcesListResource<T> createResourcesList(@NonNull Class<T> type, @NonNull JSONArray json) throws JSONException {
		List<T> list = new ArrayList<>(json.length());
		for (int i = 0; i < json.length(); i++) {
			// Every element must be an object; an element that fails stops the whole list with a
			// JSONException.
			list.add(createResource(type, json.getJSONObject(i)));
		}
		return new ResourcesListResource<>(list);
	}

	/** Parses a response body: plain text for PlainTextResource, else a JSON object. */
	@NonNull
	public static <T extends AbstractResource> T parseResource(@NonNull Class<T> type, @NonNull String body) throws JSONException {
		if (type == PlainTextResource.class) {
			return type.cast(new PlainTextResource(body));
		}
		// Plain-text bodies skip the mutator above; here a body that is not a JSON object, such as
		// an array, throws JSONException.
		return createResource(type, new JSONObject(body));
	}
}
