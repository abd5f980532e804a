/*
 * Covers the home-page due dates and the day schedule, driven through AcademicRecordsJobBase. The
 * due dates page lists only to-do types, upcoming ones in date order before past ones, and opens
 * an event's edit page on tap. With no due dates it shows the placeholder, and the add button
 * opens a new due date. The schedule page steps one day at a time with Next and Previous.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.view.myevents.DueDatesPage;
import com.jalladex.view.pages.schedule.SchedulePage;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.oohlala.uclasol.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Due dates from the home page (upcoming and past to-dos, an event that is no to-do left out), and
 * the user's schedule one day at a time. The home page's sections reach below the fold: a tall
 * screen shows them without scrolling.
 */
@Config(qualifiers = "h2000dp")
public class AcademicDueDatesTest extends AcademicRecordsJobBase {

	/**
	 * Seeds an event of user 1 with start equal to end, a description made of the title plus "
	 * notes", and now as its last edit time.
	 */
	private JSONObject event(int id, int type, String title, long start) throws Exception {
		return add("user_event", json("id", id, "user_id", 1, "type", type, "title", title, "description", title + " notes",
				"start", start, "end", start, "extra_id", 1, "last_edit_time", now));
	}

	@Test
	public void dueDatesListUpcomingAndPastToDos() throws Exception {
		// Types 13 and 8 are listed as due dates and type 0 is not. Essay draft and Reading notes
		// are upcoming, while Lab report is two days past.
		event(40, 13, "Essay draft", now + 2 * 86400);
		event(41, 8, "Lab report", now - 2 * 86400);
		event(42, 13, "Reading notes", now + 5 * 86400);
		event(43, 0, "Movie night", now + 86400);
		start("student@example.edu");
		assertTrue(shown(), shown().contains("Essay draft"));
		// The second View all on the home page opens the due dates; the first, used in the
		// schedule test, opens the schedule.
		tapNth("View all", 1);

		assertTrue(top() instanceof DueDatesPage);
		String page = shown();
		// Checks order by text position: the Upcoming heading, then the nearer Essay draft, then
		// Reading notes, then the Past heading and Lab report.
		assertTrue(page, page.indexOf("Upcoming") < page.indexOf("Essay draft") && page.indexOf("Essay draft") < page.indexOf("Reading notes")
				&& page.indexOf("Reading notes") < page.indexOf("Past") && page.indexOf("Past") < page.indexOf("Lab report"));
		assertTrue(page, page.contains("Assignment") && page.contains("Due date") && page.contains("Essay draft notes"));
		assertFalse(page, page.contains("Movie night"));

		tap("Lab report");
		assertTrue(top() instanceof UserEventEditSubPage);
		assertTrue(shown(), shown().contains("Lab report"));
	}

	@Test
	public void emptyDueDatesShowTheHintAndAddCreatesADueDate() throws Exception {
		start("student@example.edu");
		tapNth("View all", 1);
		// The placeholder text is read from the app's string resource, so the check follows
		// whatever wording the resource holds.
		assertTrue(shown(), shown().contains(activity.getString(R.string.due_dates_empty_placeholder_text)));
		tapId(R.id.header_add_button);
		assertTrue(top() instanceof UserEventEditSubPage);
		assertTrue(shown(), shown().contains(activity.getString(R.string.new_due_date)));
	}

	@Test
	public void scheduleShowsTheDayAndMovesByDays() throws Exception {
		// Start of today in seconds. The event sits at 15:00 tomorrow, so the day the schedule
		// opens on must not show it.
		long today = com.jalladex.utils.StringUtils.getStartOfDay(System.currentTimeMillis()) / 1000L;
		event(50, 0, "Study group", today + 86400 + 15 * 3600);
		start("student@example.edu");
		tapNth("View all", 0);

		assertTrue(top() instanceof SchedulePage);
		assertFalse(shown(), shown().contains("Study group"));
		tap("Next");
		assertTrue(shown(), shown().contains("Study group"));
		// The page also shows tomorrow's date as formatted by RETimeFormatter.
		assertTrue(shown(), shown().contains(com.jalladex.utils.RETimeFormatter.dateToString(activity, (today + 86400) * 1000L, true)));
		tap("Previous");
		// Two steps back from tomorrow land on yesterday, where the event is absent again.
		tap("Previous");
		assertFalse(shown(), shown().contains("Study group"));
	}
}
