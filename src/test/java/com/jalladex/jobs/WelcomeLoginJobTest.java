/*
 * Signs in from the welcome page with the seeded student account. The tests cover the dialogs of a
 * failed attempt, a password reset request, the support page and back, and signing in again after
 * the session event that ends a session. The last test uses a hidden button on the welcome page
 * that opens a password dialog only after four taps. The user session and AppSettings are read to
 * confirm who is signed in and with which persona.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.JobTestBase;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.page.profile.edit.support.SupportPage;

import org.json.JSONArray;
import org.junit.Test;

/** Login from the welcome page: a wrong password, forgot password, help, then signed in. */
public class WelcomeLoginJobTest extends JobTestBase {

	@Test
	public void logInAfterAWrongPassword() throws Exception {
		start(null);
		tap("Log in");
		assertTrue(top() instanceof LoginPage);
		type("Email", "student@example.edu");
		type("Password", "wrong-pass");
		tap("Log in");
		assertTrue(dialogShown(), dialogShown().contains("Invalid email or password"));
		// "No" dismisses the failure dialog and stays on the login page.
		tapInDialog("No");
		assertTrue(top() instanceof LoginPage);

		tap("Forgot password?");
		// The dialog carries the email already typed, and sending creates exactly one
		// password_reset record for it on the server.
		assertTrue(dialogShown(), dialogShown().contains("student@example.edu"));
		tapInDialog("Send instructions");
		assertTrue(dialogShown(), dialogShown().contains("An email has been sent"));
		JSONArray resets = serverList("password_reset");
		assertEquals(1, resets.length());
		assertEquals("student@example.edu", resets.getJSONObject(0).getString("email"));
		tapInDialog("OK");

		tap("Help");
		assertTrue(top() instanceof SupportPage);
		tap("Back");
		assertTrue(top() instanceof LoginPage);

		// The password field is addressed by the text it still holds from the failed attempt.
		type("wrong-pass", "student-pass");
		tap("Log in");
		assertTrue(top().getClass().getName(), top() instanceof HomePage);
		assertEquals("Alex", activity.getAppController().getUserSession().getUser().firstname);
		// The user's school and persona load after the login: the home page names the campus.
		assertEquals("Student", activity.getAppController().getAppSettings().getCurrentPersona().name);
		((androidx.recyclerview.widget.RecyclerView) top().getView().findViewById(com.oohlala.uclasol.R.id.page_home_main_listview)).scrollToPosition(0);
		idle();
		assertTrue(shown(), shown().contains("Main Campus"));
	}

	@Test
	public void logInAgainFromTheWelcomePageAfterAnExpiredSession() throws Exception {
		start("student@example.edu");
		activity.getAppController().getUserSession().onServiceEvent(1, null);
		idle();
		tapInDialog("Cancel");
		tap("Log in");
		type("Email", "student@example.edu");
		type("Password", "student-pass");
		tap("Log in");
		assertTrue(top().getClass().getName(), top() instanceof HomePage);
	}

	@Test
	public void logInAgainWhenTheFirstLogInWasStraightFromTheWelcomePage() throws Exception {
		logInFromWelcome("student@example.edu", "student-pass");
		activity.getAppController().getUserSession().onServiceEvent(1, null);
		idle();
		tapInDialog("Cancel");
		tap("Log in");
		// Only the password is typed, so the email field is expected to be filled from the earlier
		// sign-in.
		type("Password", "student-pass");
		tap("Log in");
		assertTrue(top().getClass().getName(), top() instanceof HomePage);
		assertEquals("Student", activity.getAppController().getAppSettings().getCurrentPersona().name);
	}

	@Test
	public void reviewerLogsInThroughTheHiddenButton() throws Exception {
		add("user", new org.json.JSONObject().put("id", 50).put("school_id", 1).put("school_persona_id", 1)
				.put("email", "reviewer@app-vendor.example").put("password", "review-pass").put("firstname", "Rita").put("lastname", "Reviewer"));
		start(null);
		android.view.View ghost = top().getView().findViewById(com.oohlala.uclasol.R.id.subpage_welcome_home_reviewer_ghost_login_button);
		for (int i = 0; i < 3; i++) {
			ghost.performClick();
		}
		// Three taps open no dialog; the fourth opens the password prompt.
		assertEquals("three taps open nothing", "", dialogShown());
		ghost.performClick();
		typeInDialog("Password", "wrong");
		tapInDialog("Log in");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("Something went wrong"));
		tapInDialog("OK");
		assertEquals(null, activity.getAppController().getUserSession().getUser());

		// After the failed try, four taps are needed again to reopen the prompt, so the tap count
		// starts over.
		for (int i = 0; i < 4; i++) {
			ghost.performClick();
		}
		typeInDialog("Password", "review-pass");
		tapInDialog("Log in");
		idle();
		assertEquals("Rita", activity.getAppController().getUserSession().getUser().firstname);
		// A successful sign-in through the hidden button removes the welcome page from the
		// container.
		assertEquals(null, mainView().getPagesContainer().getPage(com.jalladex.view.welcome.WelcomeHomePage.class));
	}
}
