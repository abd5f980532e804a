/*
 * Signs in a newly added user whose school_persona_id is 0 and follows onboarding through the
 * picture, favorites and completion pages. It checks the session level before and after, the
 * favorites saved on the server, and the home page shown at the end.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.JobTestBase;

import com.jalladex.view.home.HomePage;
import com.jalladex.view.onboarding.CompletedPage;
import com.jalladex.view.onboarding.FavoritesPage;
import com.jalladex.view.onboarding.OnboardingUserPictureSubPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The onboarding of a new account: picture, favorites saved, completed. */
public class WelcomeOnboardingJobTest extends JobTestBase {

	/**
	 * The user must be added before logInFromWelcome starts the app.
	 */
	private void logInNewUser() throws Exception {
		add("user", new JSONObject().put("id", 60).put("school_id", 1).put("school_persona_id", 0)
				.put("email", "nina@example.edu").put("password", "nina-pass").put("firstname", "Nina").put("lastname", "Novak"));
		logInFromWelcome("nina@example.edu", "nina-pass");
	}

	@Test
	public void onboardingSavesTheFavoritesPickedAndEnds() throws Exception {
		logInNewUser();
		// The session level reads 2 while onboarding runs and 1 after Done.
		assertEquals(2, activity.getAppController().getUserSession().getSessionLevel());
		assertTrue(top().getClass().getName(), top() instanceof OnboardingUserPictureSubPage);
		assertTrue(shown(), shown().contains("Welcome, Nina! Let's get started."));
		tap("Not now");

		assertTrue(top().getClass().getName(), top() instanceof FavoritesPage);
		String offered = shown();
		assertTrue(offered, offered.contains("Campus map") && offered.contains("Events") && offered.contains("Clubs"));
		tap("Next");
		// Next with no pick stays on the favorites page.
		assertTrue("next does nothing before a pick", top() instanceof FavoritesPage);
		// Clubs is tapped twice and ends unpicked, so only Events and Dining are saved, in tap
		// order.
		tap("Events");
		tap("Clubs");
		tap("Clubs");
		tap("Dining");
		tap("Next");
		JSONArray saved = serverList("user_favorite?user_id=60");
		assertEquals(2, saved.length());
		assertEquals("Events", saved.getJSONObject(0).getJSONObject("obj").getString("name"));
		assertEquals("Dining", saved.getJSONObject(1).getJSONObject("obj").getString("name"));

		assertTrue(top().getClass().getName(), top() instanceof CompletedPage);
		assertTrue(shown(), shown().contains("You're all set!"));
		tap("Done");
		assertEquals(1, activity.getAppController().getUserSession().getSessionLevel());
		assertTrue(top().getClass().getName(), top() instanceof HomePage);
		// Dining, saved as a favorite, is expected on the home page after Done.
		assertTrue(shown(), shown().contains("Dining"));
	}
}
