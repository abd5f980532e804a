/*
 * Holds the signed-in user's schedule as one ServiceData snapshot in a volatile field. refresh
 * queues a reload on a single-thread executor; reload fetches calendars, events and courses with
 * several GET calls; and setData swaps the snapshot, releases callbacks waiting in load and posts
 * onScheduleChanged to the main thread. Readers such as getItems and getDueDates work from a
 * single read of that field. A session user change triggers refresh, and code that has just sent a
 * change calls reloadNow from the executor.
 */
package com.jalladex.controller.service.schedule;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.calendarsync.EventsService;
import com.jalladex.controller.service.data.calendars.CalendarSyncManager;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.schedule.sync.CalendarSyncService;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.controller.service.data.calendar.model.CalendarDate;
import com.jalladex.controller.service.schedule.model.calendar.DueDateItem;
import com.jalladex.controller.service.schedule.model.calendar.ScheduleQuery;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ReadyItem;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ScheduleItem;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.SpecialScheduleItem;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user's schedule: calendars, events and school courses loaded from the server for the
 * signed-in user (empty for a guest), reloaded when the user changes or on refresh. Listeners are
 * told on the main thread after each change.
 */
public class ServiceManager {

	@NonNull private final REService service;
	/**
	 * One thread, so reloads run one after another in the order asked.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<ScheduleListener> listeners = new ArrayList<>();
	/**
	 * Callbacks from load made before the first load finished; emptied by setData or
	 * failFirstLoad.
	 */
	private final List<ResultCallback2<ServiceData>> waiting = new ArrayList<>();
	@NonNull private final EventsService eventsService;
	@NonNull private final CalendarSyncService calendarSyncService;
	@NonNull private final CalendarSyncManager calendarSync;
	/**
	 * Only ever replaced whole here, so a reader that copies it once sees one consistent schedule.
	 */
	@NonNull private volatile ServiceData data = empty();
	/**
	 * False until the first setData, which may be a guest's empty schedule.
	 */
	private volatile boolean loaded;
	/**
	 * Counts reloads queued or running; guarded by this.
	 */
	private int loadsRunning;

	public ServiceManager(@NonNull REService service) {
		this.service = service;
		this.eventsService = new EventsService(this);
		this.calendarSyncService = new CalendarSyncService(this);
		this.calendarSync = new CalendarSyncManager(this);
		// Added before the first refresh, so a user change during that load also triggers a
		// reload.
		service.getUserSessionService().addListener(new SessionListener() {
			@Override
			public void onUserChanged() {
				refresh();
			}
		});
		// For a guest this sets an empty schedule at once; for a signed-in user it queues the
		// first reload.
		refresh();
	}

	@NonNull
	private static ServiceData empty() {
		return new ServiceData(Collections.<UserCalendar>emptyList(), Collections.<UserEvent>emptyList(),
				Collections.<SchoolCourse>emptyList());
	}

	@NonNull
	public REService getRestService() {
		return service;
	}

	@NonNull
	public ServiceData getServiceData() {
		return data;
	}

	@NonNull
	public ExecutorService getExecutor() {
		return executor;
	}

	@NonNull
	public EventsService getEventsService() {
		return eventsService;
	}

	@NonNull
	public EventsService getUserEventsCache() {
		return eventsService;
	}

	@NonNull
	public EventsService getUserEventsManager() {
		return eventsService;
	}

	@NonNull
	public CalendarSyncService getCalendarSyncService() {
		return calendarSyncService;
	}

	@NonNull
	public CalendarSyncManager getCalendarSync() {
		return calendarSync;
	}

	@NonNull
	public ServiceManager getUserCalendarManager() {
		return this;
	}

	public synchronized void addListener(@NonNull ScheduleListener listener) {
		// Adding the same listener twice has no effect.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(@NonNull ScheduleListener listener) {
		listeners.remove(listener);
	}

	public synchronized boolean isLoading() {
		return loadsRunning > 0;
	}

	/**
	 * Hands over the data once loaded (at once when it already is).
	 */
	public void load(@NonNull ResultCallback2<ServiceData> callback) {
		// The check and the add share the lock with setData, so a callback cannot be added after
		// the waiting list was emptied and then be missed.
		synchronized (this) {
			if (!loaded) {
				waiting.add(callback);
				return;
			}
		}
		// Runs on the calling thread; a waiting callback later runs on whatever thread calls
		// setData or failFirstLoad.
		callback.result(data);
	}

	/**
	 * Replaces the data and tells the listeners (on the main thread).
	 */
	public void setData(@NonNull ServiceData newData) {
		setData(newData, true);
	}

