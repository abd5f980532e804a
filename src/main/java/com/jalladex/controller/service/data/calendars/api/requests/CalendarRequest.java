/*
 * Builds the body of one REST call on a user calendar or event and sends it. Subclasses fix the
 * method and path, chained setters fill body one field at a time, send adds the owner fields a
 * POST needs and blocks for the server's answer, and done passes that answer to the callback.
 * Times go from milliseconds to whole seconds by integer division.
 */
package com.jalladex.controller.service.data.calendars.api.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.calendarsync.EventsService;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A change to one of the user's calendars or events, sent by the calendar sync: the fields set
 * here go to the server as the request's body. T is the request's own type, for chained setters.
 */
public class CalendarRequest<T> {

	@NonNull private final String method;
	@NonNull private final String path;
	@NonNull private final Class<? extends AbstractResource> type;
	/**
	 * Only the fields that were set go out, so a PUT changes just those; a field set to null is
	 * kept as JSON null, not dropped.
	 */
	@NonNull protected final JSONObject body = new JSONObject();
	@Nullable private ResultCallback<AbstractResource> callback;

	protected CalendarRequest(@NonNull String method, @NonNull String path, @NonNull Class<? extends AbstractResource> type) {
		this.method = method;
		this.path = path;
		this.type = type;
	}

	/**
	 * Deletes the resource of that type and id.
	 */
	@NonNull
	public static CalendarRequest<?> delete(@NonNull Class<? extends AbstractResource> type, int id) {
		// No body fields are set, so the body sent is an empty object.
		return new CalendarRequest<>("DELETE", SLMAPIWebServiceCaller.path(type, id), type);
	}

	@SuppressWarnings("unchecked")
	@NonNull
	protected T put(@NonNull String field, @Nullable Object value) {
		try {
			// Setting the same field twice keeps the last value.
			body.put(field, value == null ? JSONObject.NULL : AbstractResource.toJSONValue(value));
		} catch (JSONException e) {
			// Unchecked, so the chained setters need no throws clause.
			throw new IllegalArgumentException(e);
		}
		// The cast holds because each subclass names itself as T, e.g. UpdateCalendarRequest
		// extends CalendarRequest<UpdateCalendarRequest>.
		return (T) this;
	}

	/**
	 * A calendar's colour (null for none), kept as "#RRGGBB".
	 */
	@NonNull
	public T setColor(@Nullable Integer color) {
		// The mask drops the alpha byte and %06X pads to six upper-case digits, so 0xFF00A0FF
		// gives "#00A0FF"; Locale.US keeps the digits ASCII.
		return put("color", color == null ? null : String.format(Locale.US, "#%06X", color & 0xFFFFFF));
	}

	@NonNull
	public T setStartMillis(long startMillis) {
		// Truncates, so 1999 ms gives 1 s.
		return put("active_from", startMillis / 1000L);
	}

	@NonNull
	public T setEndMillis(long endMillis) {
		return put("active_until", endMillis / 1000L);
	}

	/**
	 * The reminder, in milliseconds before the start (as the reminder pickers give it), -1 for
	 * none; the server keeps seconds.
	 */
	@NonNull
	public T setAlertValue(long alertMillis) {
		// Any negative value becomes -1, and 900000 ms gives 900.
		return put("alert_time", alertMillis < 0 ? -1 : alertMillis / 1000L);
	}

	/**
	 * Gets the answer once the schedule has been reloaded after it, on the main thread.
	 */
	@SuppressWarnings("unchecked")
	public void setResultCallback(@Nullable ResultCallback<? extends AbstractResource> callback) {
		this.callback = (ResultCallback<AbstractResource>) callback;
	}

	/**
	 * Sends the request for that user (blocking); a new event goes to the user's own calendar.
	 * The resource the server answers, null on failure.
	 */
	@Nullable
	public AbstractResource send(@NonNull SLMAPIWebServiceCaller caller, int userId, @NonNull ServiceData data) {
		// Only a POST gets the owner filled in, and a user_id that was already set wins.
		if ("POST".equals(method) && !body.has("user_id")) {
			put("user_id", userId);
		}
		if ("POST".equals(method) && type == UserEvent.class && !body.has("calendar_id")) {
			UserCalendar calendar = EventsService.getDefaultCalendar(data);
			// With no default calendar the event goes out with calendar_id 0.
			put("calendar_id", calendar == null ? 0 : calendar.id);
		}
		return caller.execute(method, path, null, body, type).resource;
	}

	/**
	 * Hands the answer to the callback, if one was given.
	 */
	public void done(@Nullable AbstractResource result) {
		ResultCallback.result(callback, result);
	}
}
