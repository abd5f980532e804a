/*
 * Tests campus links. openLinkList seeds links plus a guide tile that lists them by id, then opens
 * that list from the Campus tab. Each test taps a link and checks where the app's link router
 * sends it: an in-app web page, a PDF viewer intent, another app by way of its store page, an
 * external web app with a session cookie, the bookstore with its term picker, or a check-in. The
 * web page tests also drive the WebView's client and back handling through Robolectric shadows.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.jalladex.JobTestBase;
import com.jalladex.view.campuslinks.BaseWebPage;
import com.jalladex.view.campuslinks.CampusLinkDetailsPage;
import com.jalladex.view.campuslinks.CampusLinksPage;
import com.jalladex.view.campuslinks.ExternalWebAppPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Campus links: a list of links opened from a campus guide tile, and the router that opens each
 * kind of link (web page, PDF, another app, web app with a session, bookstore) and the web pages.
 */
public class CampusLinksJobTest extends JobTestBase {

	/**
	 * The account signed in by openLinkList; a null value makes start run without a signed-in
	 * user.
	 */
	private String user = "student@example.edu";

	/** Adds the links and a campus guide tile listing them, then opens that list from the Campus tab. */
	private void openLinkList(JSONObject... links) throws Exception {
		// Collects the link ids in argument order; the tile's link_params lists them in that
		// order.
		JSONArray ids = new JSONArray();
		for (JSONObject link : links) {
			add("campus_link", link);
			ids.put(link.getInt("id"));
		}
		add("campus_guide_tile", new JSONObject().put("id", 1).put("school_id", 1).put("name", "Student links")
				.put("link", CampusGuideJobTest.link(20, "Student links", 2, "app://campus_link_list").put("link_params", new JSONObject().put("ids", ids))));
		// Starts the app only after the rows are added, so the seed includes them.
		start(user);
		tap(activity.findViewById(R.id.main_view_tab_campus));
		tap("Student links");
	}

	@Test
	public void aGuestsLinkListLoadsNothing() throws Exception {
		pickVisitorPersona();
		// Visitor persona with no account: the list page opens but loads no rows.
		user = null;
		openLinkList(CampusGuideJobTest.link(31, "Campus news", 1, "https://news.example.edu/"));
		assertTrue(top() instanceof CampusLinksPage);
		assertFalse(shown(), shown().contains("Campus news"));
		assertEquals(0, ((android.view.ViewGroup) top().getView().findViewById(R.id.subpage_campus_links_list)).getChildCount());
	}

