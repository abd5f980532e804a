/*
 * Drives the signed-in user's own account screens end to end against the fake server. Each test
 * seeds server tables through seed and add before start signs in, then opens the profile tab and
 * taps, types and presses back as a user would. Assertions read two sides: the page on top of the
 * stack and its visible text through top and shown, and the stored records through serverList.
 * Together they check that a screen changed and that the change was saved.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalladex.view.activities.ActivitiesPage;
import com.jalladex.view.campusevents.MyUpcomingEventsPage;
import com.jalladex.view.formresponse.MyFormResponsesPage;
import com.jalladex.view.grades.GradesPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.health.HealthAndWellnessSubPage;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.account.edit.ChangeCampusPage;
import com.jalladex.view.page.crop.CropImagePage;
import com.jalladex.view.page.schedule.courses.user.list.MyCoursesPage;
import com.jalladex.view.pages.schedule.SchedulePage;
import com.jalladex.view.profile.FinancesPage;
import com.jalladex.view.profile.FriendsPage;
import com.jalladex.view.profile.GroupsPage;
import com.jalladex.view.profile.ProfilePage;
import com.jalladex.view.profile.edit.BlockedUsersPage;
import com.jalladex.view.profile.edit.ChangePasswordPage;
import com.jalladex.view.profile.edit.PrivacySettingsPage;
import com.jalladex.view.profile.edit.UserProfileEditPage;
import com.jalladex.view.social.MyFeedPostsPage;
import com.jalladex.view.welcome.WelcomeHomePage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user's own account: the profile tab and its rows, the profile editor, the privacy
 * settings.
 */
public class ProfileMyAccountTest extends ProfileJobBase {

	/** An integration with every kind of data, the seed user connected to it. */
	private void connectIntegration() throws Exception {
		// Record id 2 is the integration that the academic account below links to through its
		// integration_id.
		add("integration_data", new JSONObject().put("id", 2).put("client_id", 1).put("integration_short_name", "Campus SIS")
				.put("has_user_data", true).put("has_course_data", true).put("has_grade_data", true).put("has_finance_data", true));
		// user_id 1 is the seed user that start signs in, so this connects the signed-in account.
		// The integration's short name then appears in the profile row and in the read-only
		// message.
		add("academic_account", new JSONObject().put("user_id", 1).put("integration_id", 2).put("username", "amartin"));
	}

	/**
	 * Reads the seed user back from the server rather than from the app, so checks see what was
	 * actually saved. getJSONObject(0) throws if the query returns no row.
	 */
	private JSONObject me() throws Exception {
		return serverList("user?id=1").getJSONObject(0);
	}

