/*
 * Walks the welcome flow from a signed-out start(null): branding, the school list, the persona
 * list and the sign-up page they lead to. It also covers leaving sandbox mode and re-entering the
 * flow after a session ends. Checks are made on the shown text, the top page class and AppSettings
 * values.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.JobTestBase;
import com.jalladex.view.signup.SignUpPage;
import com.jalladex.view.welcome.WelcomeHomePage;

import org.junit.Test;

/** The welcome page: branding, Get started, school then persona selection, sandbox exit. */
public class WelcomeJobTest extends JobTestBase {

	@Test
	public void getStartedPicksSchoolThenPersonaThenSignUp() throws Exception {
		start(null);
		assertTrue(shown(), shown().startsWith("Example U"));
		tap("Get started");
		String schools = shown();
		assertTrue(schools, schools.contains("Example University, Main Campus") && schools.contains("Example University, North Campus"));
		// Test Campus is seeded but must not be offered in the normal list.
		assertFalse(schools, schools.contains("Test Campus"));
		tap("Next");
		// The whole text is compared before and after, showing that Next did not move on while no
		// school was picked.
		assertEquals("next does nothing before a school is picked", schools, shown());

		tap("Example University, North Campus");
		// Of the two taps the later pick wins, so the selected school ends as 1, Main Campus.
		tap("Example University, Main Campus");
		tap("Next");
		String personas = shown();
		assertTrue(personas, personas.contains("Student") && personas.contains("Visitor"));
		tap("Student");
		tap("Next");
		assertTrue(top().getClass().getName(), top() instanceof SignUpPage);
		assertTrue(shown(), shown().contains("Only @example.edu email addresses are allowed."));
		assertEquals(Integer.valueOf(1), activity.getAppController().getAppSettings().getSelectedSchool());
	}

	@Test
	public void aSchoolWithOnePersonaNeedingLoginGoesStraightToSignUp() throws Exception {
		start(null);
		tap("Get started");
		tap("Example University, North Campus");
		// North Campus skips the persona list, and its sign-up page shows no email-domain line,
		// unlike the Main Campus path.
		tap("Next");
		assertTrue(top().getClass().getName(), top() instanceof SignUpPage);
		assertFalse(shown(), shown().contains("email addresses are allowed"));
	}

	@Test
	public void exitTestEnvironment() throws Exception {
		start(null);
		activity.getAppController().setSandboxMode(true);
		// Two idle passes are run after the mode change before the page is read.
		idle();
		idle();
		assertTrue(shown(), shown().startsWith("Example University\nExit test environment"));
		tap("Exit test environment");
		idle();
		assertFalse(activity.getAppController().getAppSettings().isSandboxMode());
		assertTrue(shown(), shown().startsWith("Example U\nGet started"));
		tap("Get started");
		// After the sandbox exit, Get started offers the normal school list again.
		assertTrue(shown(), shown().contains("Example University, Main Campus"));
	}

	@Test
	public void nextLeavesThePersonaPageWhenTheSamePersonaIsPickedAgain() throws Exception {
		add("user", json("id", 6, "school_id", 1, "school_persona_id", 2, "email", "guest@example.edu", "password", "guest-pass"));
		start("guest@example.edu");
		// The session event is followed by a dialog whose Cancel leaves the user on the welcome
		// page, as in the expired-session login test.
		activity.getAppController().getUserSession().onServiceEvent(1, null);
		idle();
		tapInDialog("Cancel");
		tap("Get started");
		tap("Example University, Main Campus");
		tap("Next");
		tap("Visitor");
		tap("Next");
		assertFalse(top().getClass().getName(), top().getClass().getName().contains("PersonaSelectionPage"));
		// The welcome home page must be gone from the pages container, not just covered.
		assertNull(mainView().getPagesContainer().getPage(WelcomeHomePage.class));
	}
}