	/** The same; with tellUnchanged false, the listeners hear of the data only when it changed. */
	private void setData(@NonNull ServiceData newData, boolean tellUnchanged) {
		final List<ResultCallback2<ServiceData>> toCall;
		final boolean changed;
		synchronized (this) {
			// The first load always counts as a change, so listeners hear of it even when it is
			// empty.
			changed = tellUnchanged || !loaded || !content(data).equals(content(newData));
			data = newData;
			loaded = true;
			// Copied and cleared under the lock, then called outside it on this thread, not on the
			// main thread.
			toCall = new ArrayList<>(waiting);
			waiting.clear();
		}
		for (ResultCallback2<ServiceData> callback : toCall) {
			callback.result(newData);
		}
		if (!changed) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Iterates a copy, so a listener may remove itself while being told.
				for (ScheduleListener listener : copyListeners()) {
					listener.onScheduleChanged();
				}
			}
		});
	}

	/** The calendars, events and courses as JSON text (the same text for the same data). */
	@NonNull
	private static String content(@NonNull ServiceData data) {
		// Comparing this text tells whether a quiet refresh found anything new.
		return AbstractResource.resourceListToJSONArray(java.util.Arrays.asList(data.getCalendars(), data.getEvents(), data.getCourses())).toString();
	}

	@NonNull
	private synchronized List<ScheduleListener> copyListeners() {
		return new ArrayList<>(listeners);
	}

	/**
	 * Tells the listeners (on the main thread) how the server answered a subscription change.
	 */
	public void notifyCalendarSubscribeResult(final int calendarId, final boolean success) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ScheduleListener listener : copyListeners()) {
					listener.onCalendarSubscribeResult(calendarId, success);
				}
			}
		});
	}

	/**
	 * Reloads the signed-in user's schedule from the server in the background: the user's own
	 * calendars and the school calendars (user_id 0) subscribed to, the user's events and those of
	 * the subscribed calendars (events of calendars no longer there are left out), and the courses
	 * the user takes.
	 */
	public void refresh() {
		refresh(true);
	}

	/**
	 * The same; with tellUnchanged false, the listeners are told only when the reload changed the
	 * data (a page that reloads on each change asks so).
	 */
	public void refresh(final boolean tellUnchanged) {
		final User user = service.getUserSessionService().getUser();
		// With no user, the empty schedule is set at once, and listeners are told even if it was
		// already empty.
		if (user == null) {
			setData(empty());
			return;
		}
		synchronized (this) {
			// Counted before queueing, so isLoading is true from the moment refresh returns.
			loadsRunning++;
		}
		// Created on the calling thread, then used on the executor.
		final SLMAPIWebServiceCaller caller = service.createWebServiceCaller();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				reload(caller, user, tellUnchanged);
			}
		});
	}

	/**
	 * Reloads at once on the calling thread (the executor's, after a change was sent).
	 */
	public void reloadNow() {
		User user = service.getUserSessionService().getUser();
		if (user == null) {
			setData(empty());
			return;
		}
		synchronized (this) {
			loadsRunning++;
		}
		// Runs the reload right here rather than queueing it, so it has finished when this
		// returns.
		reload(service.createWebServiceCaller(), user, true);
	}

	private void reload(@NonNull SLMAPIWebServiceCaller caller, @NonNull User user, boolean tellUnchanged) {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("user_id", user.id);
			List<UserCalendar> calendars = list(caller, UserCalendar.class, params);
			List<UserEvent> events = list(caller, UserEvent.class, params);
			List<SchoolCourse> courses = list(caller, SchoolCourse.class, params);
			// The map is reused and overwritten, so this fourth call sends user_id 0 and
			// is_subscribed true.
			params.put("user_id", 0);
			params.put("is_subscribed", true);
			List<UserCalendar> subscribed = list(caller, UserCalendar.class, params);
			// Any failed list ends the reload without touching the data.
			if (calendars == null || events == null || courses == null || subscribed == null) {
				failFirstLoad();
				return;
			}
			// Copied so that the additions go to a new list, not the one the answer holds.
			calendars = new ArrayList<>(calendars);
			calendars.addAll(subscribed);
			events = new ArrayList<>(events);
			Set<Integer> calendarIds = new HashSet<>();
			for (UserCalendar calendar : calendars) {
				calendarIds.add(calendar.id);
			}
			if (!subscribed.isEmpty()) {
				// The fifth call keeps user_id 0, drops is_subscribed and passes the subscribed
				// ids as a list.
				params.remove("is_subscribed");
				List<Integer> subscribedIds = new ArrayList<>();
				for (UserCalendar calendar : subscribed) {
					subscribedIds.add(calendar.id);
				}
				params.put("calendar_id", subscribedIds);
				List<UserEvent> calendarEvents = list(caller, UserEvent.class, params);
				if (calendarEvents == null) {
					failFirstLoad();
					return;
				}
				events.addAll(calendarEvents);
			}
			for (Iterator<UserEvent> it = events.iterator(); it.hasNext(); ) {
				int calendarId = it.next().calendar_id;
				// Events with calendar_id 0 have no calendar and are always kept; an event of
				// calendar 9 is dropped when neither the user's nor the subscribed calendars
				// include 9.
				if (calendarId != 0 && !calendarIds.contains(calendarId)) {
					it.remove();
				}
			}
			// If the user changed while loading, the result is thrown away; the refresh that the
			// change queued sets the data.
			if (service.getUserSessionService().getUserId() != user.id) {
				return;
			}
			setData(new ServiceData(calendars, events, courses), tellUnchanged);
		} finally {
			// In finally, so the count drops on every return and on exceptions.
			synchronized (this) {
				loadsRunning--;
			}
		}
	}

	/**
	 * When the first load fails, hands the callbacks waiting for it an empty schedule, which is not
	 * kept: the listeners (the device-calendar mirror among them) are not told.
	 */
	private void failFirstLoad() {
		final List<ResultCallback2<ServiceData>> toCall;
		synchronized (this) {
			// After a successful load, a later failure changes nothing and tells no one.
			if (loaded) {
				return;
			}
			toCall = new ArrayList<>(waiting);
			waiting.clear();
		}
		ServiceData none = empty();
		for (ResultCallback2<ServiceData> callback : toCall) {
			callback.result(none);
		}
	}

	@Nullable
	private static <T extends AbstractResource> List<T> list(@NonNull SLMAPIWebServiceCaller caller, @NonNull Class<T> type,
			@NonNull Map<String, Object> params) {
		ResourcesListResource<T> result = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(
				caller.executeList("GET", SLMAPIWebServiceCaller.getResourcePath(type), params, null, type));
		// Null marks a failed request for reload; an empty list is kept as is.
		return result == null ? null : result.resourcesList;
	}

	/**
	 * Today.
	 */
	@NonNull
	public ScheduleQuery getCurrentQuery() {
		return ScheduleQuery.forDay(System.currentTimeMillis());
	}

	/**
	 * What takes place on the query's day, by start time: the user's events (recurring ones on
	 * their weekdays between their first and last day), the classes of their courses on the
	 * weekday while the course time (or its calendar) is active, and the calendars starting or
	 * ending that day. Times of day are seconds after midnight.
	 */
	@NonNull
	public List<ScheduleItem> getItems(@NonNull ScheduleQuery query) {
		return itemsOf(data, query);
	}

	@NonNull
	static List<ScheduleItem> itemsOf(@NonNull ServiceData data, @NonNull ScheduleQuery query) {
		long s = query.startMillis;
		long e = query.endMillis;
		// The weekday is taken from the query start, in the default time zone.
		GregorianCalendar day = new GregorianCalendar();
		day.setTimeInMillis(s);
		// Converted to the day code used by RecurringTimeInformation and SchoolCourseTime.
		int dayCode = UserEvent.getDayCodeFromGregorianCode(day.get(Calendar.DAY_OF_WEEK));
		List<ScheduleItem> items = new ArrayList<>();
		for (UserEvent event : data.getEvents()) {
			UserCalendar calendar = data.getCalendar(event.calendar_id);
			long start = event.start * 1000L;
			// An end before the start is raised to the start, so the event lasts zero time.
			long end = Math.max(event.end * 1000L, start);
			if (event.is_recurring && !event.recurring_time_info.isEmpty()) {
				// Recurring events skip days outside their range; an end exactly at s still
				// counts.
				if (start >= e || end < s) {
					continue;
				}
				for (RecurringTimeInformation info : event.recurring_time_info) {
					if (info.recurring_day_of_week == dayCode) {
						// Slot times are seconds after s, so a slot from 32400 to 36000 runs from
						// s + 9 h to s + 10 h.
						items.add(new ReadyItem(event, calendar, s + info.recurring_start_time * 1000L, s + info.recurring_end_time * 1000L));
					}
				}
			} else if (start < e && (end > s || start >= s)) {
				items.add(new ReadyItem(event, calendar, start, end));
			}
		}
		for (SchoolCourse course : data.getCourses()) {
			for (SchoolCourseTime time : course.time_info) {
				UserCalendar calendar = data.getCalendar(time.calendar_id);
				// Course times need a loaded calendar; a time whose calendar is not loaded never
				// shows.
				if (calendar == null || time.day_of_week != dayCode) {
					continue;
				}
				// -1 falls back to the calendar's bound, and -1 there means no bound; with -1 on
				// both sides, the course is active on every matching weekday.
				long from = time.active_from == -1 ? calendar.active_from : time.active_from;
				long until = time.active_until == -1 ? calendar.active_until : time.active_until;
				// Bounds are in seconds, multiplied by 1000 for the comparison; a course starting
				// at e or later, or ending before s, is hidden.
				if ((from != -1 && from * 1000L >= e) || (until != -1 && until * 1000L < s)) {
					continue;
				}
				items.add(new ReadyItem(course, time, calendar, s + time.start_time * 1000L, s + time.end_time * 1000L));
			}
		}
		for (UserCalendar calendar : data.getCalendars()) {
			// A calendar whose first or last second falls in [s, e) gives a marker item that spans
			// the whole day.
			if (calendar.active_from != -1 && calendar.active_from * 1000L >= s && calendar.active_from * 1000L < e) {
				items.add(new SpecialScheduleItem(calendar, true, s, e));
			}
			if (calendar.active_until != -1 && calendar.active_until * 1000L >= s && calendar.active_until * 1000L < e) {
				items.add(new SpecialScheduleItem(calendar, false, s, e));
			}
		}
		// The sort is stable, so items with an equal start keep the order events, courses,
		// calendar markers.
		Collections.sort(items, new Comparator<ScheduleItem>() {
			@Override
			public int compare(ScheduleItem a, ScheduleItem b) {
				return Long.compare(a.getStartTimeMillis(), b.getStartTimeMillis());
			}
		});
		return items;
	}

	/**
	 * The user's to-dos with their calendars, by due time.
	 */
	@NonNull
	public List<DueDateItem> getDueDates() {
		// One read of the volatile field, so the list comes from a single snapshot.
		ServiceData d = data;
		List<DueDateItem> result = new ArrayList<>();
		for (UserEvent event : d.getEvents()) {
			if (UserEvent.UserEventType.isTodo(event.type)) {
				result.add(new DueDateItem(event, d.getCalendar(event.calendar_id)));
			}
		}
		Collections.sort(result, new Comparator<DueDateItem>() {
			@Override
			public int compare(DueDateItem a, DueDateItem b) {
				// A to-do's due time is its start.
				return Long.compare(a.event.start, b.event.start);
			}
		});
		return result;
	}

	@NonNull
	public CalendarDate getCurrentDate() {
		return CalendarDate.today();
	}

	@Nullable
	public UserCalendar getUserCalendar(int calendarId) {
		return data.getCalendar(calendarId);
	}

	/**
	 * Hands over the calendar with that id once the schedule is loaded: the user's, else (such as a
	 * school calendar not subscribed to) the server's; null when there is none.
	 */
	public void requestUserCalendar(final int calendarId, @NonNull final ResultCallback<UserCalendar> callback) {
		load(new ResultCallback2<ServiceData>() {
			@Override
			public void result(@NonNull ServiceData loaded) {
				UserCalendar calendar = loaded.getCalendar(calendarId);
				if (calendar != null) {
					callback.result(calendar);
					return;
				}
				final SLMAPIWebServiceCaller caller = service.createWebServiceCaller();
				// Fetched on the executor, so this callback then runs on that thread and gets the
				// GET's resource as is.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						callback.result(caller.execute("GET", SLMAPIWebServiceCaller.path(UserCalendar.class, calendarId), null, null, UserCalendar.class).resource);
					}
				});
			}
		});
	}

	/**
	 * Hands over the user's event with that id once loaded, null when there is none.
	 */
	public void requestUserEvent(final int eventId, @NonNull final ResultCallback<UserEvent> callback) {
		load(new ResultCallback2<ServiceData>() {
			@Override
			public void result(@NonNull ServiceData loaded) {
				for (UserEvent event : loaded.getEvents()) {
					if (event.id == eventId) {
						callback.result(event);
						return;
					}
				}
				// Only the loaded snapshot is searched; no server request is made.
				callback.result(null);
			}
		});
	}

	/**
	 * Forgets the data (sign-out).
	 */
	public void clear() {
		// Sets the empty schedule and tells the listeners, as a guest refresh does.
		setData(empty());
	}

	public void stop() {
		// Reloads already queued still run; a refresh after this is refused by the executor.
		executor.shutdown();
	}
}
