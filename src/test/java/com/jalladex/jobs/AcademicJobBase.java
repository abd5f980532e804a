/*
 * Shared helpers for course and term tests: they add featured tiles, terms and courses to the seed
 * before start, and they find views by text or the first input field of a dialog. course() and
 * time() build nested JSON, and course() stamps its id onto each time it is given.
 */
package com.jalladex.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalladex.JobTestBase;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.shadows.ShadowDialog;

/**
 * Job tests of courses, terms and events: the test's courses, terms and events go into the seed
 * before the start, and what the pages sent is read back from the API stand-in.
 */
abstract class AcademicJobBase extends JobTestBase {

	/** A featured tile of the home page opening the internal link "app://" + page. */
	JSONObject tile(String name, String page) throws Exception {
		// Ids are 200 plus the number of tiles already present, so two seeded tiles give 202 and
		// then 203; a tile and its link share the id. Returning the link lets a test change it
		// before start.
		JSONArray tiles = seed.getJSONArray("app_configuration").getJSONObject(0).getJSONArray("featured_tiles");
		int id = tiles.length() + 200;
		JSONObject link = json("id", id, "name", name, "link_type", 2, "link_url", "app://" + page);
		tiles.put(json("id", id, "name", name, "link", link));
		return link;
	}

	/** Taps the last shown view with that text on the page on top. */
	void tapLast(String text) throws Exception {
		tap(last(top().getView(), text));
	}

	/**
	 * Searches depth-first, and a later match overrides an earlier one, so the last in layout
	 * order wins. Hidden groups are skipped, and find is used on a view only when none of its
	 * children matched.
	 */
	private static View last(View view, String text) {
		View found = null;
		for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
			View inChild = last(((ViewGroup) view).getChildAt(i), text);
			found = inChild != null ? inChild : found;
		}
		return found != null ? found : find(view, text);
	}

	/** Types into the input field of the dialog on top. */
	void typeInDialogField(String text) {
		// Searches the newest dialog's decor view; when there is no field it fails with the
		// dialog's text.
		EditText field = editText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		if (field == null) {
			throw new AssertionError("no field in the dialog:\n" + dialogShown());
		}
		field.setText(text);
	}

	/**
	 * Returns the first EditText in depth-first order, whatever its visibility.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	JSONObject term(int id, String name, long from, long until) throws Exception {
		// These tests use type 1 for a term; from and until are epoch seconds.
		return add("user_calendar", json("id", id, "user_id", 1, "school_id", 1, "type", 1, "name", name, "color", "#2e7d32",
				"active_from", from, "active_until", until));
	}

	static JSONObject time(int id, String term, String section, int type, int day, int start, int end, String location) throws Exception {
		// Tests pass the term's name as course_time_code, together with a calendar_id put on
		// afterwards.
		return json("id", id, "course_time_code", term, "section_name", section, "section_type", type,
				"day_of_week", day, "start_time", start, "end_time", end, "location", location);
	}

	JSONObject course(int id, String code, String name, JSONObject... times) throws Exception {
		JSONArray info = new JSONArray();
		for (JSONObject t : times) {
			// put returns the same object, so the caller's time objects gain school_course_id too.
			// The description is derived from the name, for example "Linear Algebra for first-year
			// students."
			info.put(t.put("school_course_id", id));
		}
		return add("school_course", json("id", id, "school_id", 1, "course_code", code, "course_name", name,
				"course_description", name + " for first-year students.", "time_info", info));
	}
}
