/*
 * Fills the sign-up page reached through startAsNewStudent and checks each refusal's dialog, the
 * user records on the server and the pages stacked after success. It also checks that the chosen
 * persona survives going back and a relaunch. A relaunch uses StartApp.destroy and then
 * StartApp.launch with the same api and seed, so what survives comes from what the app stored and
 * not from the old activity.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalladex.JobTestBase;
import com.jalladex.StartApp;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.onboarding.OnboardingSubPage;
import com.jalladex.view.profile.edit.UserProfileEditPage;
import com.jalladex.view.signup.SignUpPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.junit.Test;

/** Sign-up from the welcome pages: errors shown by field, then the account, signed in, profile edit. */
public class WelcomeSignUpJobTest extends JobTestBase {

	private void toSignUp() throws Exception {
		startAsNewStudent();
		assertTrue(top().getClass().getName(), top() instanceof SignUpPage);
	}

	/**
	 * Sets the four fields by their labels; tests later replace a value by addressing its field by
	 * the text it holds.
	 */
	private void fill(String email, String password) {
		type("Email", email);
		type("Password", password);
		type("First name", "Sam");
		type("Last name", "Lee");
	}

	@Test
	public void signUpAfterAWrongDomain() throws Exception {
		toSignUp();
		fill("sam@other.org", "secret-1");
		tap("Sign up");
		assertTrue(dialogShown(), dialogShown().contains("Please use a school email address (@example.edu)."));
		tapInDialog("OK");
		// No user record was created for the refused email.
		assertEquals(0, serverList("user?email=sam@other.org").length());

		type("sam@other.org", "sam@example.edu");
		tap("Sign up");
		assertTrue(dialogShown(), dialogShown().contains("Your account was created. A confirmation was sent to sam@example.edu."));
		JSONArray users = serverList("user?email=sam@example.edu");
		assertEquals(1, users.length());
		assertEquals("Lee", users.getJSONObject(0).getString("lastname"));
		assertEquals("Sam", activity.getAppController().getUserSession().getUser().firstname);
		// Signed in: the home page, the profile edit step over it, the onboarding on top.
		assertTrue(mainView().getPagesContainer().getPage(HomePage.class) != null);
		assertTrue(mainView().getPagesContainer().getPage(UserProfileEditPage.class) != null);
		assertTrue(mainView().getPagesContainer().getPage(SignUpPage.class) == null);
		assertTrue(top().getClass().getName(), top() instanceof OnboardingSubPage);
	}

	@Test
	public void backFromSignUpKeepsThePersonaSoNoGuestGetsIn() throws Exception {
		toSignUp();
		// Backing out of sign-up keeps the persona, yet the tab bar stays hidden both now and
		// after a restart, so no one gets in without an account.
		activity.onBackPressed();
		idle();
		assertEquals("Student", activity.getAppController().getAppSettings().getCurrentPersona().name);
		assertEquals(View.GONE, activity.findViewById(R.id.main_view_tabs_container_normal).getVisibility());
		StartApp.destroy();
		activity = StartApp.launch(api, seed.toString(), null);
		idle();
		assertEquals("after a restart", View.GONE, activity.findViewById(R.id.main_view_tabs_container_normal).getVisibility());
	}

	@Test
	public void existingAccountAndShortPasswordAreRefused() throws Exception {
		toSignUp();
		// "short" has five characters, under the six the dialog asks for; with "long-enough" the
		// form is refused again because the email already belongs to a user.
		fill("student@example.edu", "short");
		tap("Sign up");
		assertTrue(dialogShown(), dialogShown().contains("at least 6 characters"));
		tapInDialog("OK");
		type("short", "long-enough");
		tap("Sign up");
		assertTrue(dialogShown(), dialogShown().contains("student@example.edu"));
		assertTrue(dialogShown(), dialogShown().contains("already"));
		// Still exactly one user with that email, and the page stays on sign-up.
		assertEquals(1, serverList("user?email=student@example.edu").length());
		assertTrue(top() instanceof SignUpPage);
	}

	@Test
	public void theSignedUpUserKeepsThePersonaAcrossARestart() throws Exception {
		toSignUp();
		fill("sam@example.edu", "secret-1");
		tap("Sign up");
		assertTrue(top() instanceof OnboardingSubPage);
		// Persona 1 is stored on the new user; after the relaunch the current persona is Student
		// and an app configuration is loaded.
		assertEquals(1, serverList("user?email=sam@example.edu").getJSONObject(0).getInt("school_persona_id"));
		StartApp.destroy();
		activity = StartApp.launch(api, seed.toString(), null);
		idle();
		assertEquals("Student", activity.getAppController().getAppSettings().getCurrentPersona().name);
		assertTrue(activity.getAppController().getAccountManager().getSchoolSettings().getAppConfiguration() != null);
	}
}
