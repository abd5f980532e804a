/*
 * Tests the user's own calendar events end to end through the UI and the stored server data. Each
 * test seeds events or calendars with add, opens My calendar or the home page, drives the edit
 * page with taps and typing, then reads the saved row back with stored and checks its fields. All
 * times are epoch seconds built from the tomorrow field, so seeded events land on the following
 * day whatever day the test runs. The tests cover a new repeating event, a due date linked to a
 * course, editing and deleting, and a school calendar's event whose only editable field is its
 * reminder.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.jalladex.utils.StringUtils;
import com.jalladex.view.pages.schedule.SchedulePage;
import com.jalladex.view.semester.edit.RecurringTimePage;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The user's own events from My calendar: a new repeating event with notes and a reminder, and an
 * event opened from the schedule, changed, then deleted.
 */
public class AcademicUserEventTest extends AcademicJobBase {

	/**
	 * Start of tomorrow in epoch seconds: the start of today in milliseconds is divided by 1000,
	 * then one day of 86400 s is added. For example, a start of day of 1700000000000 ms gives
	 * 1700000000 + 86400 = 1700086400.
	 */
	private final long tomorrow = StringUtils.getStartOfDay(System.currentTimeMillis()) / 1000L + 86400;

	/**
	 * Every test that uses the schedule reaches it this way: sign in as the student, open the
	 * profile tab, then tap My calendar.
	 */
	private void openMyCalendar() throws Exception {
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My calendar");
		assertTrue(top() instanceof SchedulePage);
	}

