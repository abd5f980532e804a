/*
 * Mirrors the app's schedule data into the device's system calendars. The listener added by
 * register() calls onCalendarChanged, which checks a permission and runs syncLocalCalendars on the
 * service executor. That method works out which calendar keys the settings ask for and deletes
 * this package's system calendars that are not asked for or have another owner. It then groups
 * events by key with buildEventsByCalendar and reconciles each system calendar by uid in
 * syncCalendar. Uids of the form "UserEvent-<id>" and "CourseTime-<courseId>/<timeId>" let a later
 * sync update an entry rather than add a second copy.
 */
package com.jalladex.controller.service.calendarsync;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ui.WlOverrides;
import app.ui.device.calendar.CalendarEvent;
import app.ui.device.calendar.CalendarInfo;
import app.ui.device.calendar.CalendarProvider;
import app.ui.utils.theme.ThemeColors;
import app.ui.logging.Logger;
import app.permission.PermissionRequester;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.AppSettings;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.controller.service.schedule.calendarsync.util.filter.CalendarFilter;
import com.jalladex.controller.service.schedule.calendarsync.util.filter.EventTypeFilter;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class LocalCalendarSync extends SyncComponent {
	
	/**
	 * Calls onCalendarChanged only while it is attached between register() and unregister(); the
	 * same instance must be passed to both so removal matches.
	 */
	@NonNull
	private final ScheduleListener listener = new ScheduleListener() {
		@Override
		public void onScheduleChanged() {
			LocalCalendarSync.this.onCalendarChanged();
		}
	};
	
	/**
	 * Builds one weekly recurring event for a course time slot. An active_from or active_until of
	 * -1 falls back to the enclosing calendar's value, and seconds become milliseconds. dtEnd
	 * stays 0, and the length goes in the duration string instead: end_time minus start_time, so
	 * 3600 seconds gives "P3600S".
	 */
	@NonNull
	private static CalendarEvent createCourseTimeEvent(String sourceName, int color, UserCalendar calendar,
			SchoolCourse course, SchoolCourseTime time) {
		String title = course.course_code;
		String description = course.course_description;
		String instructions = time.location;
		String timeZone = TimeZone.getDefault().getID();
		long from = (time.active_from == -1 ? calendar.active_from : time.active_from) * 1000L;
		int dayOfWeek = UserEvent.getGregorianCodeFromDayCode(time.day_of_week);
		GregorianCalendar fromCal = new GregorianCalendar();
		fromCal.setTimeInMillis(from);
		int y = fromCal.get(Calendar.YEAR);
		int m = fromCal.get(Calendar.MONTH);
		int d = fromCal.get(Calendar.DAY_OF_MONTH);
		// Clearing drops the hour, minute and second fields, so the start becomes local midnight
		// of that date, and start_time is then added as an offset in seconds.
		fromCal.clear();
		fromCal.set(Calendar.YEAR, y);
		fromCal.set(Calendar.MONTH, m);
		fromCal.set(Calendar.DAY_OF_MONTH, d);
		// advance to the first day matching the course's weekday
		while (fromCal.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			// GregorianCalendar is lenient by default, so stepping past the month's end rolls
			// over: 31 January plus one becomes 1 February. Starting on a Wednesday for a Friday
			// course, the loop advances two days.
			fromCal.set(Calendar.DAY_OF_MONTH, fromCal.get(Calendar.DAY_OF_MONTH) + 1);
		}
		long dtStart = fromCal.getTimeInMillis() + time.start_time * 1000L;
		long dtEnd = 0;
		long to = (time.active_until == -1 ? calendar.active_until : time.active_until) * 1000L;
		// toIcalDate itself moves one day past `to`, so the slot's last active day still produces
		// an occurrence.
		String rule = "FREQ=WEEKLY;" + "UNTIL=" + toIcalDate(to) + ";" + "WKST=SU;" + "BYDAY="
				+ UserEvent.get2LettersDayCodeFromDayCode(time.day_of_week);
		String duration = "P" + (time.end_time - time.start_time) + "S";
		long deleted = 0;
		String uid = "CourseTime-" + course.id + "/" + time.id;
		return new CalendarEvent(0L, 0L, title, description, instructions, color, dtStart, dtEnd, timeZone, deleted, rule,
				duration, to, sourceName, uid);
	}
	
	/**
	 * A recurring event that has recurring_time_info gets a weekly rule whose BYDAY lists every
	 * day in those entries. Its duration comes from the first entry only. Any other event keeps
	 * explicit start and end times, an empty rule, and a null duration and `to`.
	 */
	@NonNull
	private static CalendarEvent createUserEvent(String sourceName, int color, UserEvent userEvent) {
		String title = userEvent.title;
		String description = userEvent.description;
		String message = userEvent.location;
		String timeZone = TimeZone.getDefault().getID();
		String rule;
		String duration;
		Long to;
		long dtStart;
		long dtEnd;
		long allDay;
		if (userEvent.is_recurring && userEvent.recurring_time_info.size() > 0) {
			dtStart = userEvent.start * 1000L;
			dtEnd = 0;
			allDay = userEvent.is_all_day ? 1 : 0;
			RecurringTimeInformation info = userEvent.recurring_time_info.get(0);
			// The TreeSet sorts the day codes and removes duplicates, so two Monday entries give a
			// single MO in BYDAY.
			Set<String> byDayParams = new TreeSet<>();
			for (RecurringTimeInformation r : userEvent.recurring_time_info) {
				byDayParams.add(UserEvent.get2LettersDayCodeFromDayCode(r.recurring_day_of_week));
			}
			// One day is added here and toIcalDate adds another, so an end on 10 March gives an
			// UNTIL date of 12 March.
			to = userEvent.end * 1000L + (long) 24 * 60 * 60 * 1000;
			rule = "FREQ=WEEKLY;" + "UNTIL=" + toIcalDate(to) + ";" + "WKST=SU;" + "BYDAY=" + StringUtils.join(byDayParams);
			duration = "P" + (info.recurring_end_time - info.recurring_start_time) + "S";
		}
		else {
			dtStart = userEvent.start * 1000L;
			dtEnd = userEvent.end * 1000L;
			allDay = userEvent.is_all_day ? 1 : 0;
			rule = "";
			to = null;
			duration = null;
		}
		String uid = "UserEvent-" + userEvent.id;
		return new CalendarEvent(0L, 0L, title, description, message, color, dtStart, dtEnd, timeZone, allDay, rule,
				duration, to, sourceName, uid);
	}
	
	/**
	 * Date part of an iCal UNTIL value in the default time zone: the day after the given time, so
	 * that its last day is included (31 January gives 1 February).
	 */
	@NonNull
	static String toIcalDate(@NonNull Long date) {
		GregorianCalendar to = new GregorianCalendar();
		to.setTimeInMillis(date);
		to.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH is zero-based, hence the +1. The year is padded to four digits and the
		// month and day to two, so February becomes "02".
		return StringUtils.padNumber(to.get(Calendar.YEAR), 4) + StringUtils.padNumber(to.get(Calendar.MONTH) + 1, 2)
				+ StringUtils.padNumber(to.get(Calendar.DAY_OF_MONTH), 2);
	}
	
	/**
	 * Keys the returned map by sync key. To-dos in the default calendar go under "MY_TODOS" and
	 * every exam-type event under "MY_EXAMS"; both keys are present even when empty. Remaining
	 * events go under their calendar id as a string, or "MY_EVENTS" for id 0. Course times are
	 * added only for visible calendars.
	 */
	static Map<String, List<CalendarEvent>> buildEventsByCalendar(@NonNull Context context,
			@NonNull ServiceData data) {
		Map<String, List<CalendarEvent>> eventsByCalendar = new HashMap<>();
		List<UserEvent> events = data.getEvents();
		// Records ids already placed in the to-do or exam lists so the general loop below does not
		// add them a second time.
		Set<Object> eventIdsHandled = new TreeSet<>();
		EventTypeFilter todoFilter = new EventTypeFilter();
		todoFilter.setTypes(UserEvent.UserEventType.TODO_EVENT_TYPES);
		List<UserEvent> todoEvents = todoFilter.filter(events);
		EventTypeFilter examFilter = new EventTypeFilter();
		examFilter.setTypes(UserEvent.UserEventType.EXAM_EVENT_TYPES);
		List<UserEvent> examEvents = examFilter.filter(events);
		List<SchoolCourse> courses = data.getCourses();
		CalendarFilter calendarFilter = new CalendarFilter();
		calendarFilter.setVisibleOnly(true);
		List<UserCalendar> filteredCalendars = calendarFilter.filter(data.getCalendars());
		// Holds visible calendars only, so a course time whose calendar is hidden or unknown finds
		// null and is skipped.
		Map<Integer, UserCalendar> calByIds = new TreeMap<>();
		for (UserCalendar cal : filteredCalendars) {
			calByIds.put(cal.id, cal);
		}
		String sourceName = WlOverrides.getPackageName(context);
		int color = ThemeColors.getColor(context);
		List<CalendarEvent> exams = new ArrayList<>();
		List<CalendarEvent> todos = new ArrayList<>();
		UserCalendar defaultCal = EventsService.getDefaultCalendar(data);
		// With no own calendar, to-dos are stored with none (0, see CalendarRequest).
		int defaultCalId = defaultCal == null ? 0 : defaultCal.id;
		eventsByCalendar.put("MY_TODOS", todos);
		for (UserEvent todoEvent : todoEvents) {
			// To-dos belonging to another calendar are not marked as handled here, so the general
			// loop files them under their own calendar key.
			if (todoEvent.calendar_id != defaultCalId) {
				continue;
			}
			eventIdsHandled.add(todoEvent.id);
			todos.add(createUserEvent(sourceName, color, todoEvent));
		}
		eventsByCalendar.put("MY_EXAMS", exams);
		for (UserEvent examEvent : examEvents) {
			eventIdsHandled.add(examEvent.id);
			exams.add(createUserEvent(sourceName, color, examEvent));
		}
		for (UserEvent event : events) {
			if (eventIdsHandled.contains(event.id)) {
				continue;
			}
			int calId = event.calendar_id;
			String calIdKey = calId == 0 ? "MY_EVENTS" : Integer.toString(calId);
			List<CalendarEvent> calEvents = eventsByCalendar.get(calIdKey);
			if (calEvents == null) {
				calEvents = new ArrayList<>();
				eventsByCalendar.put(calIdKey, calEvents);
			}
			calEvents.add(createUserEvent(sourceName, color, event));
		}
		for (SchoolCourse course : courses) {
			for (SchoolCourseTime time : course.time_info) {
				UserCalendar calendar = calByIds.get(time.calendar_id);
				if (calendar == null) {
					continue;
				}
				String calendarKey = Integer.toString(time.calendar_id);
				List<CalendarEvent> calEvents = eventsByCalendar.get(calendarKey);
				if (calEvents == null) {
					calEvents = new ArrayList<>();
					eventsByCalendar.put(calendarKey, calEvents);
				}
				calEvents.add(createCourseTimeEvent(sourceName, color, calendar, course, time));
			}
		}
		return eventsByCalendar;
	}
	
	/**
	 * Only system calendars named "<package>.<key>" are treated as this app's. One is deleted when
	 * its key is not requested or its owner differs from the app's. For example,
	 * "<package>.MY_EXAMS" is removed once MY_EXAMS leaves the settings.
	 */
	private static void removeStaleEntries(@NonNull Context context, @NonNull String sourceName, @NonNull String owner,
			@NonNull Set<String> calIdsToSync) {
		final List<CalendarInfo> systemCalendars = CalendarProvider.getCalendars(context, true);
		for (CalendarInfo systemCalendar : systemCalendars) {
			final String systemCalName = systemCalendar.name;
			final String ownerPrefix = sourceName + '.';
			if (StringUtils.isEmpty(systemCalName) || !systemCalName.startsWith(ownerPrefix)) {
				continue;
			}
			String calId = systemCalName.substring(ownerPrefix.length());
			boolean calendarRemoved = !calIdsToSync.contains(calId) || !owner.equals(systemCalendar.owner);
			if (calendarRemoved) {
				CalendarProvider.deleteCalendar(context, systemCalendar.id);
			}
		}
	}
	
	/**
	 * The calendar name built here must keep the "<package>.<key>" form that removeStaleEntries
	 * parses. A differing stored colour is reset. Each event map is keyed by uid, so if two events
	 * share a uid the later one wins.
	 */
	private static void syncCalendar(@NonNull Context context, @NonNull List<CalendarEvent> events, String sourceName,
			String owner, String calId, @NonNull String calName, int color) {
		final CalendarInfo localCalendar = CalendarProvider.createCalendar(context, owner, sourceName + '.' + calId,
				calName, color);
		if (localCalendar == null) {
			Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Failed to create local system calendar", true);
			return;
		}
		if (localCalendar.color != color) {
			CalendarProvider.setCalendarColor(context, localCalendar.id, color);
		}
		final long calendarId = localCalendar.id;
		final List<CalendarEvent> systemCalendarEvents = CalendarProvider.getEvents(context, sourceName, calendarId);
		Map<String, CalendarEvent> existingByUid = new HashMap<>();
		Set<String> existingUids = new TreeSet<>();
		for (CalendarEvent existing : systemCalendarEvents) {
			existingUids.add(existing.uid);
			existingByUid.put(existing.uid, existing);
		}
		Map<String, CalendarEvent> toSaveByUid = new HashMap<>();
		Set<String> uidsToSave = new TreeSet<>();
		for (CalendarEvent event : events) {
			uidsToSave.add(event.uid);
			toSaveByUid.put(event.uid, event);
		}
		// new uids are inserted, vanished ones deleted, the rest updated in place
		Set<String> updateList = new TreeSet<>(uidsToSave);
		updateList.removeAll(existingUids);
		Set<String> deleteList = new TreeSet<>(existingUids);
		deleteList.removeAll(uidsToSave);
		// Replace is the intersection of both sets. With existing {A, B} and wanted {B, C}, C is
		// inserted, A deleted and B updated in place using its existing row id.
		Set<String> replaceList = new TreeSet<>();
		replaceList.addAll(uidsToSave);
		replaceList.addAll(existingUids);
		replaceList.removeAll(updateList);
		replaceList.removeAll(deleteList);
		for (String uid : updateList) {
			CalendarEvent newEvent = toSaveByUid.get(uid);
			CalendarEvent.insert(context, calendarId, newEvent);
		}
		for (String uid : deleteList) {
			// Deletion is keyed by source name and uid rather than by this calendar's row id.
			CalendarProvider.deleteEvent(context, sourceName, uid);
		}
		for (String uid : replaceList) {
			CalendarEvent newEvent = toSaveByUid.get(uid);
			CalendarEvent existingEvent = existingByUid.get(uid);
			if (existingEvent == null) {
				continue;
			}
			long eventId = existingEvent.id;
			CalendarEvent.update(context, calendarId, eventId, newEvent);
		}
	}
	
	/**
	 * Settings keys are either the three fixed keys or numeric calendar ids. A numeric id with no
	 * matching calendar in the data is dropped from both the working set and the stored settings.
	 * Any other non-numeric key makes parseInt throw, which ends the whole sync in
	 * onCalendarChanged's catch.
	 */
	private static void syncLocalCalendars(@NonNull Context context, @NonNull ServiceData serviceData,
			@NonNull AppSettings appSettings) {
		Set<String> calIdsToSync = appSettings.getCalendarIds();
		Map<String, String> calIdsToName = new HashMap<>();
		calIdsToName.put("MY_EVENTS", context.getString(R.string.my_events));
		calIdsToName.put("MY_TODOS", context.getString(R.string.my_due_dates));
		calIdsToName.put("MY_EXAMS", context.getString(R.string.my_exams));
		// Iterates over a copy because the loop removes entries from calIdsToSync, and removing
		// from the set being iterated would throw ConcurrentModificationException.
		for (String calId : new ArrayList<>(calIdsToSync)) {
			if ("MY_EVENTS".equals(calId)
					|| "MY_TODOS".equals(calId)
					|| "MY_EXAMS".equals(calId)) {
				continue;
			}
			final int realCalId = Integer.parseInt(calId);
			UserCalendar calForId = serviceData.getCalendar(realCalId);
			if (calForId == null) {
				calIdsToSync.remove(calId);
				appSettings.removeCalendarId(calId);
				continue;
			}
			calIdsToName.put(calId, calForId.name);
		}
		String sourceName = WlOverrides.getPackageName(context);
		String owner = WlOverrides.getAppName(context);
		int color = ThemeColors.getColor(context);
		// Runs even when no key is requested, so emptying the settings deletes every calendar of
		// this package.
		removeStaleEntries(context, sourceName, owner, calIdsToSync);
		if (!calIdsToSync.isEmpty()) {
			final Map<String, List<CalendarEvent>> calendarEventsByCalendar = buildEventsByCalendar(context, serviceData);
			for (String calId : calIdsToSync) {
				List<CalendarEvent> calendarEvents = calendarEventsByCalendar.get(calId);
				// A requested key with no events still gets an empty list, so syncCalendar deletes
				// any entries left over in that calendar.
				if (calendarEvents == null) {
					calendarEvents = new ArrayList<>();
				}
				String calName = calIdsToName.get(calId);
				if (calName == null) {
					continue;
				}
				syncCalendar(context, calendarEvents, sourceName, owner, calId, calName, color);
			}
		}
	}
	
	/**
	 * Reads the service data and settings on the calling thread and does the slow provider work on
	 * the executor. Any Throwable is caught and printed, so a failed sync does not escape into the
	 * executor.
	 */
	private void onCalendarChanged() {
		final REService restService = service.getRestService();
		if (!PermissionRequester.isGranted(restService, 4))
			return;
		final ServiceData data = service.getServiceData();
		final AppSettings appSettings = restService.getAppSettings();
		service.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					syncLocalCalendars(restService, data, appSettings);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}
	
	public void register() {
		service.addListener(listener);
	}
	
	public void unregister() {
		service.removeListener(listener);
	}
	
	/**
	 * Passes the manager to SyncComponent, which supplies the `service` field used by register,
	 * unregister and onCalendarChanged.
	 */
	public LocalCalendarSync(@NonNull ServiceManager service) {
		super(service);
	}
	
}
