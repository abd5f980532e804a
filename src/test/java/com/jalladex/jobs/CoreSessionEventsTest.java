/*
 * Exercises the app's response to sign-in failures and session events, using the real request
 * controller against the test server. Each case triggers a sign-in or a service event and lets the
 * looper run. It then checks the dialog or page shown, whether the session still holds a User, and
 * where the dialog's button leads. Trial cases change the server record with a direct
 * SLMAPIWebServiceCaller PUT, so the app keeps its old view until its next request or a cold
 * start.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.JobTestBase;
import com.jalladex.StartApp;
import com.jalladex.controller.service.AppSettings;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.profile.edit.PageByIdAction;
import com.jalladex.view.signup.SignUpPage;
import com.jalladex.view.welcome.WelcomeHomePage;
import com.oohlala.uclasol.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Session events: each shows its dialog and leads where it says; the interface goes back to the
 * welcome page, the session is closed.
 */
public class CoreSessionEventsTest extends JobTestBase {

	@Test
	public void wrongCredentialsOfferAResetToTheTypedEmail() throws Exception {
		start(null);
		// Calls signIn directly instead of typing in the form, so only the reply handling is under
		// test.
		activity.getAppController().getRequestController().signIn("student@example.edu", "not-my-password");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("Invalid email or password"));
		assertTrue(top() instanceof WelcomeHomePage);
		tapInDialog("Reset");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("An email has been sent"));
		// The reset request reaches the server with the email used at sign in; the user is not
		// asked to type it again.
		assertEquals("student@example.edu", serverList("password_reset").getJSONObject(0).getString("email"));
	}

	@Test
	public void anExpiredSessionSignsOutAndLeadsToSignUp() throws Exception {
		start("student@example.edu");
		// Service event 1 with no payload is what these tests use to end the session; the User is
		// already cleared when the dialog appears.
		activity.getAppController().getUserSession().onServiceEvent(1, null);
		idle();
		assertNull(activity.getAppController().getUserSession().getUser());
		assertTrue(dialogShown(), dialogShown().contains("Session expired"));
		assertTrue(top() instanceof WelcomeHomePage);
		tapInDialog("Sign in");
		assertTrue(String.valueOf(top()), top() instanceof SignUpPage);
	}

	@Test
	public void anExpiredSessionLeadsToSignUpAfterAFirstLogInStraightFromTheWelcomePage() throws Exception {
		// The same event after a first log in made straight from the welcome page, a different
		// route to the signed-in state that must lead to the same place.
		logInFromWelcome("student@example.edu", "student-pass");
		activity.getAppController().getUserSession().onServiceEvent(1, null);
		idle();
		tapInDialog("Sign in");
		assertTrue(String.valueOf(top()), top() instanceof SignUpPage);
	}

	@Test
	public void aTrialThatEndsWhileSignedInIsRefusedAtTheNextRequest() throws Exception {
		// 4000000000 needs the long suffix because it is above Java's int maximum of 2147483647;
		// the 1600000000 written later fits in an int.
		add("user", json("id", 5, "school_id", 1, "school_persona_id", 1, "email", "trial@example.edu", "password", "trial-pass", "firstname", "Tia", "status", 2, "trial_end_epoch", 4000000000L));
		start("trial@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("Edit");
		// Changes the server record without the app's token, so the app learns of it only at its
		// next request, the Save below.
		new SLMAPIWebServiceCaller(api.getBaseUrl(), null).execute("PUT", "user/5", null, json("trial_end_epoch", 1600000000), User.class);
		tap("Tia");
		type("Tia", "Tina");
		tap("Save");
		assertTrue(shown(), shown().contains("Your trial period has ended."));
		assertNull("the trial check stays: signed out", activity.getAppController().getUserSession().getUser());
		// The refused save left the server's first name as it was.
		assertEquals("Tia", ((org.json.JSONObject) stored("user/5")).getString("firstname"));
	}

	@Test
	public void signInsOfAnEndedTrialOrAnotherSchoolAndNetworkErrorsShowTheirMessages() throws Exception {
		add("user", json("id", 5, "school_id", 1, "email", "trial@example.edu", "password", "trial-pass", "status", 2, "trial_end_epoch", 1600000000));
		add("user", json("id", 6, "school_id", 2, "email", "north@example.edu", "password", "north-pass", "status", 1));
		add("school", json("id", 4, "name", "Other University", "client_id", 2, "app_url_android", "https://play.example.com/other-app"));
		add("user", json("id", 7, "school_id", 4, "email", "jo@other.edu", "password", "jo-pass", "status", 1));
		// the school picked on the welcome page before signing in
		new AppSettings(RuntimeEnvironment.getApplication()).setSelectedSchool(1, 1);
		start(null);
		activity.getAppController().getRequestController().signIn("trial@example.edu", "trial-pass");
		idle();
		assertTrue(String.valueOf(top()), top() instanceof PageByIdAction);
		assertTrue(shown(), shown().contains("Your trial period has ended."));
		assertNull("the trial check stays: signed out", activity.getAppController().getUserSession().getUser());

		// User 6 belongs to school 2 while the selected school is 1, so the sign-in is refused and
		// no User is kept.
		activity.getAppController().getRequestController().signIn("north@example.edu", "north-pass");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("This account belongs to a different school."));
		assertNull(activity.getAppController().getUserSession().getUser());

		// School 4 has its own app_url_android, so the refusal offers a Download button.
		activity.getAppController().getRequestController().signIn("jo@other.edu", "jo-pass");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("This school has its own app.") && dialogShown().contains("Download"));
		assertNull(activity.getAppController().getUserSession().getUser());

		// With the server stopped, the next sign-in fails at the connection and shows the network
		// message.
		api.stop();
		api = null;
		activity.getAppController().getRequestController().signIn("student@example.edu", "student-pass");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("The network could not be reached"));
	}

	@Test
	public void aTrialThatEndedBeforeAColdStartShowsItsPage() throws Exception {
		add("user", json("id", 5, "school_id", 1, "school_persona_id", 1, "email", "trial@example.edu", "password", "trial-pass", "status", 2, "trial_end_epoch", 4000000000L));
		start("trial@example.edu");
		new SLMAPIWebServiceCaller(api.getBaseUrl(), null).execute("PUT", "user/5", null, json("trial_end_epoch", 1600000000), User.class);
		// Destroys the activity and launches a fresh one with the same seed, so the stored session
		// is checked at start against the changed server record.
		StartApp.destroy();
		activity = StartApp.launch(api, seed.toString(), null);
		idle();
		assertTrue(shown(), shown().contains("Your trial period has ended."));
		assertNull("the trial check stays: signed out", activity.getAppController().getUserSession().getUser());
	}
}
