/*
 * Drives the app through an enrollment tile and through mirroring the user's schedule into the
 * device's calendar provider. It then checks what the web view loaded, which dialog appeared and
 * which event titles the provider holds. The helpers run in a set order: enrollmentConfig and
 * schedule edit the seed before start, device registers the provider and may grant the permission
 * before start, and mirror runs after start because it uses the main view's settings. deviceEvents
 * reads titles back for one calendar, sorted by title, so the expected lists are alphabetical.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.jalladex.view.page.enrollment.EnrollmentPage;
import com.oohlala.uclasol.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The enrollment web view of the school's enrollment integration, and the schedule mirrored into
 * calendars of the device (its calendar provider is a stand-in): picked on My calendar after the
 * calendar permission, or set by the test as the app's settings and the device would hold them.
 * A tall screen shows the home page's due dates without scrolling.
 */
@Config(qualifiers = "h2000dp")
public class AcademicEnrollmentSyncTest extends AcademicRecordsJobBase {

	/**
	 * Writes the banner config as a JSON string into the first integration's first extra_data
	 * entry, then adds the "Enrol" tile; the tests call it before start, which reads the seed.
	 */
	private void enrollmentConfig(String webUrl) throws Exception {
		JSONObject extra = seed.getJSONArray("integration_data").getJSONObject(0).getJSONArray("extra_data").getJSONObject(0);
		extra.put("config_data", json("banner_title", "Course enrollment", "web_url", webUrl,
				"html_text", "<h2>Course enrollment</h2><p>Registration opens on August 15.</p>").toString());
		tile("Enrol", "int_native_enrollment", null);
	}

	@Test
	public void enrollmentShowsTheIntegrationsPage() throws Exception {
		enrollmentConfig("");
		start("student@example.edu");
		tap("Enrol");
		assertTrue(top() instanceof EnrollmentPage);
		assertTrue(shown(), shown().contains("Course enrollment"));
		WebView web = top().getView().findViewById(R.id.web_id);
		// The integration's html_text reaches the web view through loadData, so the shadow's last
		// loaded data holds the paragraph.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Registration opens on August 15."));
	}

	@Test
	public void enrollmentWithABadAddressSaysSo() throws Exception {
		enrollmentConfig("enrol here");
		start("student@example.edu");
		tap("Enrol");
		// "enrol here" contains a space and is not a web address, so the app shows the invalid URL
		// message in a dialog instead of a page.
		assertTrue(dialogShown(), dialogShown().contains(activity.getString(R.string.error_msg_enter_valid_url)));
	}

