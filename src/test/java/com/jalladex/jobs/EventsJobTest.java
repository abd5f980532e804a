/*
 * Tests campus events end to end against seeded API rows. Helpers add events for one store and
 * press back; each test then starts the app signed in, walks the pages by tapping visible text or
 * view ids, and checks both the screen text and what the API stored. The list and details test
 * reads the stored user_event rows after each tap, so the screen and the saved schedule must
 * agree. The last test covers a notification whose event row does not exist.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.jalladex.JobTestBase;
import com.jalladex.view.campusevents.EventDetailsPage;
import com.jalladex.view.campusevents.EventsListPage;
import com.jalladex.view.campusevents.MyUpcomingEventsPage;
import com.jalladex.view.home.HomePage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Campus events: the list with its search (from the home page's Events tile), the details with
 * add to schedule, reminder and removal, and the user's upcoming events.
 */
public class EventsJobTest extends JobTestBase {

	/**
	 * Seeds an event of school 1 hosted by store 1, "Chess Club", lasting two hours: a start of
	 * 1893542400 gives an end of 1893549600, the same end the upcoming-events test stores for it.
	 */
	private void event(int id, String title, long start) throws Exception {
		add("event", new JSONObject().put("id", id).put("school_id", 1).put("store_id", 1).put("store_name", "Chess Club")
				.put("title", title).put("start", start).put("end", start + 7200));
	}

	private void back() throws Exception {
		// Idles after the back press so the popped page is gone before the next assertion reads
		// the top page.
		activity.onBackPressed();
		idle();
	}

	@Test
	public void eventsTileListsSearchesAndAddsAnEventWithAReminder() throws Exception {
		event(2, "Spring tournament", 1893542400L);
		event(3, "Blitz evening", 1893628800L);
		// This event belongs to school 2, so the list assertion below, which names only school 1
		// events, shows that it never appears.
		add("event", new JSONObject().put("id", 4).put("school_id", 2).put("title", "North campus fair").put("start", 1893542400L));
		start("student@example.edu");

		tap("Events");
		assertTrue(top() instanceof EventsListPage);
		// Each title must be followed by exactly one more line of any text, and the list starts
		// with a seeded event not added here; the assertion message is the full screen text, so a
		// mismatch shows what was drawn.
		assertTrue(shown(), shown().matches("Back\nEvents\nSearch\nOpen chess night\n[^\n]+\nSpring tournament\n[^\n]+\nBlitz evening\n[^\n]+"));
		tap(top().getView().findViewById(R.id.header_search_button));
		type("Search", "tournament");
		idle();
		assertFalse(shown().contains("Blitz evening"));
		assertTrue(shown().contains("Spring tournament"));

		tap("Spring tournament");
		assertTrue(top() instanceof EventDetailsPage);
		assertTrue(shown().contains("Spring tournament\nHosted by\nChess Club"));
		tap("Add to calendar");
		assertFalse(shown().contains("Add to calendar"));
		// The added row is looked up by user 1 and extra_id 2, the id of the tapped event.
		JSONObject added = new JSONArray(apiGet("/user_event?user_id=1&extra_id=2")).getJSONObject(0);
		assertEquals(3, added.getInt("type"));

		Spinner reminder = top().getView().findViewById(R.id.uib_reminder_spinner);
		assertEquals("None", reminder.getSelectedItem().toString());
		// Index 0 reads "None"; index 2 must read "15 minutes before" and be stored as 900
		// seconds, which is 15 times 60.
		reminder.setSelection(2);
		idle();
		assertEquals("15 minutes before", reminder.getSelectedItem().toString());
		assertEquals(900, new JSONArray(apiGet("/user_event?user_id=1&extra_id=2")).getJSONObject(0).getInt("alert_time"));
	}

	@Test
	public void upcomingEventsOpenAndRemoveAfterConfirming() throws Exception {
		event(2, "Spring tournament", 1893542400L);
		add("user_event", new JSONObject().put("id", 60).put("user_id", 1).put("type", 3).put("extra_id", 2).put("title", "Spring tournament")
				.put("start", 1893542400L).put("end", 1893549600L).put("alert_time", 3600));
		// This row starts long before the other one, and the list regex below expects only "Spring
		// tournament", so a past entry must not be listed.
		add("user_event", new JSONObject().put("id", 61).put("user_id", 1).put("type", 3).put("extra_id", 1).put("title", "Last year's fair")
				.put("start", 1600000000L).put("end", 1600007200L));
		add("campus_guide_tile", new JSONObject().put("id", 1).put("school_id", 1).put("name", "My events")
				.put("link", CampusGuideJobTest.link(21, "My events", 2, "app://upcoming_events")));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_campus));
		tap("My events");

		assertTrue(top() instanceof MyUpcomingEventsPage);
		assertTrue(shown(), shown().matches("Back\nMy events\nSpring tournament\n[^\n]+"));
		tap("Spring tournament");
		assertTrue(top() instanceof EventDetailsPage);
		// The stored alert_time of 3600 seconds must be shown as one hour.
		assertTrue(shown().contains("Reminder\n1 hour before"));

		tap(top().getView().findViewById(R.id.header_more_button));
		assertEquals("Remove this event from your schedule?\nNo\nYes", dialogShown());
		// Answering No must leave row 60 stored; only the second try, answered Yes, deletes it.
		tapInDialog("No");
		assertTrue(apiGet("/user_event?user_id=1").contains("\"id\":60"));
		tap(top().getView().findViewById(R.id.header_more_button));
		tapInDialog("Yes");
		assertTrue(shown().contains("Add to calendar"));
		assertFalse(apiGet("/user_event?user_id=1").contains("\"extra_id\":2"));

		back();
		assertTrue(top() instanceof MyUpcomingEventsPage);
		// Row 61 is still stored but lies in the past, so removing row 60 leaves the list empty.
		assertTrue(shown().contains("No upcoming events"));
		tap("Browse events");
		assertTrue(top() instanceof EventsListPage);
	}

	@Test
	public void removedEventClosesItsDetails() throws Exception {
		// Points at obj_id 77, which no seeded event has, so opening it must fail.
		add("user_notification", new JSONObject().put("id", 1).put("user_id", 1).put("is_read", false).put("notification_type", 402)
				.put("obj_id", 77).put("message", "Cancelled talk starts soon").put("content_updated_time_epoch", System.currentTimeMillis() / 1000L));
		start("student@example.edu");
		androidx.recyclerview.widget.RecyclerView home = top().getView().findViewById(R.id.page_home_main_listview);
		// Scrolls to the last row so that the notification row is laid out and can be tapped.
		home.scrollToPosition(home.getAdapter().getItemCount() - 1);
		idle();
		tap("Cancelled talk starts soon");
		// The page stack stays on the home page, and a toast gives the no-longer-available
		// message.
		assertTrue(top() instanceof HomePage);
		assertEquals(activity.getString(R.string.error_message_content_no_longer_available), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
