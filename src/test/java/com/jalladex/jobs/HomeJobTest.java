/*
 * Tests the signed-in home page. Helpers seed due dates and notifications for user 1 relative to a
 * clock read once, start the app, and read the whole recycler list by scrolling through it. One
 * test checks which sections and rows appear and saves a favorite; the others check the favorites
 * limit, that each kind of row opens its page, and that a null featured-tile list still draws the
 * page. Favorite changes are checked both on screen and through the user_favorite API.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.JobTestBase;
import com.jalladex.view.campusevents.EventDetailsPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.pages.home.favorites.FavoritesEditPage;
import com.jalladex.view.pages.schedule.events.courses.detail.ExamTimesPage;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.oohlala.uclasol.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The home page of a signed-in student: header, featured tiles, favorites and their edit page,
 * today's schedule, due dates of the week, current courses and unread notifications.
 */
public class HomeJobTest extends JobTestBase {

	/**
	 * Read once when the class loads, so every test measures due dates and notifications from the
	 * same second.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000L;

	private void dueDate(int id, String title, long start) throws Exception {
		// Start and end are equal, making a single point in time; the type 13 row is what the
		// due-dates section is expected to list.
		add("user_event", new JSONObject().put("id", id).put("user_id", 1).put("calendar_id", 1).put("type", 13)
				.put("title", title).put("start", start).put("end", start));
	}

	private void notification(int id, int type, boolean read, String message, long time) throws Exception {
		add("user_notification", new JSONObject().put("id", id).put("user_id", 1).put("is_read", read)
				.put("notification_type", type).put("obj_id", 1).put("message", message).put("content_updated_time_epoch", time));
	}

	/** The texts of the whole home list, scrolled through from the top as a person would. */
	private List<String> homeTexts() throws Exception {
		RecyclerView list = top().getView().findViewById(R.id.page_home_main_listview);
		// Starts at the top every time, since an earlier tap or scroll may have left the list
		// elsewhere.
		list.scrollToPosition(0);
		idle();
		List<String> texts = new ArrayList<>();
		// Scrolls half a screen at a time and stops once a scroll leaves the shown text unchanged,
		// which marks the end of the list. A half step overlaps the previous view, so texts can
		// hold the same line twice, and callers only test contains.
		for (String seen = null; !shown().equals(seen); ) {
			seen = shown();
			texts.addAll(java.util.Arrays.asList(seen.split("\n")));
			list.scrollBy(0, list.getHeight() / 2);
			idle();
		}
		return texts;
	}

	private void back() throws Exception {
		activity.onBackPressed();
		idle();
	}

