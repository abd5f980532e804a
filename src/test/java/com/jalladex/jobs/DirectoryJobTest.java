/*
 * Exercises the campus directory pages end to end on Robolectric: each test adds records to the
 * server data with add, signs in, opens a page through a tile or a deep link, and checks the text
 * that shown() gathers from the screen. Lists, searches, member paging and group posts are driven
 * by taps, typing, scrolling and a pull gesture, and some tests read the server's stored rows or a
 * list's adapter directly.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ViewHolder;
import com.jalladex.view.directory.AdvisorsPage;
import com.jalladex.view.directory.CampusServicePage;
import com.jalladex.view.directory.CampusServicesPage;
import com.jalladex.view.directory.GroupMembersPage;
import com.jalladex.view.directory.StoreListPage;
import com.jalladex.view.store.info.StorePage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The campus directory: the clubs list and its search, a club's page and members, the campus
 * services and their search, and the advisors of the user's calendars.
 */
public class DirectoryJobTest extends CampusTileJobBase {

	@Test
	public void clubsTileListsClubsSearchesAndOpensOne() throws Exception {
		// The club is added beside the starting data, which the checks below expect to hold the
		// chess club and a bookstore that is not a club.
		add("store", json("id", 3, "school_id", 1, "name", "Debate Society", "description", "Tuesday debates.", "category_id", 0));
		start("student@example.edu");

		open("Clubs", "store_list", null);
		assertTrue(top() instanceof StoreListPage);
		String shown = shown();
		assertTrue(shown, shown.contains("Chess Club") && shown.contains("Debate Society"));
		assertFalse("a store that is no club: " + shown, shown.contains("Campus Bookstore"));

		tapId(R.id.header_search_button);
		type(R.id.component_search_bar_search_edittext, "juggling");
		// A query that matches no name gives the empty-results row rather than a blank list.
		assertTrue(shown(), shown().contains("No results"));
		// The lower-case query still finds the club, so matching ignores case.
		type(R.id.component_search_bar_search_edittext, "debate");
		assertTrue(shown(), shown().contains("Debate Society"));
		assertFalse(shown(), shown().contains("Chess Club"));

		// Clearing the query brings the full list back, so the chess club is on screen to be
		// tapped.
		type(R.id.component_search_bar_search_edittext, "");
		tap("Chess Club");
		assertTrue(top() instanceof StorePage);
		shown = shown();
		assertTrue(shown, shown.contains("Club details") && shown.contains("Chess Club") && shown.contains("Events"));
	}

	@Test
	public void clubMembersShowLeadersThenMembers() throws Exception {
		// Three users carry group 5 in group_ids; member_type 2 marks the one listed as a leader
		// with a position, 1 the plain members.
		add("social_group", json("id", 5, "related_obj_id", 1, "group_type", 1, "name", "Chess Club", "is_member", true, "member_count", 3));
		add("user", json("id", 12, "school_id", 1, "firstname", "Ana", "lastname", "Cruz", "username", "Ana Cruz", "group_ids", new JSONArray().put(5), "member_type", 1));
		add("user", json("id", 13, "school_id", 1, "firstname", "Bo", "lastname", "Li", "username", "Bo Li", "group_ids", new JSONArray().put(5), "member_type", 1));
		// the leader is stored last: the list still starts with the leaders
		add("user", json("id", 11, "school_id", 1, "firstname", "Lee", "lastname", "Park", "username", "Lee Park", "group_ids", new JSONArray().put(5), "member_type", 2, "member_position", "President"));
		start("student@example.edu");
		open("Clubs", "store_list", null);
		tap("Chess Club");

		tap("Members");
		assertTrue(top() instanceof GroupMembersPage);
		String shown = shown();
		assertTrue(shown, shown.contains("Executives") && shown.contains("President") && shown.contains("Ana Cruz") && shown.contains("Bo Li"));
		// Leaders come after the Executives header and before every plain member, whatever order
		// the server stored them in.
		assertTrue(shown, shown.indexOf("Lee Park") < shown.indexOf("Ana Cruz"));
		assertTrue(shown, shown.indexOf("Executives") < shown.indexOf("Lee Park"));
	}