	/** The titles of the events in the device calendar of that name (the app's calendars are named "package.id"). */
	private List<String> deviceEvents(String calendarId) {
		Context context = RuntimeEnvironment.getApplication();
		List<String> titles = new ArrayList<>();
		// Joins events to calendars by name through a subquery, so a calendar named package +
		// ".MY_TODOS" selects only its own events; ordering by TITLE makes the result
		// alphabetical.
		try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.TITLE},
				CalendarContract.Events.CALENDAR_ID + " IN (SELECT _id FROM calendars WHERE name=?)",
				new String[]{context.getPackageName() + "." + calendarId}, CalendarContract.Events.TITLE)) {
			while (c.moveToNext()) {
				titles.add(c.getString(0));
			}
		}
		return titles;
	}

	/** The device's calendar provider, with the calendar permission granted or not. */
	private void device(boolean permission) {
		// Registering the provider under CalendarContract.AUTHORITY routes the app's calendar
		// queries and inserts to it; the tests call this before start.
		Robolectric.setupContentProvider(DeviceCalendarStandIn.class, CalendarContract.AUTHORITY);
		// Read and write are granted together; with false the app has to ask for them itself, as
		// theUserPicksTheDeviceCalendarsAfterThePermission shows.
		if (permission) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		}
	}

	/** Picks the calendars to mirror, then opens the due dates, which reloads the schedule. */
	private void mirror(String... calendarIds) throws Exception {
		for (String id : calendarIds) {
			// Calendar ids go straight into the app settings, which skips the picker dialog; index
			// 1 picks the second "View all" shown.
			mainView().getAppController().getAppSettings().addCalendarId(id);
		}
		tapNth("View all", 1);
	}

	private void schedule() throws Exception {
		// With the seed's first calendar subscribed and own calendar 2 added, event 60 (type 0,
		// calendar 0) is expected in MY_EVENTS, and 61 and 62 (type 13, calendar 2) in MY_TODOS.
		// Times are offsets from now in seconds: one, two and three days ahead. Study group lasts
		// 3600 s (90000 − 86400), and the to-dos have start equal to end.
		seed.getJSONArray("user_calendar").getJSONObject(0).put("is_subscribed", true);
		add("user_calendar", json("id", 2, "user_id", 1, "school_id", 1, "type", 0, "name", "My calendar", "is_subscribed", true));
		add("user_event", json("id", 60, "user_id", 1, "type", 0, "title", "Study group", "calendar_id", 0, "start", now + 86400, "end", now + 90000));
		add("user_event", json("id", 61, "user_id", 1, "type", 13, "title", "Essay draft", "calendar_id", 2, "start", now + 2 * 86400, "end", now + 2 * 86400));
		add("user_event", json("id", 62, "user_id", 1, "type", 13, "title", "Reading notes", "calendar_id", 2, "start", now + 3 * 86400, "end", now + 3 * 86400));
	}

	@Test
	public void theScheduleIsMirroredIntoDeviceCalendars() throws Exception {
		schedule();
		device(true);
		start("student@example.edu");
		mirror("MY_EVENTS", "MY_TODOS", "1");

		assertEquals(Arrays.asList("Study group"), deviceEvents("MY_EVENTS"));
		assertEquals(Arrays.asList("Essay draft", "Reading notes"), deviceEvents("MY_TODOS"));
		// Calendar "1" holds five events, and its alphabetically first title is BIO 101.
		assertEquals(5, deviceEvents("1").size());
		assertEquals("BIO 101", deviceEvents("1").get(0));

		// Deleting event 61 through the API, then leaving and reopening the due dates, reloads the
		// schedule; the mirror must then drop Essay draft from MY_TODOS rather than only add new
		// events.
		HttpURLConnection delete = (HttpURLConnection) new URL(api.getBaseUrl() + "/user_event/61").openConnection();
		delete.setRequestMethod("DELETE");
		assertEquals(200, delete.getResponseCode());
		activity.onBackPressed();
		idle();
		tapNth("View all", 1);
		assertEquals(Arrays.asList("Reading notes"), deviceEvents("MY_TODOS"));
	}

	@Test
	public void examsAddedToTheScheduleGoToMyExams() throws Exception {
		// Calendar 0 is the same as Study group's, yet the type 36 event is expected only in
		// MY_EXAMS, with MY_EVENTS left empty.
		add("user_event", json("id", 63, "user_id", 1, "type", 36, "title", "BIO 101 exam", "calendar_id", 0, "extra_id", 1, "start", now + 86400, "end", now + 93600));
		device(true);
		start("student@example.edu");
		mirror("MY_EVENTS", "MY_EXAMS");
		assertEquals(Arrays.asList("BIO 101 exam"), deviceEvents("MY_EXAMS"));
		assertEquals(Arrays.asList(), deviceEvents("MY_EVENTS"));
	}

	/** The user picks My Due Dates on My calendar, after the permission; with no own calendar, to-dos have calendar 0. */
	@Test
	public void theUserPicksTheDeviceCalendarsAfterThePermission() throws Exception {
		add("user_event", json("id", 61, "user_id", 1, "type", 13, "title", "Essay draft", "calendar_id", 0, "start", now + 2 * 86400, "end", now + 2 * 86400));
		device(false);
		start("student@example.edu");
		// The profile tab, My calendar, Settings and then Continue in the prompt lead to the
		// runtime request for both calendar permissions.
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My calendar");
		tap("Settings");
		tapInDialog("Continue");
		String[] calendar = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
		assertEquals(Arrays.asList(calendar), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		// The test grants the permissions and delivers the result callback itself; idle then lets
		// the app show the calendar picker.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(calendar);
		activity.onRequestPermissionsResult(0, calendar, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		idle();
		tapInDialog("My Due Dates");
		tapInDialog("OK");
		assertEquals(Arrays.asList("Essay draft"), deviceEvents("MY_TODOS"));
	}

	@Test
	public void withoutTheCalendarPermissionNothingIsWritten() throws Exception {
		schedule();
		device(false);
		start("student@example.edu");
		mirror("MY_EVENTS", "MY_TODOS");
		// Without the permission nothing is written at all: the Calendars table stays empty, not
		// only the events.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}
}
