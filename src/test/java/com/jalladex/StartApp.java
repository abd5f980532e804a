/*
 * Runs a full app start under Robolectric for a manual run. start() reads the seed file and
 * wl_config.json into ApiStandIn. launch() creates REService, optionally signs a seed user in on
 * it, registers its binder for bindService and sets up MainActivity. runLooper() advances the main
 * looper in real time so background answers land, and describe() walks the top page's and the
 * latest dialog's view trees for their texts. The static launched controller is shared with other
 * tests, which call destroy() between launches, and ApiStandIn is stopped in a finally block after
 * every start.
 */
package com.jalladex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.account.AccountManagerImpl;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.REService;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.page.BasePage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import apistandin.ApiStandIn;

/**
 * The start of the app, outside the test suite (run: mvn -q test -Dtest=StartApp). Android is the
 * host, Robolectric stands in for it: the API stand-in starts with the seed file, REService is
 * built and handed to the activity's bind as Android would, MainActivity is built, the main
 * looper runs, and the page on top is printed with the texts it shows.
 * Options: -Dstart.user=EMAIL starts signed in as that seed user; -Dstart.seed=FILE another seed;
 * -Dstart.wait=MS how long the looper runs (default 4000); -Dstart.png=FILE writes a picture of the
 * window (with -Drobolectric.graphicsMode=NATIVE where the native graphics run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The seed is kept as a string because it serves twice: it is fed to ApiStandIn, and
		// signIn searches it for the user's password.
		String seedPath = System.getProperty("start.seed", "stubs/apistandin/seed.json");
		String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
		ApiStandIn api;
		// Both streams are closed by try-with-resources as soon as startFromConfig returns, so
		// ApiStandIn cannot read from them afterwards.
		try (InputStream config = new FileInputStream("src/main/res/raw/wl_config.json");
				InputStream seedIn = new java.io.ByteArrayInputStream(seed.getBytes(StandardCharsets.UTF_8))) {
			api = ApiStandIn.startFromConfig(config, seedIn);
		}
		// The finally block calls api.stop() even when launch, the looper, describe or the picture
		// throws.
		try {
			MainActivity activity = launch(api, seed, System.getProperty("start.user"));
			// start.wait is parsed as milliseconds; a non-numeric value throws
			// NumberFormatException before anything is printed, and the API is still stopped.
			runLooper(Long.parseLong(System.getProperty("start.wait", "4000")));
			System.out.println(describe(activity));
			String png = System.getProperty("start.png");
			if (png != null) {
				writePicture(activity, png);
			}
		} finally {
			api.stop();
		}
	}

	/**
	 * Builds REService, signs the seed user in when asked, hands the service's binder to the
	 * activity's bind and builds MainActivity.
	 */
	public static MainActivity launch(ApiStandIn api, String seed, String userEmail) throws Exception {
		// A null intent makes the other overload call buildActivity without an intent.
		return launch(api, seed, userEmail, null);
	}

	/** The same, the activity started by the given intent (a deep link, a notification's extras). */
	public static MainActivity launch(ApiStandIn api, String seed, String userEmail, Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created directly rather than started by the system, so create() runs its
		// onCreate here and the same instance is both signed in and handed to the activity.
		REService service = Robolectric.buildService(REService.class).create().get();
		// With no email the service stays signed out, which is the fresh-install case in
		// MainActivityStartTest.
		if (userEmail != null) {
			signIn(service, api, seed, userEmail);
		}
		// Maps REService's component to this instance's binder, so a bindService from the activity
		// receives this very service instead of a new one; it is registered before setup() runs
		// the activity's lifecycle.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, REService.class),
				service.onBind(new Intent(app, REService.class)));
		// Robolectric's setup() runs create, start, postCreate, resume and visible, so the
		// returned activity is already resumed.
		ActivityController<MainActivity> controller = (intent == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent)).setup();
		// Only the latest controller is kept; launching again without destroy() leaves the earlier
		// activity running and unreachable from here.
		launched = controller;
		return controller.get();
	}

	/**
	 * Static state shared by every test in the JVM: it is null before any launch and after
	 * destroy().
	 */
	private static ActivityController<MainActivity> launched;

	/** The last launched activity's controller (pause, resume, new intents). */
	public static ActivityController<MainActivity> launched() {
		return launched;
	}

	/**
	 * Destroys the last launched activity: the next one only starts its UI after that.
	 */
	public static void destroy() {
		// Calling destroy before any launch, or twice, does nothing.
		if (launched != null) {
			// Pause and stop run before destroy, so the activity's callbacks come in the order
			// Android uses.
			launched.pause().stop().destroy();
			launched = null;
		}
	}

	/**
	 * Signs in through the API stand-in with the seed user's password, as the login page would.
	 */
	static void signIn(REService service, ApiStandIn api, String seed, String email) throws Exception {
		// optJSONArray gives null when the seed has no "user" array; the loop's null check then
		// leads to the "no seed user" exception.
		JSONArray users = new JSONObject(seed).optJSONArray("user");
		String password = null;
		// The loop never breaks, so if two seed users share an email (case ignored) the last one's
		// password is used; a matched user with no password field gets "" from optString rather
		// than the exception.
		for (int i = 0; users != null && i < users.length(); i++) {
			if (email.equalsIgnoreCase(users.getJSONObject(i).optString("email"))) {
				password = users.getJSONObject(i).optString("password");
			}
		}
		if (password == null) {
			throw new IllegalArgumentException("no seed user " + email);
		}
		// This is a separate caller on ApiStandIn's base URL, not the service's; it has no user
		// token until the session exists.
		SLMAPIWebServiceCaller caller = new SLMAPIWebServiceCaller(api.getBaseUrl(), null);
		JSONObject credentials = new JSONObject().put("email", email).put("password", password);
		// POSTing the credentials to the Session resource path creates the session, and a null
		// resource means the sign-in was refused.
		Session session = caller.execute("POST", SLMAPIWebServiceCaller.getResourcePath(Session.class), null, credentials, Session.class).resource;
		if (session == null) {
			throw new IllegalStateException("sign-in refused for " + email);
		}
		// The session id becomes the token, so the user, school, persona and configuration GETs
		// all run as that user.
		caller.setUserToken(session.id);
		User user = caller.execute("GET", SLMAPIWebServiceCaller.path(User.class, session.user_id), null, null, User.class).resource;
		// The welcome pages picked the user's school and persona before the sign-in.
		School school = caller.execute("GET", SLMAPIWebServiceCaller.path(School.class, user.school_id), null, null, School.class).resource;
		// The school is selected before the persona is set because AppSettingsTest shows a school
		// change clears the current persona.
		service.getAppSettings().setSelectedSchool(school.id, school.client_id);
		service.getAppSettings().setCurrentPersona(caller.execute("GET", SLMAPIWebServiceCaller.path(SchoolPersona.class, user.school_persona_id), null, null, SchoolPersona.class).resource);
		service.getUserSessionService().signIn(session, user, false);
		// The service of an earlier run already holds the school's app configuration; the first page follows it.
		List<AppConfiguration> configs = caller.executeList("GET", SLMAPIWebServiceCaller.getResourcePath(AppConfiguration.class),
				java.util.Collections.singletonMap("client_id", school.client_id), null, AppConfiguration.class).resource.resourcesList;
		((AccountManagerImpl) service.getAccountManager()).store.setConfiguration(configs.isEmpty() ? null : configs.get(0));
	}

	/**
	 * Runs the main looper for the given time, letting the answers of the background requests in.
	 */
	public static void runLooper(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each pass advances the looper clock 100 ms and runs what came due, then sleeps 20 ms
			// so background threads can post answers; at the default 4000 ms that is at most about
			// 200 passes, so the looper clock can move up to some 20 s.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// A last idle runs whatever was posted during the final sleep, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static BasePage topPage(MainActivity activity) {
		// Returns null while the activity has no app controller, which describe prints as "none".
		return activity.getAppController() == null ? null : activity.getAppController().getPageManager().getPagesContainer().getTopPage();
	}

	/**
	 * The page on top with its texts, then the dialog shown, if any.
	 */
	static String describe(MainActivity activity) {
		StringBuilder out = new StringBuilder();
		BasePage page = topPage(activity);
		out.append("Page on top: ").append(page == null ? "none" : page.getClass().getName()).append('\n');
		if (page != null) {
			for (String text : texts(page.getView())) {
				out.append("  ").append(text).append('\n');
			}
		}
		// The latest dialog may already be dismissed, so isShowing filters out closed ones; its
		// window is null-checked because the decor view is walked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			out.append("Dialog:\n");
			for (String text : texts(dialog.getWindow().getDecorView())) {
				out.append("  ").append(text).append('\n');
			}
		}
		return out.toString();
	}

	/**
	 * The non-empty texts of the shown text views under the view, in layout order.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone group is skipped together with all its children, even children that
		// are themselves VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Texts are trimmed and whitespace-only texts are dropped, so "  Home \n" is recorded
			// as "Home".
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited depth-first in index order, which gives texts() its layout
			// order.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void writePicture(MainActivity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Before layout the decor view measures 0 by 0, and createBitmap rejects a zero size, so
		// 1080 by 1920 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 1080;
		int height = root.getHeight() > 0 ? root.getHeight() : 1920;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + path);
	}
}
