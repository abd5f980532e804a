/*
 * Exercises two methods of LocalCalendarSync. buildEventsByCalendar splits schedule data into one
 * event list per device calendar, keyed by a fixed name or by a calendar id. toIcalDate formats
 * the UNTIL day of a recurrence rule. The fixture has a plain own calendar, a subscribed semester
 * with bounds and an unsubscribed semester, so one event or course time hits each routing rule.
 */
package com.jalladex.controller.service.calendarsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.ui.device.calendar.CalendarEvent;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalCalendarSyncTest {

	/**
	 * Each event is one hour long, since end minus start is 3600 seconds. Only id, type and
	 * calendar differ between events, so those alone decide the list an event lands in.
	 */
	private static UserEvent event(int id, int type, int calendarId) {
		UserEvent e = new UserEvent();
		e.id = id;
		e.type = type;
		e.calendar_id = calendarId;
		e.start = 1_700_000_000L;
		e.end = 1_700_003_600L;
		return e;
	}

	@Test
	public void eventsAndCourseTimesGoToTheirDeviceCalendars() {
		UserCalendar own = new UserCalendar(1, 0, -1, -1, "Mine", null, null);
		own.is_subscribed = true;
		UserCalendar semester = new UserCalendar(2, UserCalendar.TYPE_USER_SEMESTER, 1_690_000_000L, 1_710_000_000L, "Fall", null, null);
		semester.is_subscribed = true;
		// This calendar is left unsubscribed, so neither course time 2 nor a key "3" should reach
		// the output.
		UserCalendar hidden = new UserCalendar(3, UserCalendar.TYPE_USER_SEMESTER, -1, -1, "Hidden", null, null);
		SchoolCourse course = new SchoolCourse(9, "Algebra", "MATH1", "");
		SchoolCourseTime inSemester = new SchoolCourseTime();
		inSemester.id = 1;
		inSemester.calendar_id = 2;
		inSemester.day_of_week = 1;
		inSemester.start_time = 32400;
		inSemester.end_time = 37800;
		SchoolCourseTime inHidden = new SchoolCourseTime();
		inHidden.id = 2;
		inHidden.calendar_id = 3;
		course.time_info = Arrays.asList(inSemester, inHidden);
		// Routing, traced: 10 is a to-do in the own calendar and goes to MY_TODOS. 12 is an exam
		// and goes to MY_EXAMS even though it sits in semester 2. 13 has calendar 0 and goes to
		// MY_EVENTS. 11 and 14 stay under key "2", followed by the course time.
		ServiceData data = new ServiceData(Arrays.asList(own, semester, hidden),
				Arrays.asList(event(10, UserEvent.UserEventType.TODO, 1), event(11, UserEvent.UserEventType.TODO, 2),
						event(12, UserEvent.UserEventType.EXAM, 2), event(13, 0, 0), event(14, 0, 2)),
				Collections.singletonList(course));

		Map<String, List<CalendarEvent>> byCalendar = LocalCalendarSync.buildEventsByCalendar(RuntimeEnvironment.getApplication(), data);

		assertEquals(List.of("UserEvent-10"), uids(byCalendar.get("MY_TODOS")));
		assertEquals(List.of("UserEvent-12"), uids(byCalendar.get("MY_EXAMS")));
		assertEquals(List.of("UserEvent-13"), uids(byCalendar.get("MY_EVENTS")));
		// the to-do of a semester stays with the semester's events, after them the course time
		assertEquals(List.of("UserEvent-11", "UserEvent-14", "CourseTime-9/1"), uids(byCalendar.get("2")));
		assertFalse(byCalendar.containsKey("3"));
		CalendarEvent courseTime = byCalendar.get("2").get(2);
		// The duration is end_time minus start_time in seconds: 37800 - 32400 = 5400, written as
		// P5400S.
		assertEquals("P5400S", courseTime.duration);
		assertTrue(courseTime.rule.startsWith("FREQ=WEEKLY;UNTIL="));
		// Day of week 1 gives BYDAY=MO, and the rule sets Sunday as the week start.
		assertTrue(courseTime.rule.endsWith(";WKST=SU;BYDAY=MO"));
	}

	@Test
	public void untilDateIsTheFollowingDayAcrossMonthAndYearEnds() {
		// GregorianCalendar months are zero-based, so 0 is January and 11 is December. The UNTIL
		// date is the day after the given instant, so the last day of a month rolls to the first
		// of the next month, and the last day of a year rolls into the next year.
		assertEquals("20240201", LocalCalendarSync.toIcalDate(new GregorianCalendar(2024, 0, 31, 12, 0).getTimeInMillis()));
		assertEquals("20250101", LocalCalendarSync.toIcalDate(new GregorianCalendar(2024, 11, 31, 12, 0).getTimeInMillis()));
	}

	/**
	 * Keeps the list order of the uids, so the assertions also check the order of events within
	 * each calendar.
	 */
	private static List<String> uids(List<CalendarEvent> events) {
		String[] result = new String[events.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = events.get(i).uid;
		}
		return Arrays.asList(result);
	}
}
