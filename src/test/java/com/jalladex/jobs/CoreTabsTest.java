/*
 * Checks the bottom tab bar against seeded server records. Each tab must open its root page, and
 * the badges must show unread counts worked out from chat messages and notification types. Tapping
 * the current tab must return to its root. Guests must be sent to sign up except on the campus
 * tab. Tabs and badges are found inside the normal tabs container, and the session is switched
 * with log ins and service event 1 to show that badges follow the signed-in user.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalladex.JobTestBase;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.pages.notifications.NotificationsPage;
import com.jalladex.view.profile.ProfilePage;
import com.jalladex.view.profile.edit.UserProfileEditPage;
import com.jalladex.view.signup.SignUpPage;
import com.oohlala.uclasol.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The bottom tabs: each opens its root page, the notifications tab shows the unread count, a tap
 * on the current tab goes back to its root, and guests are sent to sign up instead.
 */
public class CoreTabsTest extends JobTestBase {

	/**
	 * Looks up a tab inside the normal tabs container; the badge checks search only that tab's
	 * views, so the same number shown elsewhere does not count.
	 */
	private View tab(int id) {
		return activity.findViewById(R.id.main_view_tabs_container_normal).findViewById(id);
	}

	private void tapTab(int id) throws Exception {
		tap(tab(id));
	}

	@Test
	public void tabsOpenTheirRootsShowTheBadgeAndReturnToTheRoot() throws Exception {
		// One link object shared by both tiles, so the tiles differ only in their names.
		JSONObject link = new JSONObject().put("id", 4).put("name", "Library").put("link_type", 1).put("link_url", "https://library.example.edu/");
		add("campus_guide_tile", new JSONObject().put("school_id", 1).put("name", "Library hours").put("link", link));
		add("campus_guide_tile", new JSONObject().put("school_id", 1).put("name", "Shuttle times").put("link", link));
		add("user_notification", new JSONObject().put("user_id", 1).put("is_read", false).put("notification_type", 301).put("message", "Your order is ready"));
		add("user_notification", new JSONObject().put("user_id", 1).put("is_read", false).put("notification_type", 301).put("message", "Chess night moved to Friday"));
		start("student@example.edu");

		// Two unread notifications for user 1 give the badge 2.
		assertNotNull("the unread count shows on the notifications tab", find(tab(R.id.main_view_tab_notifications), "2"));

		tapTab(R.id.main_view_tab_campus);
		assertTrue(top() instanceof CampusGuidePage);
		assertTrue(shown(), shown().contains("Library hours") && shown().contains("Shuttle times"));

		tapTab(R.id.main_view_tab_notifications);
		assertTrue(top() instanceof NotificationsPage);
		assertTrue(shown(), shown().contains("Your order is ready") && shown().contains("Chess night moved to Friday"));
		// A root page carries no Back button, unlike the pages pushed above it.
		assertFalse("a tab root has no back button", shown().contains("Back"));

		tapTab(R.id.main_view_tab_profile);
		assertTrue(top() instanceof ProfilePage);
		tap("Edit");
		assertTrue(top() instanceof UserProfileEditPage);
		// Tapping the tab that is already open pops back to its root and leaves a single page in
		// the container.
		tapTab(R.id.main_view_tab_profile);
		assertTrue(top() instanceof ProfilePage);
		assertEquals(1, mainView().getPagesContainer().getPagesList().size());
	}

