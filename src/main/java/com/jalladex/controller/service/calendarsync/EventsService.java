package com.jalladex.controller.service.calendarsync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.calendarsync.events.requests.calendars.SchoolCalendarsQuery;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.controller.service.schedule.calendarsync.request.params.EventsRequestParams;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.schedule.sync.request.refresh.CalendarSyncRequest;
import com.jalladex.controller.service.sync.calendar.CalendarSync;
import com.jalladex.controller.service.sync.events.requests.calendars.UserCalendarsRequest;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries over the user's schedule held by the schedule manager.
 */
public class EventsService extends SyncComponent {

	public EventsService(@NonNull ServiceManager service) {
		super(service);
	}

	/**
	 * The user's own calendar (type 0: neither a term nor a school calendar), where to-dos without
	 * a course go; null when the user has none.
	 */
	@Nullable
	public static UserCalendar getDefaultCalendar(@NonNull ServiceData data) {
		for (UserCalendar calendar : data.getCalendars()) {
			if (calendar.type == 0) {
				return calendar;
			}
		}
		return null;
	}

	public void fetchEvents(@NonNull final EventsRequestParams params, @NonNull final ResultCallback2<List<UserEvent>> callback) {
		service.load(new ResultCallback2<ServiceData>() {
			@Override
			public void result(@NonNull ServiceData data) {
				long now = System.currentTimeMillis() / 1000L;
				List<UserEvent> result = new ArrayList<>();
				for (UserEvent event : data.getEvents()) {
					if (params.matches(event, now)) {
						result.add(event);
					}
				}
				callback.result(result);
			}
		});
	}

	@NonNull
	public List<UserCalendar> getCalendars(@NonNull SchoolCalendarsQuery query) {
		List<UserCalendar> result = new ArrayList<>();
		for (UserCalendar calendar : service.getServiceData().getCalendars()) {
			if (query.matches(calendar)) {
				result.add(calendar);
			}
		}
		return result;
	}

	/**
	 * Answers off the UI thread, so that the callback may wait for the requests it makes.
	 */
	public void request(@NonNull final UserCalendarsRequest request, @NonNull final ResultCallback2<List<UserCalendar>> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				service.load(new ResultCallback2<ServiceData>() {
					@Override
					public void result(@NonNull ServiceData data) {
						List<UserCalendar> result = new ArrayList<>();
						for (UserCalendar calendar : data.getCalendars()) {
							if (request.matches(calendar)) {
								result.add(calendar);
							}
						}
						callback.result(result);
					}
				});
			}
		}, "calendars-request").start();
	}

	@NonNull
	public List<SchoolCourse> getSchoolCourses() {
		return service.getServiceData().getCourses();
	}

	/**
	 * The user's course with that id, null when the user does not take it.
	 */
	public void findSchoolCourse(final int courseId, @NonNull final ResultCallback<SchoolCourse> callback) {
		service.load(new ResultCallback2<ServiceData>() {
			@Override
			public void result(@NonNull ServiceData data) {
				for (SchoolCourse course : data.getCourses()) {
					if (course.id == courseId) {
						callback.result(course);
						return;
					}
				}
				callback.result(null);
			}
		});
	}

	/**
	 * Hands over the user's calendars, reloaded from the server first when the request is forced
	 * (the schedule's listeners are told of that reload only when it changed the data).
	 */
	public void syncCalendars(@NonNull CalendarSyncRequest request, @NonNull final ResultCallback<List<UserCalendar>> handler) {
		if (request.isForced()) {
			service.refresh(false);
		}
		service.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				service.load(new ResultCallback2<ServiceData>() {
					@Override
					public void result(@NonNull ServiceData data) {
						handler.result(data.getCalendars());
					}
				});
			}
		});
	}

	/**
	 * The user's events, once the changes sent before are in the schedule.
	 */
	public void getUserEvents(@NonNull final ResultCallback2<List<UserEvent>> callback) {
		service.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				service.load(new ResultCallback2<ServiceData>() {
					@Override
					public void result(@NonNull ServiceData data) {
						callback.result(data.getEvents());
					}
				});
			}
		});
	}

	/**
	 * The user's event made from that campus event (type 3), null when it is not in the schedule.
	 */
	public void getUserEventForCampusEvent(final int campusEventId, @NonNull final ResultCallback<UserEvent> callback) {
		service.load(new ResultCallback2<ServiceData>() {
			@Override
			public void result(@NonNull ServiceData data) {
				for (UserEvent event : data.getEvents()) {
					if (event.type == CalendarSync.CAMPUS_EVENT_TYPE && event.extra_id == campusEventId && event.user_id != 0) {
						callback.result(event);
						return;
					}
				}
				callback.result(null);
			}
		});
	}
}