	@Test
	public void myProfileShowsTheHeaderAndEachRowOpensItsPage() throws Exception {
		// These two flags turn on the health and activities rows that the loop below expects to
		// find.
		seed.getJSONArray("app_configuration").getJSONObject(0).put("activities_enabled", true).put("health_wellness_enabled", true);
		connectIntegration();
		addUser(2, "Sam", "Lee");
		addUser(3, "Jo", "Park");
		// One friendship is sent by the user and one is received, so the friends page must list
		// both directions.
		add("friend_request", new JSONObject().put("user_id", 1).put("friend_user_id", 2).put("accepted", true));
		add("friend_request", new JSONObject().put("user_id", 3).put("friend_user_id", 1).put("accepted", true));
		// Two groups and two finance entries, each checked by name later on its own page.
		add("social_group", new JSONObject().put("id", 5).put("user_id", 1).put("name", "Chess Club").put("member_count", 3));
		add("social_group", new JSONObject().put("id", 6).put("user_id", 1).put("name", "Film Society").put("member_count", 4));
		add("user_finance", new JSONObject().put("id", 1).put("user_id", 1).put("title", "Tuition").put("amount", 1200));
		add("user_finance", new JSONObject().put("id", 2).put("user_id", 1).put("title", "Parking").put("amount", 80));
		start("student@example.edu");
		openProfileTab();
		// The header order is checked as a prefix: the title, the Edit and Settings buttons, the
		// name, then the "Study partners" text that the editor test replaces.
		assertTrue(shown(), shown().startsWith("Profile\nEdit\nSettings\nAlex Martin\nStudy partners"));

		// no avatar yet: tapping it opens nothing
		tap(top().getView().findViewById(R.id.component_profile_display_profile_imageview));
		assertSame(ProfilePage.class, top().getClass());

		// A LinkedHashMap keeps insertion order, so the rows are tapped top to bottom. Each entry
		// maps a row's label to the page class that tapping it must push.
		Map<String, Class<? extends BasePage>> rows = new LinkedHashMap<>();
		rows.put("My campus", ChangeCampusPage.class);
		rows.put("Health and wellness", HealthAndWellnessSubPage.class);
		rows.put("My friends", FriendsPage.class);
		rows.put("My feed posts", MyFeedPostsPage.class);
		rows.put("My calendar", SchedulePage.class);
		rows.put("My courses", MyCoursesPage.class);
		rows.put("Finances", FinancesPage.class);
		rows.put("My grades", GradesPage.class);
		rows.put("My groups", GroupsPage.class);
		rows.put("My upcoming events", MyUpcomingEventsPage.class);
		rows.put("My activities", ActivitiesPage.class);
		rows.put("My form responses", MyFormResponsesPage.class);
		rows.put("Connected to Campus SIS", IntegrationConfigPage.class);
		for (Map.Entry<String, Class<? extends BasePage>> row : rows.entrySet()) {
			tap(row.getKey());
			// The row label is the failure message, so a mismatch names the row that broke.
			assertSame(row.getKey(), row.getValue(), top().getClass());
			if (row.getValue() == FriendsPage.class) {
				assertTrue(shown(), shown().contains("Sam Lee") && shown().contains("Jo Park"));
			} else if (row.getValue() == GroupsPage.class) {
				assertTrue(shown(), shown().contains("Chess Club") && shown().contains("Film Society"));
			} else if (row.getValue() == FinancesPage.class) {
				assertTrue(shown(), shown().contains("Tuition") && shown().contains("Parking"));
			}
			// Every row is tapped from the profile page, so this check keeps one row's page from
			// hiding the next row.
			back();
			assertSame(ProfilePage.class, top().getClass());
		}
	}

	@Test
	public void editProfileChangesNamesBioAndAvatarAndExplainsReadOnlyFields() throws Exception {
		connectIntegration();
		// Marks lastname read-only on the seed user. With the integration connected, tapping the
		// last name shows a message naming the integration instead of an editor.
		seed.getJSONArray("user").getJSONObject(0).put("read_only_fields", new JSONArray().put("lastname"));
		start("student@example.edu");
		openProfileTab();
		tap("Edit");
		assertSame(UserProfileEditPage.class, top().getClass());

		tap("Alex");
		// The field is located by the text it shows now. The saved first name then appears in the
		// profile header at the end of the test.
		type("Alex", "Alexandra");
		tap("Save");
		// Saving one field keeps the editor open, so the later fields are edited in the same
		// session.
		assertSame(UserProfileEditPage.class, top().getClass());
		assertTrue(shown(), shown().contains("Alexandra"));
		assertEquals("Alexandra", me().getString("firstname"));

		tap("Study partners");
		type("Study partners", "Looking for a chess partner");
		tap("Save");
		assertEquals("Looking for a chess partner", me().getString("looking_for"));

		// the last name comes from the integration: the editor does not open, a message says where to change it
		tap("Martin");
		// Only a dialog appears; the editor stays the top page.
		assertSame(UserProfileEditPage.class, top().getClass());
		assertTrue(dialogShown(), dialogShown().contains("You can only change this information in Campus SIS."));
		tapInDialog("OK");

		tap("Change profile picture");
		pickPictureFromLibrary();
		// A picked picture goes through the crop page before it is uploaded, and the crop page's
		// Save returns to the editor.
		assertTrue(top().getClass().getName(), top() instanceof CropImagePage);
		tap("Save");
		assertSame(UserProfileEditPage.class, top().getClass());
		// Only the upload path segment of avatar_url is checked. optString keeps a missing field
		// from throwing, so a failure prints the whole record.
		assertTrue(me().toString(), me().optString("avatar_url").contains("/uploaded_image/"));
		back();
		assertSame(ProfilePage.class, top().getClass());
		// The header joins the saved first name, the unchanged last name and the new looking-for
		// text.
		assertTrue(shown(), shown().contains("Alexandra Martin\nLooking for a chess partner"));
	}

