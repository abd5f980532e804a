/*
 * Checks how MainActivity routes incoming intents. Intents with type and id extras, given at start
 * or delivered later through newIntent with the click action, must open the page for that payload.
 * ACTION_VIEW links with a campus_link path must open the link, or first offer to switch campus.
 * Records are seeded on the test server with add and json. StartApp.launched() returns the running
 * activity that receives later intents, and idle() lets routing finish before the page stack is
 * checked.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalladex.JobTestBase;
import com.jalladex.StartApp;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.campusevents.EventDetailsPage;
import com.jalladex.view.otheruserprofile.SubpageContext;
import com.jalladex.view.profile.ProfilePage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Notification clicks and launch extras open the page of their payload; deep links open the
 * campus link of their path, or offer to switch to the link's campus.
 */
public class CoreRoutingTest extends JobTestBase {

	/**
	 * Builds an intent for MainActivity with an int type extra, plus an int id extra only when id
	 * is non-null; a null id leaves the extra out rather than sending zero, for payloads whose
	 * target comes from another extra such as chat_id.
	 */
	private static Intent notification(int type, Integer id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("type", type);
		if (id != null) {
			intent.putExtra("id", id);
		}
		return intent;
	}

	@Test
	public void notificationsOpenTheirPages() throws Exception {
		add("event", new JSONObject().put("id", 7).put("school_id", 1).put("store_name", "Robotics Club").put("title", "Robot fair")
				.put("start", 1893456000).put("end", 1893463200));
		add("user", new JSONObject().put("id", 2).put("school_id", 1).put("email", "sam@example.edu").put("firstname", "Sam").put("lastname", "Lee").put("status", 1));
		// Passing the intent to start routes it during launch, so the first page needs no
		// newIntent.
		start("student@example.edu", notification(402, 7));
		assertTrue(top() instanceof EventDetailsPage);
		assertTrue(shown(), shown().contains("Robot fair"));

		// a click on a notification while the app runs
		Intent click = notification(701, null).setAction("com.jalladex.click_on_notification");
		// newIntent on the running activity delivers the click the way a tap does while the app is
		// in the foreground.
		StartApp.launched().newIntent(click);
		idle();
		assertTrue(top() instanceof ProfilePage);

		// Type -1 has no id extra: the target is the chat_id, and the page opened is user 2's
		// context page, as the page id check below shows.
		Intent chat = notification(-1, null).setAction("com.jalladex.click_on_notification").putExtra("chat_id", 2);
		StartApp.launched().newIntent(chat);
		idle();
		assertTrue(top() instanceof SubpageContext);
		assertEquals("the sender's page", 2, ((SubpageContext) top()).getPageId());

		// an event removed since: the page says it is gone
		StartApp.launched().newIntent(notification(402, 99).setAction("com.jalladex.click_on_notification"));
		idle();
		assertEquals("This content is no longer available.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChatNotificationGivesATrialAccountTheSendersProfile() throws Exception {
		// Sets status 2 on the first seeded user, the signed-in account, before start, so the chat
		// notification is handled for that account rather than a status 1 one.
		seed.getJSONArray("user").getJSONObject(0).put("status", 2);
		add("user", json("id", 2, "school_id", 1, "email", "sam@example.edu", "firstname", "Sam", "lastname", "Lee", "status", 1));
		start("student@example.edu", notification(-1, null).putExtra("chat_id", 2));
		assertTrue(String.valueOf(top()), top() instanceof SubpageContext);
		assertFalse("no chat to write in: " + shown(), shown().contains("Send"));
	}

	@Test
	public void aSecondNotificationOfTheSameKindOpensItsOwnPage() throws Exception {
		add("event", json("id", 7, "school_id", 1, "title", "Robot fair", "start", 1893456000, "end", 1893463200));
		add("event", json("id", 8, "school_id", 1, "title", "Film night", "start", 1893456000, "end", 1893463200));
		add("user", json("id", 2, "school_id", 1, "email", "sam@example.edu", "firstname", "Sam", "lastname", "Lee", "status", 1));
		add("user", json("id", 3, "school_id", 1, "email", "jo@example.edu", "firstname", "Jo", "lastname", "Park", "status", 1));
		add("campus_wall_thread", json("id", 4, "school_id", 1, "user_id", 2, "message", "Chess tonight?"));
		add("campus_wall_thread", json("id", 5, "school_id", 1, "user_id", 3, "message", "Lost keys"));
		start("student@example.edu", notification(402, 7));
		// A second click of the same type must replace the shown content, so Film night shows
		// instead of Robot fair.
		click(notification(402, 8));
		assertTrue(shown(), shown().contains("Film night"));
		click(notification(201, null).putExtra("chat_id", 2));
		click(notification(201, null).putExtra("chat_id", 3));
		// The second chat click must open user 3's page, not keep user 2's.
		assertEquals(3, ((SubpageContext) top()).getPageId());
		click(notification(3, 4));
		click(notification(3, 5));
		assertTrue(shown(), shown().contains("Lost keys"));
	}

	/**
	 * Adds the action the app checks for notification taps, delivers the intent to the running
	 * activity and lets routing run.
	 */
	private void click(Intent notification) throws Exception {
		StartApp.launched().newIntent(notification.setAction("com.jalladex.click_on_notification"));
		idle();
	}

	@Test
	public void deepLinksOpenTheCampusLinkOrOfferTheSwitchOfCampus() throws Exception {
		add("campus_link", new JSONObject().put("id", 20).put("school_id", 2).put("name", "North library").put("link_type", 1)
				.put("link_url", "https://north.example.edu/library").put("open_in_browser", true));
		add("user", new JSONObject().put("id", 3).put("school_id", 2).put("email", "student@example.edu").put("password", "student-pass").put("firstname", "Alex").put("lastname", "Martin").put("status", 1));
		// Link 4 belongs to the signed-in user's school, so its URL is opened at once as a started
		// activity.
		start("student@example.edu", new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.edu/campus_link/4")));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.parse("https://library.example.edu/"), browser.getData());

		// Link 20 belongs to school 2 while the signed-in user is of school 1, so the app first
		// shows a dialog naming the other campus.
		StartApp.launched().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.edu/campus_link/20")));
		idle();
		assertTrue(dialogShown(), dialogShown().contains("Example University, North Campus"));
		tapInDialog("Yes");
		idle();
		// After Yes, the session user has school 2, the account added above with the same email;
		// only then is link 20's URL opened.
		assertEquals(2, activity.getAppController().getUserSession().getUser().school_id);
		assertEquals(Uri.parse("https://north.example.edu/library"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
	}

	@Test
	public void aDeepLinkAsksAGuestToSignIn() throws Exception {
		// Starting with no email means no one is signed in, so the link is held back behind a
		// sign-in prompt and nothing is started.
		start(null, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.edu/campus_link/4")));
		assertTrue(dialogShown(), dialogShown().contains("Please sign in to open this link."));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