	@Test
	public void guestsAreSentToSignUpExceptOnTheCampusTab() throws Exception {
		// The visitor persona is picked before start, so the app opens without an account on the
		// campus page with the tabs visible.
		pickVisitorPersona();
		start(null);

		assertTrue(top() instanceof CampusGuidePage);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_view_tabs_container_normal).getVisibility());
		tapTab(R.id.main_view_tab_notifications);
		// A guest tapping a tab other than campus is sent to SignUpPage instead of that tab's
		// root.
		assertTrue(String.valueOf(top()), top() instanceof SignUpPage);
		tapTab(R.id.main_view_tab_campus);
		assertTrue(top() instanceof CampusGuidePage);
	}

	@Test
	public void theTabsShowOnceAUserOfAPersonaThatNeedsALoginLogsIn() throws Exception {
		startAsNewStudent();
		tap("Already have an account? Log in");
		type("Email", "student@example.edu");
		type("Password", "student-pass");
		tap("Log in");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_view_tabs_container_normal).getVisibility());
	}

	@Test
	public void feedAndCampusTabsCountTheUnreadMessagesAndItems() throws Exception {
		// Three chat messages to user 1 plus the type 7 notification give the feed badge 4; the
		// type 402 notification counts only on the campus tab, as 1.
		for (int i = 0; i < 3; i++) {
			add("user_chat_message", json("user_id", 2, "to_user_id", 1, "conversation", "1-2", "time", 1700000000 + i, "message", "Hi " + i));
		}
		add("user_notification", json("user_id", 1, "is_read", false, "notification_type", 7, "message", "A new comment in Chess Club"));
		add("user_notification", json("user_id", 1, "is_read", false, "notification_type", 402, "message", "Robot fair starts soon"));
		start("student@example.edu");
		assertNotNull("3 messages and 1 group comment", find(tab(R.id.main_view_tab_feed), "4"));
		assertNotNull("1 campus event", find(tab(R.id.main_view_tab_campus), "1"));
	}

	@Test
	public void aVisitorWhoLogsInFromTheProfileTabTakesTheUsersPersona() throws Exception {
		pickVisitorPersona();
		start(null);
		tapTab(R.id.main_view_tab_profile);
		tap("Already have an account? Log in");
		type("Email", "student@example.edu");
		type("Password", "student-pass");
		tap("Log in");
		assertTrue(String.valueOf(top()), top() instanceof HomePage);
		// After this log in the app's current persona becomes the user's own, named Student,
		// instead of the visitor one.
		assertEquals("Student", activity.getAppController().getAppSettings().getCurrentPersona().name);
	}

	@Test
	public void theBadgesFollowTheUserWhoSignsInAndClearWithNobody() throws Exception {
		// Sam, user 8, has one unread notification and no chat messages, so his badges differ from
		// user 1's in every tab.
		add("user", json("id", 8, "school_id", 1, "school_persona_id", 1, "email", "sam@example.edu", "password", "sam-pass"));
		add("user_notification", json("user_id", 8, "is_read", false, "notification_type", 301, "message", "For Sam"));
		for (int i = 0; i < 2; i++) {
			add("user_chat_message", json("user_id", 2, "to_user_id", 1, "conversation", "1-2", "time", 1700000000 + i, "message", "Hi " + i));
		}
		// For user 1, types 402, 7 and 301 with the two messages give campus 1 (the 402), feed 2 +
		// 1 = 3 (messages plus the 7), and notifications 3 (all three).
		for (int type : new int[] {402, 7, 301}) {
			add("user_notification", json("user_id", 1, "is_read", false, "notification_type", type, "message", "News " + type));
		}
		startAsNewStudent();
		tap("Already have an account? Log in");
		type(R.id.login_email_input, "student@example.edu");
		type(R.id.login_passwd_input, "student-pass");
		tap("Log in");
		assertNotNull("1 campus event", find(tab(R.id.main_view_tab_campus), "1"));
		assertNotNull("2 messages and 1 group comment", find(tab(R.id.main_view_tab_feed), "3"));
		assertNotNull("3 notifications", find(tab(R.id.main_view_tab_notifications), "3"));

		// Ending the session must clear every badge before anyone else signs in.
		activity.getAppController().getUserSession().onServiceEvent(1, null);
		idle();
		assertNull("nobody signed in", find(tab(R.id.main_view_tab_campus), "1"));
		tapInDialog("Sign in");
		tap("Already have an account? Log in");
		type(R.id.login_email_input, "sam@example.edu");
		type(R.id.login_passwd_input, "sam-pass");
		tap("Log in");
		// The feed badge of 3 must not stay from user 1; Sam's single notification gives 1.
		assertNull(find(tab(R.id.main_view_tab_feed), "3"));
		assertNotNull("Sam's notification", find(tab(R.id.main_view_tab_notifications), "1"));
	}

	@Test
	public void aReloadThatLandsAfterASignOutLeavesTheBadgesClear() throws Exception {
		add("user_notification", json("user_id", 1, "is_read", false, "notification_type", 402, "message", "Robot fair starts soon"));
		start("student@example.edu");
		// Holds the server's user_notification reply for 3000 so the reload the push starts is
		// still waiting when the session ends.
		api.slow("user_notification", 3000);
		android.os.Bundle push = new android.os.Bundle();
		push.putString("type", "-1");
		push.putString("chat_id", "2");
		push.putString("user_id", "1");
		// Forwards a chat push in the bundle form the app receives, with code 0, which starts a
		// reload of the counts.
		activity.forwardToAppController(0, push, false);
		activity.getAppController().getUserSession().onServiceEvent(1, null);
		idle();
		// The late reply must not bring back the signed-out user's campus badge.
		assertNull("nobody signed in", find(tab(R.id.main_view_tab_campus), "1"));
	}
}