	@Test
	public void privacySettingsHideGroupsUnblockChangePasswordAndCloseTheAccount() throws Exception {
		addUser(2, "Sam", "Lee");
		addUser(3, "Jo", "Park");
		// Two blocks, so unblocking one can be checked to leave exactly the other.
		add("user_block", new JSONObject().put("user_id", 1).put("blocked_user_id", 2));
		add("user_block", new JSONObject().put("user_id", 1).put("blocked_user_id", 3));
		start("student@example.edu");
		openProfileTab();
		tap("Settings");
		assertSame(PrivacySettingsPage.class, top().getClass());

		tap("Show my groups on my profile");
		// The switch saves at once, with no Save: the server record's is_membership_visible turns
		// false.
		assertFalse(me().getBoolean("is_membership_visible"));

		tap("Blocked users");
		assertSame(BlockedUsersPage.class, top().getClass());
		assertTrue(shown(), shown().contains("Sam Lee") && shown().contains("Jo Park"));
		tap("Sam Lee");
		tapInDialog("Unblock");
		assertFalse(shown(), shown().contains("Sam Lee"));
		// After the first unblock, exactly one block remains on the server.
		assertEquals(1, serverList("user_block?user_id=1").length());
		tap("Jo Park");
		tapInDialog("Unblock");
		assertTrue(shown(), shown().endsWith("Blocked users\nYou have not blocked anyone."));
		back();

		tap("Change password");
		// A wrong current password comes first: the save is refused, and the page stays open for
		// another try.
		type("Current password", "not-my-password");
		type("New password", "new-pass-1");
		type("Confirm new password", "new-pass-1");
		tap("Save");
		assertTrue(dialogShown(), dialogShown().contains("Your current password is not correct."));
		tapInDialog("OK");
		assertSame(ChangePasswordPage.class, top().getClass());
		// type finds the field by its current text, so the wrong password typed above is replaced
		// by the seed account's password.
		type("not-my-password", "student-pass");
		tap("Save");
		// A successful change closes the page back to the privacy settings.
		assertSame(PrivacySettingsPage.class, top().getClass());

		tap("Privacy policy");
		// Robolectric records started activities instead of launching them. The link opened must
		// be the client's privacy_policy_url from the seed.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(seed.getJSONArray("client").getJSONObject(0).getString("privacy_policy_url"), opened.getDataString());

		tap("Close account");
		typeInDialog("Why are you closing your account?", "Graduated");
		tapInDialog("Yes");
		// Closing asks for a reason and then a confirmation. idle lets the request finish before
		// the user record is checked to be gone.
		idle();
		assertEquals(0, serverList("user?id=1").length());
		assertSame(WelcomeHomePage.class, top().getClass());
	}

	@Test
	public void changingCampusKeepsTheUserSignedInUnderTheNewSchool() throws Exception {
		start("student@example.edu");
		openProfileTab();
		tap("My campus");
		// Picks the seed's second campus, id 2, and confirms the switch.
		tapRow("Example University, North Campus");
		tapInDialog("Yes");
		// The new school id must reach four places: the server record, the session's user, the app
		// settings' selected school and the account manager's state.
		assertEquals(2, me().getInt("school_id"));
		assertEquals(2, activity.getAppController().getUserSession().getUser().school_id);
		assertEquals(Integer.valueOf(2), activity.getAppController().getAppSettings().getSelectedSchool());
		assertEquals("", dialogShown());
		assertSame(String.valueOf(top()), HomePage.class, top().getClass());
		assertEquals(2, activity.getAppController().getAccountManager().getState().getSchool().id);
		// The configuration is loaded for the new school as well.
		assertNotNull(activity.getAppController().getAccountManager().getState().getConfiguration());
	}
}
