/*
 * Runs the calendar sync end to end. An ApiStandIn server is started from the app's wl_config.json
 * and SEED, a real REService is created through Robolectric, and a student is signed in against
 * that server. Each test queues a request through one of the schedule manager's services and waits
 * for its callback with waitFor. It then checks the local schedule through getItems or
 * getServiceData, and where needed the server's copy through a direct SLMAPIWebServiceCaller.
 * waitFor drains the main looper between polls so that callbacks posted there can run.
 */
package com.jalladex.controller.service.schedule.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.data.calendar.model.RepeatSettings;
import com.jalladex.controller.service.data.calendars.api.requests.CreateCalendarRequest;
import com.jalladex.controller.service.data.calendarsync.requests.userevent.CreateEventRequest;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.schedule.model.calendar.ScheduleQuery;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ScheduleItem;
import com.jalladex.controller.service.schedule.sync.request.refresh.CalendarSyncRequest;
import com.jalladex.controller.service.schedule.sync.requests.calendar.UserCalendarUpdateRequest;
import com.jalladex.controller.service.schedule.sync.task.calendar.AssignCalendarTimesRequest;
import com.jalladex.controller.service.sync.calendar.queue.request.SetReminderRequest;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apistandin.ApiStandIn;

/**
 * The calendar sync against the API stand-in, as REService runs it for a signed-in student.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncServiceTest {

	// Monday 15 January 2024, local time
	private static final long MONDAY = new GregorianCalendar(2024, 0, 15).getTimeInMillis();
	/**
	 * Seed data: user 5 with its own calendar 3, school calendar 20 that the user is not
	 * subscribed to, holding event 40, and course 7 with one time of id 1 on day 1 from 32400 to
	 * 36000 seconds. The tests depend on these ids.
	 */
	private static final String SEED = "{\"user\": [{\"id\": 5, \"email\": \"s@example.edu\", \"password\": \"pw\"}],"
			+ " \"user_calendar\": [{\"id\": 3, \"user_id\": 5, \"type\": 0, \"name\": \"Mine\", \"is_subscribed\": true},"
			+ " {\"id\": 20, \"user_id\": 0, \"type\": 6, \"name\": \"Orientation\", \"is_subscribed\": false}],"
			+ " \"user_event\": [{\"id\": 40, \"user_id\": 0, \"calendar_id\": 20, \"title\": \"Welcome\", \"start\": 1705300000, \"end\": 1705303600}],"
			+ " \"school_course\": [{\"id\": 7, \"course_code\": \"MATH1\", \"time_info\": [{\"id\": 1, \"school_course_id\": 7,"
			+ " \"day_of_week\": 1, \"start_time\": 32400, \"end_time\": 36000, \"course_time_code\": \"FALL\", \"section_name\": \"A\"}]}]}";

	private ApiStandIn api;
	private ServiceController<REService> serviceController;
	private ServiceManager schedule;
	/**
	 * A client of its own that reads the server's copy of a resource directly, so assertions can
	 * compare it with the app's local data.
	 */
	private SLMAPIWebServiceCaller caller;

	@Before
	public void signIn() throws Exception {
		try (InputStream config = new FileInputStream("src/main/res/raw/wl_config.json")) {
			api = ApiStandIn.startFromConfig(config, new ByteArrayInputStream(SEED.getBytes(StandardCharsets.UTF_8)));
		}
		caller = new SLMAPIWebServiceCaller(api.getBaseUrl(), null);
		// Signs in over HTTP first, so the session token and the user come from the server; they
		// are then handed to the app's UserSessionService.
		Session session = caller.execute("POST", "session", null, new JSONObject().put("email", "s@example.edu").put("password", "pw"), Session.class).resource;
		User user = caller.execute("GET", "user/5", null, null, User.class).resource;
		serviceController = Robolectric.buildService(REService.class).create();
		serviceController.get().getUserSessionService().signIn(session, user, false);
		schedule = serviceController.get().getDataSyncState().getScheduleManager();
		// Before each test, a forced calendar sync loads the seeded calendars into local data, and
		// setup blocks until the callback has delivered the list.
		CalendarSyncRequest forced = new CalendarSyncRequest();
		forced.setForced(true);
		AtomicReference<List<UserCalendar>> calendars = new AtomicReference<>();
		schedule.getEventsService().syncCalendars(forced, calendars::set);
		waitFor(() -> calendars.get() != null);
	}

	@After
	public void stop() {
		serviceController.destroy();
		api.stop();
	}

	@Test
	public void assignedClassTimesShowOnTheirDaysAndLeaveAgain() throws Exception {
		AtomicReference<UserCalendar> term = new AtomicReference<>();
		// The term runs from a week before MONDAY to 90 days after it, so every day checked below
		// falls inside it.
		schedule.getCalendarSyncService().createCalendar(new CreateCalendarRequest(1, "Winter")
				.setStartMillis(MONDAY - 7 * 86400_000L).setEndMillis(MONDAY + 90 * 86400_000L).setCallback(term::set));
		waitFor(() -> term.get() != null);
		int termId = term.get().id;

		// Id 1 is the seeded course time, assigned to the new term as it is. The two entries with
		// id 0 are new lab times on days 2 and 4. The ninth constructor argument is the day of
		// week, as the later day_of_week check of 4 shows.
		SchoolCourseTime section = new SchoolCourseTime(1, termId, 7, 0, -1, -1, 32400, 36000, 1, null, 0, 0);
		List<SchoolCourseTime> added = new ArrayList<>(Arrays.asList(section,
				new SchoolCourseTime(0, termId, 7, 1, -1, -1, 50400, 54000, 2, "Lab", 0, 0),
				new SchoolCourseTime(0, termId, 7, 1, -1, -1, 50400, 54000, 4, "Lab", 0, 0)));
		SchoolCourse course = assign(added, new HashSet<Integer>());
		// All three times come back on the course: the seeded one plus the two the server created.
		assertEquals(3, course.time_info.size());
		assertEquals(List.of("MATH1"), titles(MONDAY));
		assertEquals(List.of("MATH1"), titles(MONDAY + 86400_000L));
		// Day 3 has no assigned time, so its schedule stays empty.
		assertEquals(List.of(), titles(MONDAY + 2 * 86400_000L));
		int tuesdayId = course.time_info.get(1).id;

		// Removing the seeded time and the created day-2 time has different effects. The seeded
		// time stays on the course with its calendar_id cleared, while the created one is gone,
		// leaving two entries.
		course = assign(new ArrayList<SchoolCourseTime>(), new HashSet<>(Arrays.asList(1, tuesdayId)));
		assertEquals(2, course.time_info.size());
		assertEquals(1, course.time_info.get(0).id);
		assertNull(course.time_info.get(0).calendar_id);
		assertEquals(4, course.time_info.get(1).day_of_week);
		assertEquals(List.of(), titles(MONDAY));
		// The remaining day-4 lab time still puts the class on Thursday.
		assertEquals(List.of("MATH1"), titles(MONDAY + 3 * 86400_000L));
	}

	@Test
	public void remindersTravelInSecondsAndNoneStaysNone() throws Exception {
		AtomicReference<UserEvent> created = new AtomicReference<>();
		// The reminder is given in milliseconds and reaches the server in seconds: 86400000 ms
		// becomes alert_time 86400. The event lands in calendar 3, the seeded calendar of user 5.
		schedule.getCalendarSync().queueRequest(new CreateEventRequest(13, "Essay", MONDAY, MONDAY)
				.setReminder(86400_000L).setCallback(created::set));
		waitFor(() -> created.get() != null);
		assertEquals(86400, created.get().alert_time);
		assertEquals(3, created.get().calendar_id);
		assertEquals(5, created.get().user_id);

		SetReminderRequest none = new SetReminderRequest(created.get().id);
		// -1 means no reminder. It must be stored as -1 both on the server and locally, not scaled
		// the way a millisecond amount is.
		none.setAlertValue(-1);
		AtomicReference<AbstractResource> answer = new AtomicReference<>();
		none.setResultCallback(answer::set);
		schedule.getCalendarSync().queueRequest(none);
		waitFor(() -> answer.get() != null);
		assertEquals(-1, caller.execute("GET", "user_event/" + created.get().id, null, null, UserEvent.class).resource.alert_time);
		// Index 0 is the created event, because it is the only local event.
		assertEquals(-1, schedule.getServiceData().getEvents().get(0).alert_time);
	}

	@Test
	public void subscribingBringsASchoolCalendarAndItsEventsIn() {
		AtomicReference<UserCalendar> before = new AtomicReference<>();
		// Calendar 20 is fetched first to confirm that the seed left it unsubscribed.
		schedule.getUserCalendarManager().requestUserCalendar(20, before::set);
		waitFor(() -> before.get() != null);
		assertFalse(before.get().is_subscribed);

		List<String> answers = new ArrayList<>();
		schedule.addListener(new ScheduleListener() {
			@Override
			public void onCalendarSubscribeResult(int calendarId, boolean success) {
				answers.add(calendarId + ":" + success);
			}
		});
		subscribe(true);
		assertEquals(List.of("20:true"), answers);
		// By the time the subscribe request answers, calendar 20 is no longer marked as being
		// synced.
		assertFalse(schedule.getCalendarSyncService().isCalendarBeingSynced(20));
		assertTrue(schedule.getUserCalendar(20).is_subscribed);
		// Subscribing also pulls the calendar's seeded event 40 into the local events.
		assertEquals("Welcome", schedule.getServiceData().getEvents().get(0).title);

		// Unsubscribing drops both the calendar and its events from local data.
		subscribe(false);
		assertNull(schedule.getUserCalendar(20));
		assertTrue(schedule.getServiceData().getEvents().isEmpty());
	}

	@Test
	public void campusEventGoesIntoTheScheduleAndOut() {
		Event event = new Event();
		event.id = 9;
		event.title = "Concert";
		// The campus event starts 72000 seconds (20 hours) after local midnight of MONDAY and
		// lasts 7200 seconds.
		event.start = MONDAY / 1000 + 72000;
		event.end = event.start + 7200;
		AtomicReference<UserEvent> added = new AtomicReference<>();
		// Adding the campus event to the schedule creates a user event of type 3 whose extra_id
		// points back at campus event 9.
		schedule.getCalendarSync().setEventInSchedule(event, true, added::set);
		waitFor(() -> added.get() != null);
		assertEquals(3, added.get().type);
		assertEquals(9, added.get().extra_id);
		assertEquals(List.of("Concert"), titles(MONDAY));
		AtomicReference<UserEvent> found = new AtomicReference<>();
		// There is no waitFor here: the lookup must call back before returning, or found would
		// still be null.
		schedule.getUserEventsManager().getUserEventForCampusEvent(9, found::set);
		assertEquals(added.get().id, found.get().id);

		List<String> removed = new ArrayList<>();
		// Removal answers with a null value, recorded as the string "null", and also deletes the
		// event on the server.
		schedule.getCalendarSync().setEventInSchedule(event, false, value -> removed.add(String.valueOf(value)));
		waitFor(() -> !removed.isEmpty());
		assertEquals(List.of("null"), removed);
		assertEquals(List.of(), titles(MONDAY));
		assertNull(caller.execute("GET", "user_event/" + added.get().id, null, null, UserEvent.class).resource);
	}

	@Test
	public void repeatingDaysBecomeWeeklySlots() {
		// The repeat runs until 30 days later with two day flags set. The slot times come from a
		// start at 22:00 on MONDAY and an end at 01:00 the next day.
		RepeatSettings repeat = new RepeatSettings(MONDAY + 30 * 86400_000L, true, false, true, false, false, false, false);
		List<RecurringTimeInformation> slots = repeat.toRecurringTimeInformation(MONDAY / 1000 + 22 * 3600, MONDAY / 1000 + 86400 + 3600);
		assertEquals(2, slots.size());
		assertEquals(1, slots.get(0).recurring_day_of_week);
		assertEquals(3, slots.get(1).recurring_day_of_week);
		// An end past midnight stays on the same slot as 25 * 3600 seconds rather than wrapping to
		// 3600, so the end still comes after the start.
		assertEquals(22 * 3600, slots.get(1).recurring_start_time);
		assertEquals(25 * 3600, slots.get(1).recurring_end_time);
	}

	/**
	 * Sends one AssignCalendarTimesRequest for course 7 and returns the updated course from the
	 * server's answer. Either set may be empty, as the second call in the first test shows.
	 */
	private SchoolCourse assign(List<SchoolCourseTime> added, HashSet<Integer> removed) {
		AssignCalendarTimesRequest request = new AssignCalendarTimesRequest(7);
		request.setAddedTimes(added);
		request.setRemovedTimeIds(removed);
		AtomicReference<AbstractResource> answer = new AtomicReference<>();
		request.setResultCallback(answer::set);
		schedule.getCalendarSyncService().assignTimes(request);
		waitFor(() -> answer.get() != null);
		return (SchoolCourse) answer.get();
	}

	/**
	 * Sets the subscription of calendar 20 and blocks until the request's result callback fires.
	 */
	private void subscribe(boolean subscribed) {
		UserCalendarUpdateRequest request = new UserCalendarUpdateRequest(20);
		request.setSubscribed(subscribed);
		AtomicReference<AbstractResource> answer = new AtomicReference<>();
		request.setResultCallback(answer::set);
		schedule.getCalendarSyncService().updateUserCalendar(request);
		waitFor(() -> answer.get() != null);
	}

	/**
	 * Titles of the schedule items for the given day, in the order getItems returns them.
	 */
	private List<String> titles(long day) {
		List<String> titles = new ArrayList<>();
		for (ScheduleItem item : schedule.getItems(ScheduleQuery.forDay(day))) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/**
	 * Polls every 10 ms for up to 10 seconds, idling the Robolectric main looper between polls. A
	 * timeout fails the test with "no answer". An interrupt becomes an AssertionError, because the
	 * helper declares no checked exception.
	 */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("no answer");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
