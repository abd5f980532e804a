/*
 * Robolectric tests of the integration settings and the sign-in they start. Each test seeds
 * integration 2 with an auth method, and toConfigPage opens its settings page from the profile
 * tab. The tests then sign in by username and password, through stored credentials, with no auth,
 * or through a web page. They check what the page shows, the academic account records on the
 * server and the credentials kept in the integration store. Two tests start as a new student and
 * sign up through the integration instead.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.JobTestBase;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.login.integration.IntegrationLoginPage;
import com.jalladex.view.page.calendar.terms.subpage.CalendarTermsPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Integration settings reached from the profile tab, and the integration sign-in they start:
 * native login, stored credentials, no-auth with the school email.
 */
public class WelcomeIntegrationJobTest extends JobTestBase {

	/**
	 * auth_method 1 leads to the username and password page, and 0 connects with no login. The
	 * record is returned so callers can chain fields.
	 */
	private JSONObject integration(int authMethod) throws Exception {
		return add("integration_data", new JSONObject().put("id", 2).put("client_id", 1).put("integration_short_name", "Campus SIS")
				.put("auth_method", authMethod).put("has_user_event_data", true).put("has_course_data", true)
				.put("app_credential_prompt_text", "Sign in with your campus account"));
	}

	private void toConfigPage(String row) throws Exception {
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tabs_container_normal).findViewById(R.id.main_view_tab_profile));
		// The profile row reads "Campus SIS" before connecting and "Connected to Campus SIS" once
		// the user has an account.
		tap(row);
		assertTrue(top().getClass().getName(), top() instanceof IntegrationConfigPage);
	}

	@Test
	public void connectShowsTheAccountAndTheCurrentTerm() throws Exception {
		integration(1);
		// Times are in seconds since the epoch. Fall term runs from one day (86400 s) ago to one
		// day ahead, so it is current; Winter term starts 100 days ahead.
		long now = System.currentTimeMillis() / 1000;
		add("user_calendar", new JSONObject().put("user_id", 1).put("school_id", 1).put("type", 10).put("name", "Fall term")
				.put("active_from", now - 86400).put("active_until", now + 86400));
		add("user_calendar", new JSONObject().put("user_id", 1).put("school_id", 1).put("type", 10).put("name", "Winter term")
				.put("active_from", now + 86400 * 100).put("active_until", now + 86400 * 200));
		toConfigPage("Campus SIS");
		assertTrue(shown(), shown().contains("Current term\nFall term"));
		tap("Connect with Campus SIS");
		assertTrue(top().getClass().getName(), top() instanceof IntegrationLoginPage);
		assertTrue(shown(), shown().contains("Sign in with your campus account"));
		type("Username", "alex.m");
		type("Password", "sis-pass");
		tap("Log in");
		idle();
		assertTrue(top().getClass().getName(), top() instanceof IntegrationConfigPage);
		assertTrue(shown(), shown().contains("Account\nalex.m"));
		assertFalse(shown(), shown().contains("Connect with Campus SIS"));
		// Exactly one account exists for user 1 on integration 2, and no other record was added.
		assertEquals(1, serverList("academic_account?integration_id=2&user_id=1").length());
		assertEquals("the login adds no record of its own", 1, serverList("academic_account").length());

		tap("Fall term");
		assertTrue(top().getClass().getName(), top() instanceof CalendarTermsPage);
		assertTrue(shown(), shown().contains("Fall term") && shown().contains("Winter term"));
	}

	@Test
	public void syncNowAsksCredentialsOnceThenUsesTheStoredOnes() throws Exception {
		integration(1);
		// User 7's account must not show. User 1's events status 3 and courses status 4 come out
		// as the "Last synced" and "The last sync failed" lines checked below.
		add("academic_account", new JSONObject().put("user_id", 7).put("integration_id", 2).put("username", "someone.else").put("sso_status", 4));
		add("academic_account", new JSONObject().put("user_id", 1).put("integration_id", 2).put("username", "alex.m").put("sso_status", 4)
				.put("events_sync_status", 3).put("courses_sync_status", 4).put("last_sync_time", 1700000000));
		toConfigPage("Connected to Campus SIS");
		String status = shown();
		assertTrue(status, status.contains("Account\nalex.m"));
		assertTrue(status, status.contains("Assignments\nLast synced "));
		assertTrue(status, status.contains("Courses\nThe last sync failed ("));

		// No credentials are stored yet, so the first sync asks for them.
		tap("Sync now");
		assertTrue(top() instanceof IntegrationLoginPage);
		tap("Log in");
		assertTrue(dialogShown(), dialogShown().contains("Username and password cannot be empty."));
		tapInDialog("OK");
		type("Username", "alex.m");
		type("Password", "sis-pass");
		tap("Log in");
		idle();
		assertTrue(top().getClass().getName(), top() instanceof IntegrationConfigPage);
		// The password typed is kept in the integration store.
		assertEquals("sis-pass", activity.getAppController().getAccountManager().getIntegrationStore().getCredentials().password);

		tap("Sync now");
		assertTrue("stored credentials: no login page", top() instanceof IntegrationConfigPage);
		JSONArray mine = serverList("academic_account?integration_id=2&user_id=1");
		assertEquals("the sync updates the account held", 1, mine.length());
		// Two records remain: user 7's and the one user 1 already had.
		assertEquals("the login leaves no record of its own", 2, serverList("academic_account").length());
	}

	@Test
	public void noAuthIntegrationUsesTheVerifiedSchoolEmail() throws Exception {
		// With auth method 0, connecting needs no login and uses the student's school email.
		integration(0);
		toConfigPage("Campus SIS");
		tap("Connect with Campus SIS");
		idle();
		assertTrue(top() instanceof IntegrationConfigPage);
		assertTrue(shown(), shown().contains("Account\nstudent@example.edu"));
	}

	@Test
	public void integrationSignUpCreatesTheAccountAndSignsIn() throws Exception {
		// has_user_data makes a new student's start land on the integration login page.
		integration(1).put("has_user_data", true);
		startAsNewStudent();
		assertTrue(top().getClass().getName(), top() instanceof IntegrationLoginPage);
		type("Username", "sam@example.edu");
		type("Password", "sis-pass");
		tap("Log in");
		idle();
		// A user is created with the username as its email and is then signed in.
		assertEquals(1, serverList("user?email=sam@example.edu").length());
		assertEquals("sam@example.edu", activity.getAppController().getUserSession().getUser().email);
		int userId = activity.getAppController().getUserSession().getUser().id;
		assertEquals("the account is the new user's", 1, serverList("academic_account?integration_id=2&user_id=" + userId).length());
	}

	@Test
	public void integrationSignUpOfATakenEmailLinksTheAccountWithItsUsername() throws Exception {
		integration(1).put("has_user_data", true);
		startAsNewStudent();
		// This email already belongs to the seeded student.
		type("Username", "student@example.edu");
		type("Password", "sis-pass");
		tap("Log in");
		idle();
		JSONArray accounts = serverList("academic_account?school_id=1");
		// The newest account in school 1 carries the username typed.
		assertEquals("student@example.edu", accounts.getJSONObject(accounts.length() - 1).optString("username"));
	}

	@Test
	public void aRunningSignInWaitsUntilTheServerIsDone() throws Exception {
		integration(1);
		// sso_status 3 keeps the wait view showing.
		add("academic_account", json("id", 5, "user_id", 1, "integration_id", 2, "username", "alex.m", "sso_status", 3, "courses_sync_status", 3));
		toConfigPage("Connected to Campus SIS");
		android.view.View waitView = top().getView().findViewById(R.id.page_wait_component);
		assertEquals(android.view.View.VISIBLE, waitView.getVisibility());
		// The account is marked finished by a PUT straight to the server, outside the app. After
		// 4000 ms on the looper the wait view is gone.
		java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(api.getBaseUrl() + "/academic_account/5").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write("{\"sso_status\": 4}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		assertEquals(200, put.getResponseCode());
		com.jalladex.StartApp.runLooper(4000);
		assertEquals(android.view.View.GONE, waitView.getVisibility());
	}

	/** Web sign-in: the page that loads the school's sign-in URL; the token is the URL that matches. */
	static void finishLoading(android.webkit.WebView webView, String url) {
		// Calls the web view client's onPageFinished directly, since no page really loads.
		org.robolectric.Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
	}

	/** The web sign-in page, opened from the settings, of an integration whose token comes from tokenSource. */
	private android.webkit.WebView openWebSignIn(String tokenSource) throws Exception {
		// The client auth entry gives the sign-in URL, matches response.url against a pattern
		// ending in *, and names in temp_password where the token is taken from.
		integration(1).put("client_auth", new JSONArray().put(new JSONObject().put("url", "https://sso.example.edu/login")
				.put("match_field", "response.url").put("match_str", "https://sso.example.edu/done*").put("temp_password", tokenSource)));
		toConfigPage("Campus SIS");
		tap("Connect with Campus SIS");
		return top().getView().findViewById(R.id.subpage_integration_auth_webview);
	}

	@Test
	public void webSignInTakesTheTokenFromTheMatchingUrl() throws Exception {
		android.webkit.WebView webView = openWebSignIn("response.url");
		assertEquals("https://sso.example.edu/login", org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl());
		// The step=2 address does not match the done pattern, so no token is taken yet.
		finishLoading(webView, "https://sso.example.edu/login?step=2");
		assertFalse("no token yet", top() instanceof IntegrationConfigPage);
		// This address matches, and the whole URL is stored as the password.
		finishLoading(webView, "https://sso.example.edu/done?token=abc");
		idle();
		assertTrue(top().getClass().getName(), top() instanceof IntegrationConfigPage);
		assertEquals("https://sso.example.edu/done?token=abc", activity.getAppController().getAccountManager().getIntegrationStore().getCredentials().password);
		assertTrue(shown(), shown().contains("Account\nstudent@example.edu"));
	}

	@Test
	public void webSignInWithoutItsCookieConnectsNothing() throws Exception {
		// The token is expected from a cookie that is never set, so no credentials are stored and
		// no account shows.
		finishLoading(openWebSignIn("response.headers.cookies.token"), "https://sso.example.edu/done");
		idle();
		assertTrue(top().getClass().getName(), top() instanceof IntegrationConfigPage);
		assertNull(activity.getAppController().getAccountManager().getIntegrationStore().getCredentials());
		assertFalse(shown(), shown().contains("Account\nstudent@example.edu"));
	}
}
