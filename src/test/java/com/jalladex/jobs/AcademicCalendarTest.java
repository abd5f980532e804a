/*
 * A UI journey through a school calendar, built on the seeding and tapping helpers of
 * AcademicJobBase. Two school calendars with events are seeded; the student opens one from the
 * Academic calendars tile, subscribes, recolours it on its settings page and unsubscribes. Each
 * change is checked against the server's stored copy. A second test opens a calendar link whose id
 * was never seeded.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jalladex.view.calendar.subpage.CalendarEventsListPage;
import com.jalladex.view.calendar.subpage.CalendarSettingsPage;
import com.oohlala.uclasol.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A school calendar opened from the academic calendars: its events, subscribing, then its
 * settings (colour, unsubscribe).
 */
public class AcademicCalendarTest extends AcademicJobBase {

	/**
	 * Seeds an unsubscribed calendar of school 1 with no owner (user_id 0) and no active range (-1
	 * for both bounds).
	 */
	private void schoolCalendar(int id, String name) throws Exception {
		add("user_calendar", json("id", id, "user_id", 0, "school_id", 1, "type", 5, "name", name, "is_subscribed", false,
				"active_from", -1, "active_until", -1));
	}

	/**
	 * Seeds a one-hour event in the given calendar.
	 */
	private void event(int id, int calendarId, String title, long start) throws Exception {
		add("user_event", json("id", id, "user_id", 0, "calendar_id", calendarId, "type", 0, "title", title, "start", start, "end", start + 3600));
	}

	@Test
	public void subscribesToASchoolCalendarThenChangesItsColourAndUnsubscribes() throws Exception {
		tile("Academic calendars", "academic_calendars_list");
		schoolCalendar(30, "Exam periods");
		schoolCalendar(31, "Holidays");
		event(40, 30, "Fall exams begin", 1891000000L);
		event(41, 30, "Winter exams begin", 1903000000L);
		event(42, 31, "Spring break", 1900000000L);
		start("student@example.edu");
		tap("Academic calendars");
		// The whole screen text is passed as the assertion message, so a failure shows what was on
		// screen.
		assertTrue(shown(), shown().contains("Exam periods") && shown().contains("Holidays"));
		tap("Exam periods");

		assertTrue(top() instanceof CalendarEventsListPage);
		String page = shown();
		assertTrue(page, page.contains("Exam periods") && page.contains("Fall exams begin") && page.contains("Winter exams begin"));
		// Spring break belongs to calendar 31, so it must not appear in calendar 30's list.
		assertFalse(page, page.contains("Spring break"));
		tap("Subscribe");
		assertTrue(((JSONObject) stored("user_calendar/30")).getBoolean("is_subscribed"));
		// Once the calendar is subscribed, the Subscribe button leaves the page.
		assertFalse(shown(), shown().contains("Subscribe"));

		tapId(R.id.header_settings_button);
		assertTrue(top() instanceof CalendarSettingsPage);
		// The first child of the colour selection view holds the swatches, and the last swatch is
		// the one tapped.
		ViewGroup colours = (ViewGroup) ((ViewGroup) top().getView().findViewById(R.id.subpage_calendar_details_color_selection_view)).getChildAt(0);
		tap(colours.getChildAt(colours.getChildCount() - 1));
		tap("Save");
		int[] palette = activity.getResources().getIntArray(R.array.uib_selectable_colors);
		int chosen = palette[palette.length - 1];
		// The server keeps the colour as "#" plus six upper-case hex digits of the RGB part. The
		// mask drops alpha, so a palette value of 0xFF3366CC is stored as #3366CC.
		assertEquals(String.format("#%06X", chosen & 0xFFFFFF), ((JSONObject) stored("user_calendar/30")).getString("color"));

		tapId(R.id.header_settings_button);
		tap("Unsubscribe");
		assertFalse(((JSONObject) stored("user_calendar/30")).getBoolean("is_subscribed"));
		// After unsubscribing, the app returns to the events list, which offers Subscribe again.
		assertTrue(top() instanceof CalendarEventsListPage);
		assertTrue(shown(), shown().contains("Subscribe"));
	}

	@Test
	public void aCalendarLinkToACalendarNoLongerThereSaysSo() throws Exception {
		// Calendar 99 is never seeded, so following the link finds nothing.
		tile("Exam calendar", "subscribable_calendar").put("link_params", json("id", 99));
		start("student@example.edu");
		tap("Exam calendar");
		assertTrue(shown(), shown().contains("This content is no longer available."));
	}
}
