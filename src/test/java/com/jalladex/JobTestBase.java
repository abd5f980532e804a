package com.jalladex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import apistandin.ApiStandIn;

/**
 * Base of the job tests: the API stand-in with the seed (which a test may add to before the
 * start), the app started as the launcher starts it, and the lookups a person's eye and finger
 * would make: the page on top, the texts shown, a tap on a text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected JSONObject seed;
	protected ApiStandIn api;
	protected MainActivity activity;

	@Before
	public void loadSeed() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/apistandin/seed.json")), StandardCharsets.UTF_8));
	}

	@After
	public void stopApp() {
		StartApp.destroy();
		if (api != null) {
			api.stop();
		}
	}

	/** Adds a record to the seed under the resource path, before start. */
	protected JSONObject add(String path, JSONObject record) throws Exception {
		if (!seed.has(path)) {
			seed.put(path, new JSONArray());
		}
		seed.getJSONArray(path).put(record);
		return record;
	}

	/** Starts the stand-in and the app, signed in as the seed user with that email (null: fresh install). */
	protected MainActivity start(String userEmail) throws Exception {
		try (InputStream config = new FileInputStream("src/main/res/raw/wl_config.json");
				InputStream seedIn = new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8))) {
			api = ApiStandIn.startFromConfig(config, seedIn);
		}
		activity = StartApp.launch(api, seed.toString(), userEmail);
		idle();
		return activity;
	}

	/** Lets the requests answer and the UI thread handle the answers. */
	protected void idle() throws InterruptedException {
		StartApp.runLooper(1000);
	}

	protected MainView mainView() {
		return activity.getDialog().getPageManager();
	}

	protected BasePage top() {
		return StartApp.topPage(activity);
	}

	/** The shown texts of the page on top. */
	protected String shown() {
		return String.join("\n", StartApp.texts(top().getView()));
	}

	/** The shown texts of the dialog on top, or "" when none shows. */
	protected String dialogShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
			return "";
		}
		return String.join("\n", StartApp.texts(dialog.getWindow().getDecorView()));
	}

	/** Taps the shown view whose text is the given one, on the page on top, then lets things happen. */
	protected void tap(String text) throws Exception {
		View view = find(top().getView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" shown in:\n" + shown());
		}
		tap(view);
	}

	protected void tap(View view) throws Exception {
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		target.performClick();
		idle();
	}

	protected static View find(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
