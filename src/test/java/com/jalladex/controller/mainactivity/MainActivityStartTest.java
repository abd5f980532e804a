/*
 * Runs the app start through StartApp against a fresh ApiStandIn for each test. @Before loads the
 * seed and wl_config.json into it, and @After destroys the launched activity and then stops the
 * API. Each test launches, runs the main looper for 1.5 s of wall time and checks the page on top.
 */
package com.jalladex.controller.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.StartApp;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.welcome.WelcomeHomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import apistandin.ApiStandIn;

/**
 * The start as the launcher does it: API stand-in with the seed, REService bound, MainActivity
 * built. A fresh install shows the welcome page; a signed-in user whose configuration makes home
 * the default tab gets the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	private String seed;
	private ApiStandIn api;

	@Before
	public void startApi() throws Exception {
		// This is the same seed path as StartApp's default; it is kept as a string because launch
		// needs it again to find the sign-in password.
		seed = new String(Files.readAllBytes(Paths.get("stubs/apistandin/seed.json")), StandardCharsets.UTF_8);
		try (InputStream config = new FileInputStream("src/main/res/raw/wl_config.json");
				InputStream seedIn = new java.io.ByteArrayInputStream(seed.getBytes(StandardCharsets.UTF_8))) {
			api = ApiStandIn.startFromConfig(config, seedIn);
		}
	}

	@After
	public void stopApi() {
		// launched is static, so it must be cleared between tests; destroy does nothing when no
		// launch happened.
		StartApp.destroy();
		api.stop();
	}

	@Test
	public void freshInstallShowsTheWelcomePageAboveTheCampusGuide() throws Exception {
		MainActivity activity = StartApp.launch(api, seed, null);
		StartApp.runLooper(1500);

		assertTrue(StartApp.topPage(activity) instanceof WelcomeHomePage);
		// Exactly two pages are stacked, with the welcome page on top.
		assertEquals(2, activity.getAppController().getPageManager().getPagesContainer().getPagesList().size());
	}

	@Test
	public void signedInUserStartsOnTheHomePage() throws Exception {
		// The email must match a seed user, case ignored, or launch throws
		// IllegalArgumentException.
		MainActivity activity = StartApp.launch(api, seed, "student@example.edu");
		StartApp.runLooper(1500);

		assertTrue(StartApp.topPage(activity) instanceof HomePage);
	}
}
