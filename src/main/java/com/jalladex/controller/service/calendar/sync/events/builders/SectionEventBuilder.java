package com.jalladex.controller.service.calendar.sync.events.builders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * A user event made from a school course item (such as an exam time, type 36): extra_id is the
 * item's id and ref_id its course, so the item can be found in the schedule again.
 */
public class SectionEventBuilder extends CalendarRequest<SectionEventBuilder> {

	public SectionEventBuilder(int type, @Nullable String title, long startMillis, long endMillis) {
		super("POST", SLMAPIWebServiceCaller.getResourcePath(UserEvent.class), UserEvent.class);
		put("type", type);
		put("title", title);
		put("start", startMillis / 1000L);
		put("end", endMillis / 1000L);
	}

	@NonNull
	public SectionEventBuilder setDescription(@Nullable String description) {
		return put("description", description);
	}

	@NonNull
	public SectionEventBuilder setLocation(@Nullable String location) {
		return put("location", location);
	}

	@NonNull
	public SectionEventBuilder setLatitude(double latitude) {
		return put("latitude", latitude);
	}

	@NonNull
	public SectionEventBuilder setLongitude(double longitude) {
		return put("longitude", longitude);
	}

	@NonNull
	public SectionEventBuilder setExtraId(int extraId) {
		return put("extra_id", extraId);
	}

	@NonNull
	public SectionEventBuilder setSchoolCourseId(int schoolCourseId) {
		return put("ref_id", schoolCourseId);
	}
}
