package com.jalladex.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Job tests of due dates, grades, exams, forms and the schedule: what the pages sent is read back
 * from the API stand-in, and as a page may show one text several times ("View all", "Add"), a tap
 * can name which one.
 */
abstract class AcademicRecordsJobBase extends CampusTileJobBase {

	final long now = System.currentTimeMillis() / 1000L;

	/** What the stand-in holds under that path ("form_response/3"), or its list ("user_event"). */
	Object stored(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(api.getBaseUrl() + "/" + path).openConnection();
		try (InputStream in = connection.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			return body.startsWith("[") ? new JSONArray(body) : new JSONObject(body);
		}
	}

	/** Taps the n-th shown view with that text on the page on top (0: the first). */
	void tapNth(String text, int n) throws Exception {
		List<View> found = new ArrayList<>();
		collect(top().getView(), text, found);
		if (found.size() <= n) {
			throw new AssertionError("no \"" + text + "\" #" + n + " shown in:\n" + shown());
		}
		tap(found.get(n));
	}

	private static void collect(View view, String text, List<View> found) {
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
