/*
 * Wraps a campus event or a user event so both can be listed through one EventInterface. readJSON
 * builds eventObj from the nested eventObj object, choosing the class by obj_type, and
 * toJSONObject writes it back. Every getter forwards to eventObj and returns a neutral value when
 * it is absent.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of either kind in one list: eventObj is the Event (obj_type "event") or the UserEvent
 * (obj_type "user_event") it wraps.
 */
public class UnifiedEvent extends AbstractResource implements EventInterface {

	public String obj_type;
	public transient EventInterface eventObj;

	@Override
	public void readJSON(@NonNull JSONObject json) throws JSONException {
		// Must run first: the branch below reads obj_type, which nothing in this method sets.
		super.readJSON(json);
		JSONObject obj = json.optJSONObject("eventObj");
		if (obj == null) {
			this.eventObj = null;
		} else if ("user_event".equals(this.obj_type)) {
			this.eventObj = ResourceFactory.createResource(UserEvent.class, obj);
		} else {
			this.eventObj = ResourceFactory.createResource(Event.class, obj);
		}
	}

	@NonNull
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = super.toJSONObject();
		// instanceof is false for null, so a missing eventObj is simply left out of the JSON.
		if (this.eventObj instanceof AbstractResource) {
			json.put("eventObj", ((AbstractResource) this.eventObj).toJSONObject());
		}
		return json;
	}

	@Override
	public int getId() {
		// With no wrapped event, id and start read as 0, title and thumbnail as null, and isAllDay
		// as false.
		return this.eventObj == null ? 0 : this.eventObj.getId();
	}

	@Override
	public long getStart() {
		return this.eventObj == null ? 0 : this.eventObj.getStart();
	}

	@Override
	public String getTitle() {
		return this.eventObj == null ? null : this.eventObj.getTitle();
	}

	@Override
	public String getThumbImageUrl() {
		return this.eventObj == null ? null : this.eventObj.getThumbImageUrl();
	}

	@Override
	public boolean isAllDay() {
		return this.eventObj != null && this.eventObj.isAllDay();
	}
}
