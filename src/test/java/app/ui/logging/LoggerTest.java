/*
 * Checks that Logger.level filters which log calls reach Logger.listener. The @After method resets
 * both static fields so that other tests see the defaults.
 */
package app.ui.logging;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LoggerTest {

	@After
	public void reset() {
		Logger.level = 0;
		Logger.listener = null;
	}

	@Test
	public void levelDecidesWhatReachesTheListener() {
		final List<String> seen = new ArrayList<>();
		// Flattens each entry to category:message, plus a trailing ! for errors, so one list
		// comparison checks every field.
		Logger.listener = entry -> seen.add(entry.category + ":" + entry.message + (entry.error ? "!" : ""));

		Logger.level = 0; // the default: logging off
		Logger.log(Logger.LogCategory.MISC, "a", true);
		Logger.level = 1; // errors only
		Logger.log(Logger.LogCategory.WEBVIEW, "b");
		Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "c", true);
		Logger.level = 2; // everything (developer console)
		Logger.log(Logger.LogCategory.WEBVIEW, "d");

		assertEquals(List.of("SCHEDULE_MANAGER:c!", "WEBVIEW:d"), seen);
	}
}
