/*
 * Robolectric tests of the notifications tab for user 1. Tests seed unread notifications and wall
 * threads, start the app, and check the unread count on the tab, the list order and the page each
 * notification opens. Other tests enter through a push: an intent to MainActivity at a cold start,
 * or a push bundle forwarded while paused. They check the system tray through Robolectric's shadow
 * of NotificationManager. badge reads the count from the tab's texts, which texts gathers.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalladex.JobTestBase;
import com.jalladex.StartApp;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.calendar.subpage.CalendarEventsListPage;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsSubPage;
import com.jalladex.view.page.settings.general.threads.ThreadsPage;
import com.jalladex.view.pages.notifications.NotificationsPage;
import com.jalladex.view.social.WallCategoryPage;
import com.jalladex.view.store.info.StorePage;
import com.oohlala.uclasol.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * (A tall screen, so that the lists show all their rows.)
 * The notifications tab: the list, opening a notification's page (a category feed, a thread's
 * comments) and the unread count on the tab.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class SocialNotificationsTest extends JobTestBase {

	/**
	 * Each notification is unread and has the same update time. A null objId or groupId leaves its
	 * key out, because JSONObject.put with a null value removes the mapping.
	 */
	private JSONObject notification(int type, Integer objId, Integer groupId, String message) throws Exception {
		JSONObject notification = new JSONObject().put("user_id", 1).put("notification_type", type).put("message", message)
				.put("is_read", false).put("content_updated_time_epoch", 1700000000L);
		return add("user_notification", notification.put("obj_id", objId).put("group_id", groupId));
	}

	/**
	 * Every seeded thread is by user 2 at the same time; only id, category and message differ.
	 */
	private void thread(int id, int category, String message) throws Exception {
		add("campus_wall_thread", new JSONObject().put("id", id).put("school_id", 1).put("post_type", category).put("user_id", 2)
				.put("user_name", "Sam Lee").put("message", message).put("added_time", 1700000000L));
	}

	private String badge() {
		View tab = activity.findViewById(R.id.main_view_tab_notifications);
		// The visible texts are joined with spaces, so the count is the last word and tests match
		// it with endsWith(" 2").
		return String.join(" ", texts(tab));
	}

	/**
	 * Collects texts depth first, the parent before its children. Each text view is tested only by
	 * its own visibility flag and skipped when its text is empty.
	 */
	private static java.util.List<String> texts(View view) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void notificationsOpenTheirPages() throws Exception {
		thread(1, 1, "Anyone up for chess tonight?");
		thread(2, 2, "Library closes early today");
		// Type 1 with group 1 leads to the category 1 feed; type 3 with object 1 leads to thread
		// 1's comments.
		notification(1, 1, 1, "New post in General");
		notification(3, 1, null, "Sam Lee commented on your post");
		start("student@example.edu");
		// Both notifications are unread, so the count is 2.
		assertTrue(badge(), badge().endsWith(" 2"));
		tap(activity.findViewById(R.id.main_view_tab_notifications));
		assertTrue(top() instanceof NotificationsPage);
		assertTrue(shown(), shown().contains("New post in General") && shown().contains("Sam Lee commented on your post"));

		tap("New post in General");
		assertTrue(top() instanceof WallCategoryPage);
		assertTrue(shown(), shown().startsWith("Back\nGeneral\n") && shown().contains("Anyone up for chess tonight?"));
		// The category page lists only category 1's threads.
		assertFalse(shown(), shown().contains("Library closes early today"));
		// Opening one notification drops the count to 1.
		assertTrue(badge(), badge().endsWith(" 1"));

		top().closeSubPage();
		idle();
		tap("Sam Lee commented on your post");
		assertTrue(top() instanceof CampusWallCommentsSubPage);
		assertTrue(shown(), shown().contains("Anyone up for chess tonight?"));
		// With both read, the tab ends in no number.
		assertFalse(badge(), badge().matches(".* [0-9]+"));
	}

	@Test
	public void categoryFeedSettingsSwitchTheCategory() throws Exception {
		thread(2, 2, "Library closes early today");
		notification(1, 1, 1, "New post in General");
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_notifications));
		tap("New post in General");
		// The category page's settings button lists the categories to switch to.
		tapId(R.id.header_settings_button);
		assertTrue(top() instanceof ThreadsPage);
		assertTrue(shown(), shown().contains("General\nNews"));
		tap("News");
		assertTrue(top() instanceof WallCategoryPage);
		assertTrue(shown(), shown().startsWith("Back\nNews\n") && shown().contains("Library closes early today"));
	}

	@Test
	public void theNewestNotificationComesFirst() throws Exception {
		notification(3, 1, null, "Older news");
		// The second notification is 100 s later, so it sorts first.
		notification(3, 1, null, "Newer news").put("content_updated_time_epoch", 1700000100L);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_notifications));
		assertTrue(shown(), shown().matches("(?s).*Newer news.*Older news.*"));
	}

	@Test
	public void aDeletedPostIsNoLongerAvailable() throws Exception {
		// No thread has id 7, so opening it shows a dialog and the list stays on top.
		notification(3, 7, null, "Sam Lee commented on your post");
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_notifications));
		tap("Sam Lee commented on your post");
		assertTrue(dialogShown(), dialogShown().contains("no longer available"));
		assertTrue(top() instanceof NotificationsPage);
	}

	/** Alex's club-post notification tapped at a cold start, while the server is that slow to send his groups. */
	private void coldStartOnChessClubPost(long groupsMillis) throws Exception {
		// Group 5 belongs to user 1, is of type 1, points at object 1 and is named Chess Club.
		add("social_group", json("id", 5, "user_id", 1, "related_obj_id", 1, "group_type", 1, "name", "Chess Club", "member_type", 1));
		// The extras mirror a push for post 40 in group 5, with type 5.
		startSlow("social_group?user_id=1", groupsMillis, "student@example.edu",
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 5).putExtra("id", 40).putExtra("group_id", 5));
	}

	@Test
	public void aClubPostNotificationAtAColdStartOpensTheClubOnceTheUsersGroupsArrive() throws Exception {
		NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// A tray notification with the same id 40 as the post, so the test can see whether the app
		// clears it.
		notifications.notify("NEW_SOCIAL_GROUP_THREAD", 40, new Notification());
		coldStartOnChessClubPost(6000);
		assertTrue(String.valueOf(top()), top() instanceof StorePage);
		assertTrue(shown(), shown().contains("Chess Club"));
		// An empty tray means the app cancelled the notification.
		assertEquals("marked read", 0, shadowOf(notifications).size());
	}

	@Test
	public void aCalendarPostSeenFromTheListLeavesNoSystemNotification() throws Exception {
		add("user_calendar", json("id", 30, "user_id", 0, "school_id", 1, "type", 5, "name", "Exam periods", "is_subscribed", true,
				"active_from", -1, "active_until", -1));
		// Group 6 points at calendar 30, the calendar seeded above.
		add("social_group", json("id", 6, "user_id", 1, "related_obj_id", 30, "group_type", 2, "name", "Exam periods", "member_type", 1));
		notification(5, 41, 6, "New post in Exam periods");
		start("student@example.edu");
		// the push arrives while the app is in the background
		StartApp.launched().pause();
		Bundle push = new Bundle();
		push.putString("type", "5");
		push.putString("id", "41");
		push.putString("group_id", "6");
		activity.forwardToAppController(0, push, false);
		StartApp.launched().resume();
		idle();
		NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		assertEquals("in the tray", 1, shadowOf(notifications).size());

		tap(activity.findViewById(R.id.main_view_tab_notifications));
		tap("New post in Exam periods");
		assertTrue(String.valueOf(top()), top() instanceof CalendarEventsListPage);
		// Opening the post from the list clears the tray notification as well.
		assertEquals("seen", 0, shadowOf(notifications).size());
	}

	@Test
	public void theUsersGroupsLandingAfterHeSignedOutChangeAndOpenNothing() throws Exception {
		// his groups still on their way once the start has settled (16 s)
		coldStartOnChessClubPost(20000);
		// After this session event, the test cancels the dialog it brings up. It then checks that
		// no store page opened and that the account state holds no groups.
		activity.getAppController().getUserSession().onServiceEvent(1, null);
		idle();
		tapInDialog("Cancel");
		assertFalse(String.valueOf(top()), top() instanceof StorePage);
		assertTrue(activity.getAppController().getAccountManager().getState().getSocialGroups().isEmpty());
	}
}
