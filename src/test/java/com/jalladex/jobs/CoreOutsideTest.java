/*
 * Checks, on Robolectric, what the app hands to Android when it sends the user elsewhere: the
 * rating prompt's store link and support mail, the update prompt built from a cached client
 * record, the maps intent for directions, and a phone call with its permission flow. Each test
 * signs in with start, answers dialogs by their button text, then reads the intents the
 * application started.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.jalladex.JobTestBase;
import com.jalladex.StartApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What leaves the app: the rating prompt (rate or send feedback by support mail), directions and
 * phone calls (with the phone permission, its rationale and the settings), as the intents Android
 * would get.
 */
public class CoreOutsideTest extends JobTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric keeps a queue of started activities on the application shadow, and each call
	 * takes the oldest intent off it, so two calls in a row see two different launches.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The app goes to the background and comes back until the rating prompt shows. */
	private void visitUntilRatingPrompt() throws Exception {
		// At most six background-and-back cycles; the loop stops as soon as the prompt text shows,
		// and the assertion after it fails with the dialog text as its message when six were not
		// enough.
		for (int i = 0; i < 6 && !dialogShown().contains("Do you enjoy"); i++) {
			StartApp.launched().pause().resume();
			idle();
		}
		assertTrue(dialogShown(), dialogShown().contains("Do you enjoy"));
	}

	@Test
	public void theRatingPromptLeadsToTheStoreOrToASupportMail() throws Exception {
		start("student@example.edu");
		visitUntilRatingPrompt();
		tapInDialog("Yes");
		tapInDialog("Rate the app");
		// The store link is built from the running package name, so the check holds for any
		// application id.
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextStarted().getData());

		// answered for good: no prompt on later visits
		StartApp.launched().pause().resume();
		idle();
		assertTrue(dialogShown(), !dialogShown().contains("Do you enjoy"));
	}

	@Test
	public void feedbackGoesToSupportByMail() throws Exception {
		start("student@example.edu");
		visitUntilRatingPrompt();
		// "No" answers the enjoyment question; the "Yes" that follows accepts sending feedback
		// instead of rating.
		tapInDialog("No");
		tapInDialog("Yes");
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Support request – Example University, Main Campus", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body has to carry the signed-in address and the campus label followed by "(1)".
		assertTrue(body, body.contains("student@example.edu") && body.contains("Example University, Main Campus (1)"));
	}

	@Test
	public void aMandatoryUpdateIsPromptedAfterTheCachedClientsOptionalOne() throws Exception {
		JSONObject client = seed.getJSONArray("client").getJSONObject(0);
		// The cached copy is taken before the seed is changed on the next line, so the cache holds
		// an optional update while the seed's client says it is mandatory; commit writes it before
		// start reads it.
		app.getSharedPreferences("AccountState", Context.MODE_PRIVATE).edit()
				.putString("client", new JSONObject(client.toString()).put("has_update", true).toString()).commit();
		client.put("is_update_mandatory", true);
		start("student@example.edu");
		assertTrue(dialogShown(), dialogShown().contains("Update required"));
	}

	@Test
	public void directionsOpenTheMapsAppOnceConfirmed() throws Exception {
		start("student@example.edu");
		activity.getAppController().openDirections(45.5048, -73.5772);
		assertTrue(dialogShown(), dialogShown().contains("Open the directions in your maps app?"));
		tapInDialog("OK");
		assertEquals("http://maps.google.com/maps?daddr=45.5048,-73.5772&location=test", nextStarted().getData().toString());
	}

	@Test
	public void aPhoneCallNeedsThePhonePermission() throws Exception {
		start("student@example.edu");

		// refused for good: the settings are offered, no call
		activity.getAppController().callPhone("555-0100");
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// No rationale flag is set yet, so this denial counts as refused for good and the settings
		// dialog follows.
		activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
		idle();
		assertTrue(dialogShown(), dialogShown().contains("This action needs the"));
		tapInDialog("Open settings");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

		// refused once: the rationale first, then the request, then the call
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		activity.getAppController().callPhone("555-0100");
		assertTrue(dialogShown(), dialogShown().contains("Phone access is used to place the calls"));
		tapInDialog("OK");
		// The permission is granted on the shadow before the result is delivered, so a check of it
		// when the call is placed finds it held.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
		idle();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:555-0100"), call.getData());
	}
}
