/*
 * Adds to the tile-based job base a current time in seconds and a tap on the n-th visible view
 * whose text matches exactly.
 */
package com.jalladex.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Job tests of due dates, grades, exams, forms and the schedule: what the pages sent is read back
 * from the API stand-in, and as a page may show one text several times ("View all", "Add"), a tap
 * can name which one.
 */
abstract class AcademicRecordsJobBase extends CampusTileJobBase {

	/**
	 * Epoch seconds, fixed for each test instance; the tests offset it by 86400 per day.
	 */
	final long now = System.currentTimeMillis() / 1000L;

	/** Taps the n-th shown view with that text on the page on top (0: the first). */
	void tapNth(String text, int n) throws Exception {
		List<View> found = new ArrayList<>();
		collect(top().getView(), text, found);
		// n = 1, for example, needs at least two matches; with fewer the test fails and prints the
		// page text.
		if (found.size() <= n) {
			throw new AssertionError("no \"" + text + "\" #" + n + " shown in:\n" + shown());
		}
		tap(found.get(n));
	}

	private static void collect(View view, String text, List<View> found) {
		// A hidden view hides its whole subtree; matches are gathered in depth-first order and
		// only on the exact full text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), text, found);
		}
	}
}
