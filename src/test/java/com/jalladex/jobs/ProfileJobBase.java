/*
 * Shared helpers for the people tests: a second seeded user, messages between two users, taps on
 * the profile tab, the photo picker, scrolling a list to a row, waiting for text and closing
 * dialogs. Each helper that acts on the screen ends with idle() so the next check sees the settled
 * page. The picker helper must be called while the page's picture dialog is open.
 */
package com.jalladex.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.jalladex.JobTestBase;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The people jobs' helpers: a second seed user, the profile tab, the dialog on top, the back button.
 */
abstract class ProfileJobBase extends JobTestBase {

	/** A user of the seed school, whom the tests befriend, block and chat with. */
	JSONObject addUser(int id, String first, String last) throws Exception {
		// Email and password are built from the lower-cased first name: the email at example.edu,
		// and the password with "-pass" appended. The username joins the first and last names with
		// a space.
		return add("user", new JSONObject().put("id", id).put("school_id", 1).put("school_persona_id", 1)
				.put("email", first.toLowerCase() + "@example.edu").put("password", first.toLowerCase() + "-pass")
				.put("firstname", first).put("lastname", last).put("username", first + " " + last));
	}

	void openProfileTab() throws Exception {
		activity.findViewById(R.id.main_view_tab_profile).performClick();
		idle();
	}

	/** Sends a message of one user to another, stored as the client stores it. */
	JSONObject addMessage(int from, int to, long time, String text) throws Exception {
		// The conversation key puts the lower id first, so messages from 3 to 1 and from 1 to 3
		// both land in "1-3" with participants [1, 3]; the ref id is derived from the time alone.
		return add("user_chat_message", new JSONObject().put("user_id", from).put("to_user_id", to)
				.put("conversation", Math.min(from, to) + "-" + Math.max(from, to)).put("participant_ids", new JSONArray().put(Math.min(from, to)).put(Math.max(from, to)))
				.put("time", time).put("message", text).put("message_ref_id", "seed-" + time));
	}

	/**
	 * Answers the photo picker the page opened: the library is chosen (allowed once) and a small
	 * picture comes back from it.
	 */
	void pickPictureFromLibrary() throws Exception {
		tapInDialog("Choose from library");
		// The permission prompt is answered only when it is showing.
		if (dialogShown().contains("Allow once")) {
			tapInDialog("Allow once");
		}
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The 64 by 48 blue PNG is registered under the URI before the result is sent, so the page
		// can read it while handling the result.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Fails if the page started no activity for a result, meaning no picker was opened.
		if (started == null) {
			throw new AssertionError("no picker started");
		}
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** Scrolls the list to the row that shows the text (a small screen shows few rows) and returns that text's view. */
	View scrollTo(ListView list, String text) throws Exception {
		for (int i = 0; i < list.getCount(); i++) {
			// Selecting each index in turn brings that row into view, so rows off screen are
			// searched too; the method fails once every index has been tried.
			list.setSelection(i);
			idle();
			View view = find(list, text);
			if (view != null) {
				return view;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in the list of " + list.getCount());
	}

	/** Waits (a few seconds at most) for the page on top to show the text, as a person would. */
	void awaitShown(String text) throws Exception {
		// Makes at most 8 idle passes, then returns whether or not the text appeared, so the
		// caller must still assert on it.
		for (int i = 0; i < 8 && !shown().contains(text); i++) {
			idle();
		}
	}

	void dismissDialog() throws Exception {
		ShadowDialog.getLatestDialog().dismiss();
		idle();
	}

	void longPress(View view) throws Exception {
		view.performLongClick();
		idle();
	}

	void back() throws Exception {
		activity.onBackPressed();
		idle();
	}
}