	/**
	 * Selects the reminder spinner's entry whose text equals the argument. If no entry matches,
	 * the current selection stays as it is and the later assertions catch it.
	 */
	private void pickReminder(String text) throws Exception {
		Spinner spinner = top().getView().findViewById(R.id.subpage_user_event_reminder_spinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				spinner.setSelection(i);
			}
		}
		// Lets the main looper run the spinner's selection callback before the next tap reads the
		// chosen reminder.
		idle();
	}

	@Test
	public void createsARepeatingEventWithNotesAndAReminder() throws Exception {
		openMyCalendar();
		tapId(R.id.header_add_button);
		assertTrue(top() instanceof UserEventEditSubPage);
		assertTrue(shown(), shown().contains("New event"));
		// Saving with an empty title must be refused with an error dialog, and that dialog has to
		// be dismissed before the form can be used again.
		tap("Save");
		assertTrue(dialogShown(), dialogShown().contains("The title cannot be empty."));
		tapInDialog("OK");

		type(R.id.subpage_user_event_title_edittext, "Study group");
		// The description is edited in a dialog opened from its row, not typed into the page.
		tapId(R.id.subpage_user_event_description_container);
		typeInDialogField("Bring the problem sets");
		tapInDialog("OK");
		tap("Does not repeat");
		assertTrue(top() instanceof RecurringTimePage);
		tap("Monday");
		tap("Wednesday");
		// This Save closes the repeat page and returns to the event page; the second Save below
		// stores the event.
		tap("Save");
		assertTrue(shown(), shown().contains("Repeats every") && shown().contains("Bring the problem sets"));
		pickReminder("1 day before");
		tap("Save");

		// The title query is URL-encoded, so the space becomes %20, and it must match exactly one
		// new row.
		JSONArray events = (JSONArray) stored("user_event?title=Study%20group");
		assertEquals(1, events.length());
		JSONObject event = events.getJSONObject(0);
		assertEquals(1, event.getInt("user_id"));
		assertEquals("Bring the problem sets", event.getString("description"));
		// "1 day before" is stored as 86400 seconds.
		assertEquals(86400, event.getLong("alert_time"));
		JSONArray days = event.getJSONArray("recurring_time_info");
		assertEquals(2, days.length());
		// The days are stored in the order Monday then Wednesday, as the numbers 1 and 3.
		assertEquals(1, days.getJSONObject(0).getInt("recurring_day_of_week"));
		assertEquals(3, days.getJSONObject(1).getInt("recurring_day_of_week"));
		assertTrue(top() instanceof SchedulePage);
	}

	/** A new event two months ahead keeps its repetition on the offered repeat end. */
	@Test
	public void aNewEventTwoMonthsAheadRepeats() throws Exception {
		openMyCalendar();
		tapId(R.id.header_add_button);
		type(R.id.subpage_user_event_title_edittext, "Exchange term");
		// A date two months from now. Calendar.MONTH is zero-based like DatePickerDialog's month,
		// so it is passed on unchanged.
		java.util.GregorianCalendar day = new java.util.GregorianCalendar();
		day.add(java.util.Calendar.MONTH, 2);
		tapId(R.id.component_date_selector_start_day_button);
		((android.app.DatePickerDialog) shownDialog()).updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
		tapInDialog("OK");
		tap("Does not repeat");
		tap("Monday");
		tap("Save");
		// The first Save leaves the repeat page and the second stores the event.
		tap("Save");
		JSONObject event = ((JSONArray) stored("user_event?title=Exchange%20term")).getJSONObject(0);
		// The single chosen day, Monday, must survive saving even when the start date lies two
		// months ahead.
		assertEquals(1, event.getJSONArray("recurring_time_info").length());
	}

	@Test
	public void opensAnEventFromTheScheduleChangesThenDeletesIt() throws Exception {
		// Tomorrow 15:00 to 17:00 in seconds, with a 3600 s alert that the page must show as "1
		// hour before". The second event has no description and no alert.
		add("user_event", json("id", 60, "user_id", 1, "calendar_id", 0, "type", 0, "title", "Career fair", "description", "Hall A",
				"start", tomorrow + 15 * 3600, "end", tomorrow + 17 * 3600, "alert_time", 3600));
		add("user_event", json("id", 61, "user_id", 1, "calendar_id", 0, "type", 0, "title", "Film club",
				"start", tomorrow + 19 * 3600, "end", tomorrow + 21 * 3600));
		openMyCalendar();
		// Both events are tomorrow, and the test taps Next before it expects them on screen.
		tap("Next");
		assertTrue(shown(), shown().contains("Career fair") && shown().contains("Film club"));
		tap("Career fair");

		assertTrue(top() instanceof UserEventEditSubPage);
		assertTrue(shown(), shown().contains("Edit event") && shown().contains("Hall A") && shown().contains("1 hour before"));
		type(R.id.subpage_user_event_title_edittext, "Career fair, day 1");
		tap("Save");
		assertEquals("Career fair, day 1", ((JSONObject) stored("user_event/60")).getString("title"));
		// Changing only the title must leave the stored start untouched.
		assertEquals(tomorrow + 15 * 3600, ((JSONObject) stored("user_event/60")).getLong("start"));

		assertTrue(top() instanceof SchedulePage);
		tap("Career fair, day 1");
		tap("Delete");
		tapInDialog("Delete");
		// After the delete is confirmed, the row is gone, so stored returns null.
		assertEquals(null, stored("user_event/60"));
		assertTrue(top() instanceof SchedulePage);
		assertFalse(shown(), shown().contains("Career fair"));
		assertTrue(shown(), shown().contains("Film club"));
	}

	/** A repeating event whose last day falls early in a later month keeps its start when it is opened and saved. */
	@Test
	public void aRepeatingEventKeepsItsStartWhenEdited() throws Exception {
		// Start: tomorrow's date moved back one month to day 25, at 10:00. If tomorrow is in
		// March, the start is 25 February at 10:00.
		java.util.GregorianCalendar day = new java.util.GregorianCalendar();
		day.setTimeInMillis(tomorrow * 1000L);
		day.add(java.util.Calendar.MONTH, -1);
		day.set(java.util.Calendar.DAY_OF_MONTH, 25);
		long start = day.getTimeInMillis() / 1000L + 10 * 3600;
		// End: two months on from that date, on day 3 at 11:00. In the March example that is 3
		// April, a day early in a month after tomorrow's.
		day.add(java.util.Calendar.MONTH, 2);
		day.set(java.util.Calendar.DAY_OF_MONTH, 3);
		JSONArray days = new JSONArray();
		// The event repeats on all seven weekdays, so it shows tomorrow whatever weekday that is.
		for (int d = 0; d < 7; d++) {
			days.put(json("recurring_day_of_week", d, "recurring_start_time", 10 * 3600, "recurring_end_time", 11 * 3600));
		}
		add("user_event", json("id", 63, "user_id", 1, "calendar_id", 0, "type", 0, "title", "Tutoring", "is_recurring", true,
				"start", start, "end", day.getTimeInMillis() / 1000L + 11 * 3600, "recurring_time_info", days));
		openMyCalendar();
		tap("Next");
		tap("Tutoring");
		type(R.id.subpage_user_event_title_edittext, "Tutoring, room 4");
		tap("Save");
		JSONObject event = (JSONObject) stored("user_event/63");
		assertEquals("Tutoring, room 4", event.getString("title"));
		// Opening and saving the event must keep the original 25th start and not move it to a
		// displayed occurrence.
		assertEquals(start, event.getLong("start"));
	}

	/** The home page's sections reach below the fold: a tall screen shows them. */
	@Test
	@Config(qualifiers = "h2000dp")
	public void addsADueDateLinkedToACourse() throws Exception {
		// Makes user 1 a member of MATH 201, so the course picker offers it.
		course(10, "MATH 201", "Linear Algebra").put("user_id", new JSONArray().put(1));
		start("student@example.edu");
		// The home page's last "Add" opens a new due date. The tall h2000dp screen keeps that
		// section inside the view.
		tapLast("Add");
		assertTrue(top() instanceof UserEventEditSubPage);
		assertTrue(shown(), shown().contains("New due date"));
		type(R.id.subpage_user_event_title_edittext, "Problem set 3");
		tap("Link to a course");
		assertTrue(shown(), shown().contains("BIO 101") && shown().contains("MATH 201") && shown().contains("None"));
		tapRow("MATH 201");
		assertTrue(shown(), shown().contains("MATH 201"));
		tap("Save");

		JSONObject event = ((JSONArray) stored("user_event?title=Problem%20set%203")).getJSONObject(0);
		// A due date linked to a course is stored with type 13, the course id 10 in extra_id, and
		// equal start and end.
		assertEquals(13, event.getInt("type"));
		assertEquals(10, event.getInt("extra_id"));
		assertEquals(event.getLong("start"), event.getLong("end"));
	}

	/** An event of a school calendar (no owner) keeps its fields: only its reminder is sent. */
	@Test
	public void aSchoolCalendarsEventOnlyTakesAReminder() throws Exception {
		// A calendar with user_id 0 belongs to the school. Its active_from and active_until of -1
		// are given to both bounds.
		add("user_calendar", json("id", 30, "user_id", 0, "school_id", 1, "type", 5, "name", "Exam periods", "is_subscribed", true,
				"active_from", -1, "active_until", -1));
		add("user_event", json("id", 62, "user_id", 0, "calendar_id", 30, "type", 0, "title", "Exams begin",
				"start", tomorrow + 9 * 3600, "end", tomorrow + 10 * 3600));
		openMyCalendar();
		tap("Next");
		tap("Exams begin");
		// Without an owner the event offers no Delete button and its title field is disabled.
		assertFalse(shown(), shown().contains("Delete"));
		assertFalse(top().getView().findViewById(R.id.subpage_user_event_title_edittext).isEnabled());
		pickReminder("2 days before");
		tap("Save");
		JSONObject event = (JSONObject) stored("user_event/62");
		// "2 days before" is 172800 seconds. The title and start must come back exactly as seeded.
		assertEquals(172800, event.getLong("alert_time"));
		assertEquals("Exams begin", event.getString("title"));
		assertEquals(tomorrow + 9 * 3600, event.getLong("start"));
	}
}
