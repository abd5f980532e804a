/*
 * Holds one favorite with its object kept as raw JSON, which is turned into a typed resource only
 * on request.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's favorites: an object (obj_type names its kind) pinned to the home page.
 * Suggested favorites that are not saved yet have no id.
 */
public class UserFavorite extends AbstractResource {

	public Integer id;
	public String obj_type;
	public JSONObject obj;

	@Nullable
	public CampusLink getObjAsCampusLink() {
		// Any other kind, or a missing object, gives null.
		if (this.obj == null || !"campus_link".equals(this.obj_type)) {
			return null;
		}
		// Parsing goes through ResourceFactory, so an active DATA_MUTATOR rewrites obj in place; a
		// parse failure gives null instead of throwing.
		try {
			return ResourceFactory.createResource(CampusLink.class, this.obj);
		} catch (JSONException e) {
			return null;
		}
	}
}
