/*
 * Tests two pages reached in other ways than the main tabs: the full-screen YouTube player, opened
 * directly from the page on top, and the rich text test page of the developer console. The player
 * test checks that the requested screen orientation is set while the page is shown and restored
 * when it closes. The rich text test turns on the console through AppSettings before start, then
 * edits, breaks and deletes the page's JSON through the header menu.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.jalladex.JobTestBase;
import com.jalladex.controller.service.AppSettings;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.richtext.RichTextTestSubpage;
import com.jalladex.view.subpage.YoutubeFullScreenPlayerSubPage;
import com.oohlala.uclasol.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Generic pages: the full-screen YouTube player, and the rich text test page of the developer
 * console (switched on to start with the app).
 */
public class SocialGenericPagesTest extends JobTestBase {

	@Test
	public void youtubeFullScreenClosesOnBack() throws Exception {
		start("student@example.edu");
		BasePage below = top();
		// Nothing in the app opens it yet: opened as any page opens another.
		below.openPage(new YoutubeFullScreenPlayerSubPage(mainView(), "abc123"));
		idle();
		assertTrue(top() instanceof YoutubeFullScreenPlayerSubPage);
		// While the player is on top, the activity asks for sensor landscape. Closing the page
		// with back resets it to unspecified and returns to the same page instance below.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		activity.onBackPressed();
		idle();
		assertSame(below, top());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void richTextPageRendersTypedJson() throws Exception {
		// The setting must be written before start, because the console is only shown when the app
		// launches with it set.
		new AppSettings(RuntimeEnvironment.getApplication()).setStartConsoleOnLaunch(true);
		start("student@example.edu");
		View console = activity.findViewById(R.id.component_dev_console_container);
		tap(find(console, "Dev"));
		tap(find(console, "Tools"));
		tap(find(console, "Rich Text Renderer"));
		assertTrue(top() instanceof RichTextTestSubpage);
		// Two rows. The second sets "align": "left" and is rendered like the first.
		String json = "{\"rows\": [{\"text\": \"Welcome week\"}, {\"text\": \"Bring your ID\", \"align\": \"left\"}]}";
		tap(top().getView().findViewById(R.id.header_more_button));
		tapInDialog("Edit");
		typeInDialog("null", json); // the field has no hint
		tapInDialog("OK");
		assertTrue(shown(), shown().endsWith("Rich Text Renderer\n⋮\nWelcome week\nBring your ID"));

		// not JSON: the parse error shows and the rows stay
		tap(top().getView().findViewById(R.id.header_more_button));
		tapInDialog("Edit");
		// "{rows" is not valid JSON. The parse error appears in a dialog, and the rows rendered
		// before it stay on the page.
		typeInDialog(json, "{rows");
		tapInDialog("OK");
		assertTrue(dialogShown(), dialogShown().contains("Expected ':' after rows"));
		tapInDialog("OK");
		assertTrue(shown(), shown().endsWith("Welcome week\nBring your ID"));

		tap(top().getView().findViewById(R.id.header_more_button));
		tapInDialog("Delete");
		// Delete clears the JSON, leaving only the page's header.
		assertTrue(shown(), shown().endsWith("Rich Text Renderer\n⋮"));
	}
}
