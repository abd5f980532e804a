package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.JobTestBase;
import com.jalladex.controller.service.AppSettings;
import com.jalladex.view.profile.edit.PageByIdAction;
import com.jalladex.view.signup.SignUpPage;
import com.jalladex.view.welcome.WelcomeHomePage;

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
		activity.getDialog().getRequestController().signIn("student@example.edu", "not-my-password");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("Invalid email or password"));
		assertTrue(top() instanceof WelcomeHomePage);
		tapInDialog("Reset");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("An email has been sent"));
		assertEquals("student@example.edu", serverList("password_reset").getJSONObject(0).getString("email"));
	}

	@Test
	public void anExpiredSessionSignsOutAndLeadsToSignUp() throws Exception {
		// the school picked on the welcome page before signing in
		new AppSettings(RuntimeEnvironment.getApplication()).setSelectedSchool(1, 1);
		start("student@example.edu");
		activity.getDialog().getUserSession().onServiceEvent(1, null);
		idle();
		assertNull(activity.getDialog().getUserSession().getUser());
		assertTrue(dialogShown(), dialogShown().contains("Session expired"));
		assertTrue(top() instanceof WelcomeHomePage);
		tapInDialog("Sign in");
		assertTrue(String.valueOf(top()), top() instanceof SignUpPage);
	}

	@Test
	public void trialOtherSchoolAndNetworkErrorsShowTheirMessages() throws Exception {
		start("student@example.edu");
		activity.getDialog().getUserSession().onServiceEvent(4, null);
		idle();
		assertTrue(String.valueOf(top()), top() instanceof PageByIdAction);
		assertTrue(shown(), shown().contains("Your trial period has ended."));
		assertNull("the trial check stays: signed out", activity.getDialog().getUserSession().getUser());

		activity.getDialog().getUserSession().onServiceEvent(5, null);
		idle();
		assertTrue(dialogShown(), dialogShown().contains("This account belongs to a different school."));

		api.stop();
		api = null;
		activity.getDialog().getRequestController().signIn("student@example.edu", "student-pass");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("The network could not be reached"));
	}
}
