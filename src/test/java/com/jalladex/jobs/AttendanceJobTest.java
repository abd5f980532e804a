/*
 * Tests check-in through the QR check-in page's typed code field, through a check-in link, and
 * through the result page. A code of the form prefix, "$", id either checks the user in to an
 * event ("ea") or a service provider ("sp"), or, when it is an app link, opens that link instead.
 * Check-ins are read back through a store's My activity page and the health and wellness location
 * log, both of which depend on seed or configuration flags set before start.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalladex.view.page.attendance.AttendanceResultSubPage;
import com.jalladex.view.pages.checkin.CheckinPage;
import com.jalladex.view.store.info.StorePage;
import com.oohlala.uclasol.R;

import org.junit.Test;

/**
 * Check-in: the text of a check-in QR code typed on the check-in page (an event, a service
 * provider, a campus link), a check-in link, and the result page.
 */
public class AttendanceJobTest extends CampusTileJobBase {

	/**
	 * Types the code into the check-in field and presses submit, as the camera page's manual entry
	 * does.
	 */
	private void submit(String code) throws Exception {
		type(R.id.subpage_checkin_code_edittext, code);
		tapId(R.id.subpage_checkin_submit_button);
	}

	@Test
	public void eventCodeChecksInAndDoneCloses() throws Exception {
		start("student@example.edu");
		open("Check in", "camera_qr", null);
		assertTrue(top() instanceof CheckinPage);

		// An empty code is refused on the field itself, and the page stays on the check-in form.
		submit("");
		EditText code = top().getView().findViewById(R.id.subpage_checkin_code_edittext);
		assertEquals("Enter the check-in code", String.valueOf(code.getError()));

		// Event 1 of the seed data is titled "Open chess night". A typed code is reported as a
		// check-in "By QR code".
		submit("ea$1");
		assertTrue(top() instanceof AttendanceResultSubPage);
		String shown = shown();
		assertTrue(shown, shown.contains("You are checked in to Open chess night.") && shown.contains("By QR code at"));
		tap("Done");
		assertTrue(top() instanceof CheckinPage);
	}

	@Test
	public void unknownCodeSaysSo() throws Exception {
		start("student@example.edu");
		open("Check in", "camera_qr", null);
		// An id with no matching event still opens the result page, which shows the not-valid
		// message.
		submit("ea$999");
		assertTrue(top() instanceof AttendanceResultSubPage);
		assertTrue(shown(), shown().contains("This check-in code is not valid."));
	}

	@Test
	public void providerCodeAndLinkCode() throws Exception {
		start("student@example.edu");
		open("Check in", "camera_qr", null);
		submit("sp$2");
		assertTrue(shown(), shown().contains("You are checked in to Campus Bookstore."));
		tap("Done");

		// An app link typed as a code opens its page, store 2, instead of a check-in result.
		submit("app://store?id=2");
		assertTrue(top() instanceof StorePage);
		assertTrue(shown(), shown().contains("Campus Bookstore"));
	}

	@Test
	public void checkInLinkChecksInByLink() throws Exception {
		start("student@example.edu");
		// The link carries the verification data as a parameter and is reported "By link".
		open("Check in to chess night", "check_in_campus_event", json("attend_verification_data", "1"));
		assertTrue(top() instanceof AttendanceResultSubPage);
		assertTrue(shown(), shown().contains("You are checked in to Open chess night.") && shown().contains("By link at"));
	}

	@Test
	public void theLatestCheckInComesFirst() throws Exception {
		// My activity is listed only for a store with this flag, and the flag must be set before
		// start reads the seed.
		seed.getJSONArray("store").getJSONObject(0).put("has_event_attendance_log", true);
		// Two logs one hour apart (3600 s). The later one, Rapid night, must be listed first; the
		// regex's (?s) lets .* span line breaks.
		add("unified_attendance_log", json("user_id", 1, "activity_type", 1, "obj_id", 1, "name", "Blitz night", "check_in_time_epoch", 1700000000L));
		add("unified_attendance_log", json("user_id", 1, "activity_type", 1, "obj_id", 1, "name", "Rapid night", "check_in_time_epoch", 1700003600L));
		start("student@example.edu");
		open("Chess Club", "store", json("id", 1));
		tap("Info");
		tap("My activity");
		assertTrue(shown(), shown().matches("(?s).*Rapid night.*Blitz night.*"));
	}

	@Test
	public void checkInsShowInTheStoreActivityAndTheLocationLog() throws Exception {
		seed.getJSONArray("store").getJSONObject(0).put("has_event_attendance_log", true);
		// These configuration flags turn on the Health and wellness and Location log entries and
		// must be set before start.
		config().put("health_wellness_enabled", true).put("location_log_enabled", true).put("service_provider_id", 2);
		start("student@example.edu");
		open("Check in", "camera_qr", null);
		submit("ea$1");
		tap("Done");
		// A second check-in to the same event is answered with "already checked in" and does not
		// fail.
		submit("ea$1");
		assertTrue(shown(), shown().contains("You are already checked in."));
		tap("Done");
		submit("sp$2");

		// The service provider check-in appears in the location log, and the event check-in in the
		// store's activity.
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("Health and wellness");
		tap("Location log");
		assertTrue(shown(), shown().contains("Campus Bookstore"));

		open("Chess Club", "store", json("id", 1));
		tap("Info");
		tap("My activity");
		assertTrue(shown(), shown().contains("Open chess night"));
	}
}
