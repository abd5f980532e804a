/*
 * Starts the app with the developer console switched on through AppSettings before launch, then
 * drives the console's tabs through views found inside its container. The first test makes WebView
 * log entries by running the web sign-in flow, then checks the log, its filter spinner, a tool
 * that refuses a second sign-in and the session summary. The second test uses a console tool to
 * move the user to another school, then checks both the stored user record and the current
 * account.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalladex.JobTestBase;
import com.jalladex.controller.service.AppSettings;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The developer console, switched on to start with the app: captured log with filter, tools, summary. */
public class WelcomeDevConsoleJobTest extends JobTestBase {

	@Test
	public void consoleCapturesTheLogAndSummarizesTheSession() throws Exception {
		add("integration_data", new JSONObject().put("id", 2).put("client_id", 1).put("integration_short_name", "Campus SIS")
				.put("auth_method", 1).put("has_user_event_data", true)
				.put("client_auth", new JSONArray().put(new JSONObject().put("url", "https://sso.example.edu/login")
						.put("match_field", "response.url").put("match_str", "https://sso.example.edu/done*").put("temp_password", "response.url"))));
		// The setting is written before start so the console is present from the first launch; the
		// console view is then found by id rather than through the page stack.
		new AppSettings(RuntimeEnvironment.getApplication()).setStartConsoleOnLaunch(true);
		start("student@example.edu");
		View console = activity.findViewById(R.id.component_dev_console_container);
		assertTrue(shown(console), shown(console).contains("Dev"));

		// Something to log: the web sign-in page loads two pages.
		tap(activity.findViewById(R.id.main_view_tabs_container_normal).findViewById(R.id.main_view_tab_profile));
		tap("Campus SIS");
		tap("Connect with Campus SIS");
		android.webkit.WebView webView = top().getView().findViewById(R.id.subpage_integration_auth_webview);
		// Two simulated page finishes give two distinct "Finished loading URL" entries for the log
		// to show.
		WelcomeIntegrationJobTest.finishLoading(webView, "https://sso.example.edu/login?step=2");
		WelcomeIntegrationJobTest.finishLoading(webView, "https://sso.example.edu/login?step=3");

		tap(find(console, "Dev"));
		tap(find(console, "Log"));
		// Refresh is tapped before reading, so the log shown includes the entries made by the web
		// sign-in.
		tap(find(console, "Refresh"));
		String log = shown(console);
		assertTrue(log, log.contains("Finished loading URL: https://sso.example.edu/login?step=2"));
		assertTrue(log, log.contains("Finished loading URL: https://sso.example.edu/login?step=3"));
		// The Spinner is reached by walking up from the "No filter" view to its parent's parent, a
		// ListView, and taking that list's first child, so this depends on the console's current
		// layout.
		Spinner filter = (Spinner) ((ListView) ((View) find(console, "No filter").getParent()).getParent()).getChildAt(0);
		// Selection 1 is expected to hide the WebView entries and selection 2 to show them; each
		// change gets an idle pass so the list is redrawn before it is read.
		filter.setSelection(1);
		idle();
		assertFalse("MISC only", shown(console).contains("Finished loading URL"));
		filter.setSelection(2);
		idle();
		assertTrue("WEBVIEW only", shown(console).contains("Finished loading URL: https://sso.example.edu/login?step=3"));

		tap(find(console, "Tools"));
		tap(find(console, "Open login page"));
		// The seeded user is already signed in, so the tool answers with a dialog instead of
		// opening the page.
		assertTrue(dialogShown(), dialogShown().contains("User already signed in"));
		tapInDialog("OK");

		tap(find(console, "Summary"));
		String summary = shown(console);
		// The summary is matched with embedded newlines, so label order and line breaks both
		// matter.
		assertTrue(summary, summary.contains("Client ID: 1\nSchool ID: 1\nUser ID: 1"));
		assertTrue(summary, summary.contains("Current persona: Student (1)"));
		assertTrue(summary, summary.contains("Client\n{") && summary.contains("\"branding_name\": \"Example U\""));
	}

	@Test
	public void changeUserSchoolMovesTheUserToThePersonasSchool() throws Exception {
		// The seed is edited before start so the app launches with this user flagged is_dev.
		seed.getJSONArray("user").getJSONObject(0).put("is_dev", true);
		new AppSettings(RuntimeEnvironment.getApplication()).setStartConsoleOnLaunch(true);
		start("student@example.edu");
		View console = activity.findViewById(R.id.component_dev_console_container);
		tap(find(console, "Dev"));
		tap(find(console, "Tools"));
		tap(find(console, "Change user school by id"));
		typeInDialog("School ID?", "2");
		tapInDialog("OK");
		// The school's one persona comes chosen; Save takes it, as it is not the user's own.
		tapId(R.id.header_validate_button);
		// Both the stored record and the in-app account's school are checked, so the change must
		// reach the server record and the current account.
		JSONObject user = (JSONObject) stored("user/1");
		assertEquals(2, user.getInt("school_id"));
		assertEquals(3, user.getInt("school_persona_id"));
		assertEquals("North Campus", activity.getAppController().getAccountManager().getCurrentAccount().getSchool().short_name);
	}
}