	@Test
	public void homeShowsEachSectionOfTheStudentAndEditsFavorites() throws Exception {
		// Today at 12:00, keeping the current seconds; the study group runs for one hour from
		// there, so it falls inside today's schedule.
		GregorianCalendar noon = new GregorianCalendar();
		noon.set(GregorianCalendar.HOUR_OF_DAY, 12);
		noon.set(GregorianCalendar.MINUTE, 0);
		add("user_event", new JSONObject().put("id", 40).put("user_id", 1).put("calendar_id", 1).put("type", 1)
				.put("title", "Study group").put("start", noon.getTimeInMillis() / 1000L).put("end", noon.getTimeInMillis() / 1000L + 3600));
		dueDate(50, "Lab report", NOW + 2 * 86400);
		dueDate(51, "Essay draft", NOW + 3 * 86400);
		// Ten days out, against two and three days for the others; only those first two are
		// expected.
		dueDate(52, "Thesis chapter", NOW + 10 * 86400);
		notification(1, 402, false, "Open chess night starts soon", NOW - 3600);
		// The message holds a newline, so its two lines are expected as separate rows, the first
		// with the "EMERGENCY: " prefix.
		notification(2, 301, false, "Fire drill\nLeave the science hall", NOW - 600);
		notification(3, 402, true, "Old news", NOW - 7200);
		start("student@example.edu");

		assertTrue(top() instanceof HomePage);
		List<String> texts = homeTexts();
		for (String expected : new String[] {"Main Campus", "Search", "Events", "Clubs", "Favorites", "Edit", "Library",
				"Today's schedule", "Study group", "Due dates", "Lab report", "Essay draft", "My courses", "Introduction to Biology",
				"Unread notifications", "Open chess night starts soon", "EMERGENCY: Fire drill", "Leave the science hall"}) {
			assertTrue(expected + " missing in " + texts, texts.contains(expected));
		}
		// due dates past the week and read notifications stay off; no text of another page's resource
		for (String unexpected : new String[] {"Thesis chapter", "Old news", "Executives", "Submit", "Yes", "This file cannot be opened."}) {
			assertFalse(unexpected + " shown in " + texts, texts.contains(unexpected));
		}

		// Returns to the top so the Edit row is on screen for the tap.
		list(0);
		tap("Edit");
		assertTrue(top() instanceof FavoritesEditPage);
		tap("Services");
		tap("Save");
		assertTrue(top() instanceof HomePage);
		assertTrue(homeTexts().contains("Services"));
		// Also checked on the server, so the save is stored and not only drawn.
		assertTrue(apiGet("/user_favorite?user_id=1").contains("\"name\":\"Services\""));
	}

	@Test
	public void favoritesStopAtTheConfiguredMaximum() throws Exception {
		// Picking Services is refused at a maximum of 1, so the seeded favorites already reach
		// that limit, and Save then stores nothing new.
		seed.getJSONArray("app_configuration").getJSONObject(0).put("max_num_user_favorites", 1);
		start("student@example.edu");
		tap("Edit");
		tap("Services");
		assertEquals("You have picked the most favorites allowed.", ShadowToast.getTextOfLatestToast());
		tap("Save");
		assertFalse(apiGet("/user_favorite?user_id=1").contains("Services"));
	}

	@Test
	public void homeRowsOpenTheirPages() throws Exception {
		dueDate(50, "Lab report", NOW + 2 * 86400);
		notification(1, 402, false, "Open chess night starts soon", NOW - 3600);
		start("student@example.edu");

		// Each tap is preceded by a full pass through the list, so the target row has been laid
		// out; back then returns to home with the list scrolled.
		homeTexts();
		tap("Lab report");
		assertTrue(top() instanceof UserEventEditSubPage);
		assertTrue(shown().contains("Lab report"));
		back();
		homeTexts();
		tap("Introduction to Biology");
		assertTrue(top() instanceof ExamTimesPage);
		back();
		homeTexts();
		tap("Open chess night starts soon");
		assertTrue(top() instanceof EventDetailsPage);
		assertTrue(shown().contains("Open chess night"));
		back();
		list(0);
		tap("Library");
		// Library opens no page but an external browser intent, which is read from the shadow's
		// started activities.
		android.content.Intent browser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("https://library.example.edu/", browser.getDataString());
		tap("Search");
		assertTrue(top() instanceof com.jalladex.view.page.campusguide.SearchResultPage);
		back();
		assertTrue(top() instanceof HomePage);
		assertTrue(shown().contains("Search"));
	}

	private void list(int position) throws Exception {
		((RecyclerView) top().getView().findViewById(R.id.page_home_main_listview)).scrollToPosition(position);
		idle();
	}

	@Test
	public void homeShowsWhenTheServerSendsNoFeaturedTiles() throws Exception {
		// This is a JSON null rather than an absent key, so the app must treat featured_tiles as
		// empty and still build the rest of the page.
		seed.getJSONArray("app_configuration").getJSONObject(0).put("featured_tiles", JSONObject.NULL);
		start("student@example.edu");
		assertTrue(top() instanceof HomePage);
		List<String> texts = homeTexts();
		assertTrue(texts.toString(), texts.contains("Favorites"));
	}
}
