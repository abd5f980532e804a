/*
 * Base class for end-to-end job tests that drive the whole app the way a user would. A test edits
 * seed with add before calling start or startSlow; these serve the seed from ApiStandIn and launch
 * MainActivity. tap, type and the dialog helpers then find views by visible text or hint, act on
 * them, and call idle. idle keeps pumping the main looper while any other thread still runs app or
 * server code, so assertions see a settled state. stored, serverList and apiGet read the server's
 * data over plain HTTP to check what the app sent.
 */
package com.jalladex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.AppSettings;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	/**
	 * Parsed fresh before every test, so additions made by add never carry over; it is read back
	 * only when a start method serializes it.
	 */
	protected JSONObject seed;
	/**
	 * Null until a start method runs; stopApp checks it so that tests which never start can still
	 * tear down.
	 */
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
		// Creates the list on the first use of a path; later records are appended in order.
		if (!seed.has(path)) {
			seed.put(path, new JSONArray());
		}
		seed.getJSONArray(path).put(record);
		return record;
	}

	/** Starts the stand-in and the app, signed in as the seed user with that email (null: fresh install). */
	protected MainActivity start(String userEmail) throws Exception {
		return start(userEmail, null);
	}

	/** The same, the activity started by the given intent (a deep link, a notification's extras). */
	protected MainActivity start(String userEmail, android.content.Intent intent) throws Exception {
		// A null path means no slowdown, as startSlow checks.
		return startSlow(null, 0, userEmail, intent);
	}

	/** The same, the stand-in slow to answer that path (null: none), as a network slower than the start. */
	protected MainActivity startSlow(String pathAndQuery, long millis, String userEmail, android.content.Intent intent) throws Exception {
		// The seed is serialized here, at start time, so every add made before this call is
		// included.
		try (InputStream config = new FileInputStream("src/main/res/raw/wl_config.json");
				InputStream seedIn = new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8))) {
			api = ApiStandIn.startFromConfig(config, seedIn);
		}
		if (pathAndQuery != null) {
			api.slow(pathAndQuery, millis);
		}
		// The app receives the same seed text as the server, so its view of the data matches the
		// server's.
		activity = StartApp.launch(api, seed.toString(), userEmail, intent);
		idle();
		return activity;
	}

	/** A fresh install, and a first sign-in straight from the welcome page's Log in. */
	protected void logInFromWelcome(String email, String password) throws Exception {
		start(null);
		// Log in is tapped twice: first the welcome page's entry, then the form's submit. The
		// second tap finds the new button because tap always searches the page that is now on top.
		tap("Log in");
		type("Email", email);
		type("Password", password);
		tap("Log in");
	}

	/** A fresh install, through the welcome pages to the main campus's Student persona and its Next. */
	protected void startAsNewStudent() throws Exception {
		start(null);
		tap("Get started");
		tap("Example University, Main Campus");
		tap("Next");
		tap("Student");
		tap("Next");
	}

	/** The welcome pages picked school 1 and its Visitor persona (guest access), as before a guest's start. */
	protected static void pickVisitorPersona() {
		// Writes straight into AppSettings on the application context with no app running; it must
		// come before start so that the launch reads it.
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		settings.setSelectedSchool(1, 1);
		SchoolPersona visitor = new SchoolPersona();
		visitor.id = 2;
		visitor.name = "Visitor";
		visitor.login_requirement = -1;
		settings.setCurrentPersona(visitor);
	}

	/** A JSON object of the given keys and values. */
	protected static JSONObject json(Object... keysAndValues) throws Exception {
		JSONObject object = new JSONObject();
		// Arguments come as key, value pairs, and keys must be Strings. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key. For example, json("id", 1, "name", "x")
		// gives {"id":1,"name":"x"}.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/** What the stand-in holds under that path ("user_calendar/3"), or its list ("user_event"); null when it has none. */
	protected Object stored(String path) throws Exception {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(api.getBaseUrl() + "/" + path).openConnection();
		// Only 404 maps to null; any other error status makes getInputStream throw.
		if (connection.getResponseCode() == 404) {
			return null;
		}
		try (InputStream in = connection.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			// The first character of the body decides between a list and a single record.
			return body.startsWith("[") ? new JSONArray(body) : new JSONObject(body);
		}
	}

	/** What the stand-in holds under the resource path (a list, with filters as "?field=value"). */
	protected JSONArray serverList(String pathAndQuery) throws Exception {
		java.net.URLConnection connection = new java.net.URL(api.getBaseUrl() + "/" + pathAndQuery).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Lets the requests answer and the UI thread handle the answers. */
	protected void idle() throws InterruptedException {
		// Runs a fixed 1000 first. It then repeats 200 slices until no other thread runs app or
		// server code or 15 seconds pass, and finishes with runLooper(0) to handle whatever is
		// already queued.
		StartApp.runLooper(1000);
		long end = System.currentTimeMillis() + 15000;
		while (requestRunning() && System.currentTimeMillis() < end) {
			StartApp.runLooper(200);
		}
		StartApp.runLooper(0);
	}

	/**
	 * Whether another thread runs the app's or the stand-in's code: a request or task on any of
	 * their pools or threads (a pooled thread waiting for its next task runs none).
	 */
	private static boolean requestRunning() {
		// Scans the stack of every live thread, skipping the calling thread because that is the
		// test itself.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() != Thread.currentThread() && runsOurCode(thread.getValue())) {
				return true;
			}
		}
		return false;
	}

	private static boolean runsOurCode(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			String name = frame.getClassName();
			// Frames are read from the top of the stack. A worker whose top frames reach the
			// pool's getTask before any app frame is idle and waiting for work, so it does not
			// count.
			if (frame.getMethodName().equals("getTask") && name.startsWith("java.util.concurrent.")) {
				return false;
			}
			// Any frame in these packages counts, so a thread blocked deep in JDK I/O on behalf of
			// a request still counts as running.
			if (name.startsWith("app.") || name.startsWith("com.jalladex.") || name.startsWith("apistandin.")) {
				return true;
			}
		}
		return false;
	}

	protected MainView mainView() {
		return activity.getAppController().getPageManager();
	}

	protected BasePage top() {
		return StartApp.topPage(activity);
	}

	/** The shown texts of the page on top. */
	protected String shown() {
		return shown(top().getView());
	}

	/** The shown texts under a view (a part outside the pages, such as the dev console). */
	protected static String shown(View view) {
		return String.join("\n", StartApp.texts(view));
	}

	/** The last shown dialog still showing (a progress dialog may open and close after it), or null. */
	protected static Dialog shownDialog() {
		java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// Skips dialogs without a window and searches newest first, so the top dialog is found
			// even after a later progress dialog has closed.
			if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** The shown texts of the dialog on top, or "" when none shows. */
	protected String dialogShown() {
		Dialog dialog = shownDialog();
		if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
			return "";
		}
		return String.join("\n", StartApp.texts(dialog.getWindow().getDecorView()));
	}

	/** Taps the shown view whose text is the given one, on the page on top, then lets things happen. */
	protected void tap(String text) throws Exception {
		// A clickable match is tried first, so a plain label with the same text as a button loses.
		// Only then is any match accepted, and it is tapped through its clickable ancestor.
		View view = find(top().getView(), text, true);
		if (view == null) {
			view = find(top().getView(), text);
		}
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" shown in:\n" + shown());
		}
		tap(view);
	}

	protected void tap(View view) throws Exception {
		View target = view;
		// Climbs to the first clickable ancestor, because the matched text often sits inside a
		// clickable row or button.
		while (!target.isClickable() && target.getParent() instanceof View) {
			if (target.getParent() instanceof android.widget.AdapterView) {
				// A list row: the list hands the click to its item listener.
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
			target = (View) target.getParent();
		}
		if (target.isEnabled()) {
			// A person's tap does nothing on a disabled view.
			target.performClick();
		}
		// idle runs even when the view is disabled, so the test sees a settled state either way.
		idle();
	}

	/** Taps the view with that id on the page on top. */
	protected void tapId(int viewId) throws Exception {
		View view = top().getView().findViewById(viewId);
		if (view == null) {
			throw new AssertionError("no view " + viewId + " on " + top().getClass().getSimpleName());
		}
		tap(view);
	}

	/** Picks the row of a list (an AdapterView) that shows the text, on the page on top. */
	protected void tapRow(String text) throws Exception {
		View view = find(top().getView(), text);
		// Climbs until the parent is the AdapterView, so the row itself, not the inner text, goes
		// to performItemClick.
		while (view != null && !(view.getParent() instanceof android.widget.AdapterView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			throw new AssertionError("no row \"" + text + "\" in:\n" + shown());
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps the view with that text in the dialog on top (a button, a list item), then lets things happen. */
	protected void tapInDialog(String text) throws Exception {
		Dialog dialog = shownDialog();
		// The whole decor view is searched, so dialog buttons and list items outside the content
		// view are found too.
		View view = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog:\n" + dialogShown());
		}
		tap(view);
	}

	/** Types into the dialog's field that shows that hint (or its text, when filled in). */
	protected void typeInDialog(String hint, String text) {
		Dialog dialog = shownDialog();
		// The window is not null-checked here, because shownDialog only returns dialogs that have
		// a window.
		TextView field = dialog == null ? null : findField(dialog.getWindow().getDecorView(), hint);
		if (field == null) {
			throw new AssertionError("no field \"" + hint + "\" in the dialog:\n" + dialogShown());
		}
		// Only sets the text, with no idle; the next tap lets the app react.
		field.setText(text);
	}

	/** Types the text into the edit text with that id on the page on top, then lets things happen (a search runs). */
	protected void type(int editTextId, String text) throws Exception {
		((android.widget.EditText) top().getView().findViewById(editTextId)).setText(text);
		// Unlike typing by hint, this one idles, because setting this field starts work that must
		// finish before assertions.
		idle();
	}

	/** Types into the shown field with that hint on the page on top, as a person would. */
	protected void type(String hint, String text) {
		TextView field = findField(top().getView(), hint);
		if (field == null) {
			throw new AssertionError("no field \"" + hint + "\" shown in:\n" + shown());
		}
		field.setText(text);
	}

	/** The shown text field whose hint (when empty) or text is the given one. */
	protected static android.widget.EditText findField(View view, String hintOrText) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof android.widget.EditText) {
			android.widget.EditText field = (android.widget.EditText) view;
			boolean empty = field.getText().length() == 0;
			// An empty field matches by its hint and a filled one by its current text, so a field
			// found by "Email" can be found again after typing by the text typed into it.
			return (empty ? hintOrText.equals(String.valueOf(field.getHint())) : hintOrText.contentEquals(field.getText())) ? field : null;
		}
		// The ViewGroup check sits in the loop condition, so a leaf view that is not an EditText
		// simply ends with null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			android.widget.EditText found = findField(((ViewGroup) view).getChildAt(i), hintOrText);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** What the API stand-in now holds under the path (with its query), as the JSON text it answers. */
	protected String apiGet(String path) throws Exception {
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(api.getBaseUrl() + path).openStream(), "UTF-8")) {
			// The \\A delimiter makes next() return the whole stream as one token; an empty body
			// throws NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	protected static View find(View view, String text) {
		return find(view, text, false);
	}

	/** The shown view with that text; clickable: only a clickable one. */
	protected static View find(View view, String text, boolean clickable) {
		// An invisible or gone view ends the search for its whole subtree, so hidden texts are
		// never matched.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Buttons are TextViews, so their labels match too; the text is trimmed and compared
		// exactly, with case mattering.
		if (view instanceof TextView && (!clickable || view.isClickable()) && text.contentEquals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Depth-first in child order, so the first match in layout order wins.
				View found = find(group.getChildAt(i), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