	@Test
	@Config(qualifiers = "w400dp-h2000dp") // a tall screen, so that the posts list shows all its rows
	public void clubPageShowsItsGroupPostsAndTakesANewOne() throws Exception {
		// The record carries user_id 1, the same user the server query below filters threads by,
		// and a member_type of 1 that meets min_commenting_member_type 1; the next test drops
		// user_id and loses the composer.
		add("social_group", json("id", 5, "user_id", 1, "related_obj_id", 1, "group_type", 1, "name", "Chess Club", "is_member", true, "member_count", 3,
				"member_type", 1, "min_commenting_member_type", 1, "group_message_max_length", 200));
		add("social_group_thread", json("id", 9, "group_id", 5, "user_id", 2, "user_name", "Sam Lee", "message", "Tournament on Friday", "comment_count", 2));
		start("student@example.edu");
		open("Clubs", "store_list", null);
		tap("Chess Club");
		// The expected string joins the row's texts with newlines, so the author, message and
		// reply count must sit in this order in one post row.
		assertTrue(shown(), shown().contains("Sam Lee\nTournament on Friday\n2 replies"));
		tap("Write something…");
		type("Write something…", "Who brings the clocks?");
		tap("Send");
		// The seeded thread is by user 2, so the one thread of user 1 in group 5 is the post just
		// sent.
		assertEquals(1, serverList("social_group_thread?group_id=5&user_id=1").length());
		// The new post shows at once under the signed-in user's name, without a manual reload.
		assertTrue(shown(), shown().contains("Alex Martin\n") && shown().contains("Who brings the clocks?"));
	}

	@Test
	public void onlyTheUsersOwnGroupLetsThemPostToAClub() throws Exception {
		// the club's group record opens posting, but the user has no membership record of it
		add("social_group", json("id", 5, "related_obj_id", 1, "group_type", 1, "name", "Chess Club", "member_type", 1, "min_commenting_member_type", 1));
		start("student@example.edu");
		open("Clubs", "store_list", null);
		tap("Chess Club");
		assertFalse(shown(), shown().contains("Write something…"));
	}

