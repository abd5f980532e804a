/*
 * Tests the health menu reached from the profile tab, with every feature flag turned on by a
 * helper before the app starts. Each test seeds health_pass, unified_attendance_log or
 * form_response rows for user 1, opens the menu and taps one row, then checks the page on top and
 * its text. The time-based cases use the current clock or advance the main looper, so the pass
 * expiry and the response window are measured in real seconds.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalladex.view.health.HealthAndWellnessSubPage;
import com.jalladex.view.health.HealthPassSubPage;
import com.jalladex.view.page.BasePage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;

/**
 * Health and wellness from the profile: the menu of what the school turned on, the campus pass,
 * the assessment history and the location log.
 */
public class HealthJobTest extends CampusTileJobBase {

	/**
	 * Must run before start(), since it edits the config and the seeded user that the app loads;
	 * it ties the health features to service provider 2 and gives user 0 the student number that
	 * the pass page is later checked for.
	 */
	private void healthEnabled() throws Exception {
		config().put("health_wellness_enabled", true).put("health_pass_enabled", true)
				.put("assessment_history_enabled", true).put("location_log_enabled", true).put("service_provider_id", 2);
		seed.getJSONArray("user").getJSONObject(0).put("student_identifier", "20231234");
	}

	private void openMenu() throws Exception {
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("Health and wellness");
		assertTrue(top() instanceof HealthAndWellnessSubPage);
	}

	/**
	 * Counts the occurrences of part in text. The quoted pattern treats part literally, and the
	 * limit of -1 keeps trailing empty pieces, so "ab ab" split on "ab" gives three pieces and a
	 * count of 2.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void passShowsForTheStudentAndTheMenuStaysTheSame() throws Exception {
		healthEnabled();
		add("health_pass", json("id", 1, "user_id", 1, "name", "Cleared for campus", "label", "Cleared", "description", "Show this at the door.",
				"valid_for", 300, "color_gradient_data", json("colors", new JSONArray().put("#2e7d32").put("#66bb6a"), "angle", 90)));
		start("student@example.edu");
		openMenu();
		String menu = shown();
		assertTrue(menu, menu.contains("My campus pass") && menu.contains("Assessment history") && menu.contains("Location log"));

		tap("My campus pass");
		assertTrue(top() instanceof HealthPassSubPage);
		String shown = shown();
		// The name and the student number come from the seeded user, not from the pass row.
		assertTrue(shown, shown.contains("Cleared for campus") && shown.contains("Cleared") && shown.contains("Alex Martin")
				&& shown.contains("20231234") && shown.contains("Show this at the door."));

		// Closing the pass page and returning must not add the menu rows a second time, hence the
		// count of one.
		top().closeSubPage();
		idle();
		assertTrue(top() instanceof HealthAndWellnessSubPage);
		assertEquals("each row once: " + shown(), 1, count(shown(), "My campus pass"));
	}

	@Test
	public void passPageClosesWhenThePassRunsOut() throws Exception {
		healthEnabled();
		add("health_pass", json("id", 1, "user_id", 1, "name", "Cleared for campus", "label", "Cleared", "valid_for", 90));
		start("student@example.edu");
		openMenu();
		tap("My campus pass");
		// The pass is valid for 90 seconds: after 60 seconds of looper time it is still shown, and
		// after 100 seconds in total it has run out and the page has closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue("still valid", top() instanceof HealthPassSubPage);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		idle();
		assertTrue("ran out", top() instanceof HealthAndWellnessSubPage);
	}

	@Test
	public void noPassClosesThePassPage() throws Exception {
		healthEnabled();
		start("student@example.edu");
		openMenu();
		tap("My campus pass");
		// With no health_pass row for user 1, the pass page closes at once and leaves the menu on
		// top.
		assertTrue("no pass for this student", top() instanceof HealthAndWellnessSubPage);
	}

	@Test
	public void locationLogListsTheProviderCheckIns() throws Exception {
		healthEnabled();
		long now = System.currentTimeMillis() / 1000;
		// Only check-ins with obj_id 2, the provider set in healthEnabled, are expected; the third
		// row, at obj_id 4, must stay hidden even though it is the newest.
		add("unified_attendance_log", json("id", 1, "user_id", 1, "activity_type", 3, "obj_id", 2, "name", "Library entrance", "check_in_time_epoch", now - 3600));
		add("unified_attendance_log", json("id", 2, "user_id", 1, "activity_type", 3, "obj_id", 2, "name", "Gym front desk", "check_in_time_epoch", now - 7200));
		add("unified_attendance_log", json("id", 3, "user_id", 1, "activity_type", 3, "obj_id", 4, "name", "Another provider", "check_in_time_epoch", now));
		start("student@example.edu");
		openMenu();

		tap("Location log");
		String shown = shown();
		assertTrue(shown, shown.contains("Library entrance") && shown.contains("Gym front desk"));
		assertFalse(shown, shown.contains("Another provider"));
	}

	@Test
	public void assessmentHistoryListsRecentResponses() throws Exception {
		healthEnabled();
		long now = System.currentTimeMillis() / 1000;
		add("form_response", json("id", 1, "user_id", 1, "form", json("id", 3, "name", "Daily symptom check"), "form_name", "Daily symptom check", "response_completed_epoch", now - 600));
		add("form_response", json("id", 2, "user_id", 1, "form", json("id", 4, "name", "Travel declaration"), "form_name", "Travel declaration", "response_completed_epoch", now - 1200));
		// This response was completed 30 days (2,592,000 seconds) ago and falls outside the
		// window, so its form name appears once, from the first response only.
		add("form_response", json("id", 3, "user_id", 1, "form", json("id", 3, "name", "Daily symptom check"), "form_name", "Daily symptom check", "response_completed_epoch", now - 30 * 86400));
		start("student@example.edu");
		openMenu();

		tap("Assessment history");
		BasePage page = top();
		String shown = shown();
		// The failure message names the top page's class as well as its text, for the case where
		// the tap did not open the expected page.
		assertTrue(page.getClass().getName() + ": " + shown, shown.contains("Daily symptom check") && shown.contains("Travel declaration"));
		assertEquals("a month-old response is out of the window: " + shown, 1, count(shown, "Daily symptom check"));
	}
}