	/**
	 * Each call consumes the next intent the activity started, so a test reads them in the order
	 * they were fired.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private WebView webView() {
		// A link details page and a web app page keep their WebView under different ids.
		return top().getView().findViewById(top() instanceof CampusLinkDetailsPage ? R.id.subpage_campus_link_details_webview : R.id.subpage_webapp_webview);
	}

	@Test
	public void linkListOpensWebPagesAndDocuments() throws Exception {
		// Types 1 and 3 mark web and app links. The app link has an empty URL and no parameters.
		openLinkList(CampusGuideJobTest.link(31, "Campus news", 1, "https://news.example.edu/"),
				CampusGuideJobTest.link(32, "Handbook", 1, "https://docs.example.edu/handbook.pdf").put("description", "Rules and policies"),
				CampusGuideJobTest.link(33, "Study app", 3, ""));

		assertTrue(top() instanceof CampusLinksPage);
		// A link's description shows under its name in the list.
		assertEquals("Back\nStudent links\nCampus news\nHandbook\nRules and policies\nStudy app", shown());
		tap("Handbook");
		assertTrue(top() instanceof CampusLinkDetailsPage);
		// A PDF link is handed to the system as an ACTION_VIEW intent on its URL.
		tap("Open PDF");
		Intent pdf = nextStarted();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("https://docs.example.edu/handbook.pdf", pdf.getDataString());
		activity.onBackPressed();
		idle();

		tap("Campus news");
		assertEquals("https://news.example.edu/", shadowOf(webView()).getLastLoadedUrl());
		// a mail link of the page goes to the mail app; an intent link loads its fallback here
		assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "mailto:news@example.edu"));
		assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
		assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(),
				"intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fnews.example.edu%2Fscan;end"));
		assertEquals("https://news.example.edu/scan", shadowOf(webView()).getLastLoadedUrl());
		// An ordinary https link returns false, so the WebView loads it itself.
		assertFalse(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "https://news.example.edu/today"));
		// back walks the web history first
		shadowOf(webView()).setCanGoBack(true);
		activity.onBackPressed();
		idle();
		assertTrue(top() instanceof BaseWebPage);
		// With history to go back to, back calls goBack once and the page stays open.
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		// With no history left, back closes the web page.
		shadowOf(webView()).setCanGoBack(false);
		activity.onBackPressed();
		idle();

		// an app link that names no app can't be opened
		tap("Study app");
		assertTrue(dialogShown(), dialogShown().contains(activity.getString(R.string.error_message_could_not_open_external_app)));
	}

	@Test
	public void externalAppLinkAsksBeforeLeaving() throws Exception {
		// An app link with an app_id and a store_url asks first, then opens the store URL.
		openLinkList(CampusGuideJobTest.link(33, "Study app", 3, "").put("link_params", new JSONObject().put("app_id", "edu.example.study")
				.put("store_url", "https://play.google.com/store/apps/details?id=edu.example.study")));
		tap("Study app");
		assertTrue(dialogShown(), dialogShown().contains("This page will open in Play Store."));
		tapInDialog("Open");
		Intent store = nextStarted();
		assertEquals("https://play.google.com/store/apps/details?id=edu.example.study", store.getDataString());
	}

	@Test
	public void externalWebAppLoadsWithItsSessionToken() throws Exception {
		// Type 6 opens an external web app page that loads the link URL.
		openLinkList(CampusGuideJobTest.link(34, "Lab portal", 6, "https://portal.example.edu/"));
		tap("Lab portal");
		assertTrue(top() instanceof ExternalWebAppPage);
		assertEquals("https://portal.example.edu/", shadowOf(webView()).getLastLoadedUrl());
		// The session row the app created for user 1; its id must be set as the rea.user_token
		// cookie on the portal's URL.
		String session = new JSONArray(apiGet("/external_session?user_id=1")).getJSONObject(0).get("id").toString();
		assertEquals("rea.user_token=" + session, CookieManager.getInstance().getCookie("https://portal.example.edu/"));
	}

	@Test
	public void bookstoreAsksForTheTermThenOpensItsOrderPage() throws Exception {
		// A bookstore order page is seeded for calendar 1. The user's Winter term is calendar 2,
		// which has a course but no bookstore row.
		add("follett_bookstore", new JSONObject().put("id", 1).put("calendar_id", 1).put("url", "https://books.example.edu/order").put("post_data", "term=1"));
		add("user_calendar", new JSONObject().put("id", 2).put("user_id", 1).put("school_id", 1).put("type", 1).put("name", "Winter term")
				.put("active_from", -1).put("active_until", -1));
		add("school_course", new JSONObject().put("id", 2).put("school_id", 1).put("user_id", 1).put("course_name", "Ecology").put("course_code", "BIO 201")
				.put("time_info", new JSONArray().put(new JSONObject().put("id", 9).put("calendar_id", 2).put("school_course_id", 2).put("day_of_week", 2)
						.put("start_time", 36000).put("end_time", 39600))));
		openLinkList(CampusGuideJobTest.link(35, "Buy books", 2, "app://int_follet_bookstore"));
		tap("Buy books");
		idle();
		// The term dialog lists "My courses" followed by each of the user's calendars.
		assertEquals("Select term\nMy courses\nWinter term", dialogShown());
		tapInDialog("My courses");
		assertTrue(top() instanceof BaseWebPage);
		assertTrue(shown().contains("Buy books"));

		// the winter term has no bookstore order page: its page closes again
		activity.onBackPressed();
		idle();
		tap("Buy books");
		idle();
		tapInDialog("Winter term");
		idle();
		assertTrue(top() instanceof CampusLinksPage);
	}

	@Test
	public void checkInLinkChecksTheUserInAtTheEvent() throws Exception {
		openLinkList(CampusGuideJobTest.link(36, "Chess check-in", 2, "app://check_in_campus_event")
				.put("link_params", new JSONObject().put("attend_verification_data", "1")));
		tap("Chess check-in");
		idle();
		// The failure message names the page that opened instead.
		assertTrue(top().getClass().getName(), top() instanceof com.jalladex.view.page.attendance.AttendanceResultSubPage);
		// The check-in is stored as an event attendance row for user 1 and event 1.
		assertTrue(apiGet("/event_attendance?user_id=1&event_id=1").contains("\"event_id\":1"));
	}
}