	@Test
	public void aClubPageOpenedBeforeTheUsersGroupsLoadTakesPostsOnceTheyArrive() throws Exception {
		add("social_group", json("id", 5, "user_id", 1, "related_obj_id", 1, "group_type", 1, "name", "Chess Club", "member_type", 1, "min_commenting_member_type", 1));
		add("campus_link", json("id", 30, "school_id", 1, "name", "Chess Club", "link_type", 2, "link_url", "app://store", "link_params", json("id", 1)));
		// a deep link at start, while the server is slow to send the user's groups
		startSlow("social_group?user_id=1", 5000, "student@example.edu", new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.edu/campus_link/30")));
		// Passing means the composer shows once the groups arrive, not only when they were already
		// known as the page opened.
		assertTrue(shown(), shown().contains("Write something…"));
	}

	@Test
	@Config(qualifiers = "w400dp-h2000dp")
	public void aClubPostsRepliesShowOnATap() throws Exception {
		add("social_group", json("id", 5, "related_obj_id", 1, "group_type", 1, "name", "Chess Club"));
		add("social_group_thread", json("id", 9, "group_id", 5, "user_id", 2, "user_name", "Sam Lee", "message", "Tournament on Friday", "comment_count", 2));
		add("social_group_comment", json("group_thread_id", 9, "user_id", 3, "user_name", "Kim Park", "message", "Bring your own board"));
		add("social_group_comment", json("group_thread_id", 9, "user_id", 4, "user_name", "Ana Cruz", "message", "Sign-up sheet is up"));
		start("student@example.edu");
		open("Clubs", "store_list", null);
		tap("Chess Club");
		// Replies stay hidden until the reply count row is tapped.
		assertFalse(shown(), shown().contains("Bring your own board"));
		tap("2 replies");
		// Both replies follow the post in the order they were added; a second tap on the same row
		// hides them again.
		assertTrue(shown(), shown().contains("Tournament on Friday\n2 replies\nKim Park\nBring your own board\nAna Cruz\nSign-up sheet is up"));
		tap("2 replies");
		assertFalse(shown(), shown().contains("Bring your own board"));
	}

	@Test
	@Config(qualifiers = "w400dp-h2000dp")
	public void clubGroupPostsComeNewestFirst() throws Exception {
		add("social_group", json("id", 5, "related_obj_id", 1, "group_type", 1, "name", "Chess Club", "is_member", true, "member_count", 3));
		add("social_group_thread", json("id", 8, "group_id", 5, "user_id", 2, "user_name", "Sam Lee", "message", "Older news", "added_time", 1700000000L));
		// The later added_time, 100 more, must sort first even though the older thread has the
		// lower id and was added first.
		add("social_group_thread", json("id", 9, "group_id", 5, "user_id", 2, "user_name", "Sam Lee", "message", "Newer news", "added_time", 1700000100L));
		start("student@example.edu");
		open("Chess Club", "store", json("id", 1));
		// (?s) lets each .* run across the newlines between rows.
		assertTrue(shown(), shown().matches("(?s).*Newer news.*Older news.*"));
	}

	@Test
	@Config(qualifiers = "w400dp-h2000dp")
	public void aClubsPostsPulledWhileTheFirstLoadIsOnItsWayShowOnlyTheNewLoad() throws Exception {
		add("social_group", json("id", 5, "related_obj_id", 1, "group_type", 1, "name", "Chess Club"));
		start("student@example.edu");
		// the club's posts still on their way once the page has settled (16 s)
		api.slow("social_group_thread", 20000);
		open("Chess Club", "store", json("id", 1));
		// Lifting the delay lets the reload set off by the pull be answered without waiting.
		api.slow(null, 0);
		View posts = top().getView().findViewById(R.id.subpage_social_group_posts_main_listview);
		// A press near the top and a move 990 pixels down make a pull-to-refresh gesture on the
		// posts list.
		posts.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		posts.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, 1000, 0));
		idle();
		// split with limit -1 keeps trailing empty pieces, so the piece count is the number of
		// occurrences plus one; a second empty-state row from the older load would give 2.
		assertEquals(shown(), 1, shown().split("No conversations yet", -1).length - 1);
	}

	@Test
	public void clubMembersAreVisibleToMembersOnly() throws Exception {
		// is_member false puts the user outside the club, so the one member record must stay
		// hidden even though it is in group 5.
		add("social_group", json("id", 5, "related_obj_id", 1, "group_type", 1, "name", "Chess Club", "is_member", false, "member_count", 1));
		add("user", json("id", 11, "school_id", 1, "username", "Lee Park", "group_ids", new JSONArray().put(5), "member_type", 1));
		start("student@example.edu");
		open("Clubs", "store_list", null);
		tap("Chess Club");
		tap("Members");
		assertTrue(shown(), shown().contains("Members - visible to members only"));
		assertFalse(shown(), shown().contains("Lee Park"));
	}

	@Test
	public void clubMembersBeyondTheFirstPageLoadOnScroll() throws Exception {
		add("social_group", json("id", 5, "related_obj_id", 1, "group_type", 1, "name", "Chess Club", "is_member", true, "member_count", 30));
		for (int i = 1; i <= 30; i++) {
			add("user", json("id", 100 + i, "school_id", 1, "username", "Player " + i, "group_ids", new JSONArray().put(5), "member_type", 1));
		}
		start("student@example.edu");
		open("Clubs", "store_list", null);
		tap("Chess Club");
		tap("Members");

		RecyclerView list = ((REPullRecyclerView) top().getView().findViewById(R.id.subpage_group_members_listview)).getRecyclerView();
		ViewHolder<?> members = (ViewHolder<?>) list.getAdapter();
		// Each pass scrolls to the current last row and lets the load settle; three passes allow
		// for the list growing page by page before the rows are counted.
		for (int i = 0; i < 3; i++) {
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			idle();
		}
		assertEquals("all 30 players, no leaders so no titles", 30, members.getItemsCount());
	}

	@Test
	public void servicesListSearchesFromThreeLettersAndOpensOne() throws Exception {
		add("campus_service", json("id", 3, "school_id", 1, "name", "Counselling", "description", "Someone to talk to.", "category_id", 1));
		start("student@example.edu");

		open("Services", "campus_service_list", null);
		assertTrue(top() instanceof CampusServicesPage);
		String shown = shown();
		assertTrue(shown, shown.contains("Health Clinic") && shown.contains("Career Centre") && shown.contains("Counselling"));

		tapId(R.id.header_search_button);
		// Two letters; "Health Clinic" has no "ca" in it, so it staying listed shows that no
		// search ran.
		type(R.id.component_search_bar_search_edittext, "ca");
		assertTrue("too short to search: " + shown(), shown().contains("Health Clinic") && shown().contains("Career Centre"));
		type(R.id.component_search_bar_search_edittext, "career");
		assertTrue(shown(), shown().contains("Career Centre"));
		assertFalse(shown(), shown().contains("Health Clinic"));

		tap("Career Centre");
		assertTrue(top() instanceof CampusServicePage);
		assertTrue(shown(), shown().contains("Advice on jobs and internships."));
	}

	@Test
	public void servicesCategoryFilterKeepsOnlyThatCategory() throws Exception {
		// Counselling is added with category_id 1 and must show under Health beside the clinic,
		// while the career centre is filtered out.
		add("campus_service", json("id", 3, "school_id", 1, "name", "Counselling", "description", "Someone to talk to.", "category_id", 1));
		start("student@example.edu");
		open("Services", "campus_service_list", null);

		tapId(R.id.header_filter_button);
		assertTrue(shown(), shown().contains("Health") && shown().contains("Careers"));
		tapCategory("Health");
		assertTrue(top() instanceof CampusServicesPage);
		String shown = shown();
		assertTrue(shown, shown.contains("Health Clinic") && shown.contains("Counselling"));
		assertFalse(shown, shown.contains("Career Centre"));
		// The search hint names the chosen category.
		assertEquals("Search in Health", String.valueOf(((EditText) top().getView().findViewById(R.id.component_search_bar_search_edittext)).getHint()));
	}

	/**
	 * The filter may list categories as adapter rows or as plain views; a found view whose parent
	 * is an AdapterView is tapped as a row, anything else, including no view found, by its text.
	 */
	private void tapCategory(String name) throws Exception {
		View row = find(top().getView(), name);
		if (row != null && row.getParent() instanceof AdapterView) {
			tapRow(name);
		} else {
			tap(name);
		}
	}

	@Test
	public void advisorsShowUnderTheirCalendarAndOfferContacts() throws Exception {
		add("user_calendar", json("id", 2, "user_id", 1, "school_id", 1, "type", 1, "name", "Fall term", "is_subscribed", true, "active_from", -1, "active_until", -1));
		// Only the first advisor has a phone, so the second one's contact dialog must offer email
		// alone.
		add("advisor", json("id", 1, "calendar_id", 2, "name", "Dana Lee", "phone", "555-0142", "email", "dana@example.edu"));
		add("advisor", json("id", 2, "calendar_id", 2, "name", "Sam Roy", "email", "sam@example.edu"));
		start("student@example.edu");

		open("Advisors", "advisors_list", null);
		assertTrue(top() instanceof AdvisorsPage);
		String shown = shown();
		assertTrue(shown, shown.contains("Fall term") && shown.contains("Dana Lee") && shown.contains("Sam Roy"));
		// The calendar's name comes before its advisors, as their heading.
		assertTrue(shown, shown.indexOf("Fall term") < shown.indexOf("Dana Lee"));

		tap("Sam Roy");
		String dialog = dialogShown();
		assertTrue(dialog, dialog.contains("Contact by") && dialog.contains("Email"));
		assertFalse("Sam has no phone: " + dialog, dialog.contains("Call"));
	}

	@Test
	public void advisorsBeyondTheFirstPageAreAllListedOnce() throws Exception {
		add("user_calendar", json("id", 2, "user_id", 1, "school_id", 1, "type", 1, "name", "Fall term", "is_subscribed", true, "active_from", -1, "active_until", -1));
		// 21 advisors are one more than UIBAdapter's PAGE_SIZE of 20; the exact count also fails
		// if any row is listed twice.
		for (int i = 1; i <= 21; i++) {
			add("advisor", json("id", i, "calendar_id", 2, "name", "Advisor " + i, "email", "a" + i + "@example.edu"));
		}
		start("student@example.edu");
		open("Advisors", "advisors_list", null);
		ListView list = ((PullToRefreshListViewContainer) top().getView().findViewById(R.id.subpage_advisors_listview)).getListView();
		assertEquals("the header and 21 advisors, then the footer", 23, list.getCount());
		// Position 0 is the header, so position 21 holds the 21st and last advisor.
		assertTrue(list.getItemAtPosition(21).toString().contains("\"Advisor 21\""));
	}
}
