/*
 * Checks ActivityEventQueue's buffering. Events added while the queue is inactive are held, and
 * setActive(true) first reports the visibility change and then delivers the held events in arrival
 * order. Events added while active go straight through, and setActive(false) is reported too. One
 * recording listener turns every callback into a string, so a single assert checks the whole
 * order.
 */
package com.jalladex.controller.mainactivity.events;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of activities the main activity started wait while it is paused and reach the
 * listeners, in order, once it resumes; the listeners also learn each visibility change.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEventQueueTest {

	@Test
	public void resultsArrivingWhilePausedAreDeliveredInOrderOnResume() {
		final List<String> seen = new ArrayList<>();
		ActivityEventQueue queue = new ActivityEventQueue();
		queue.addListener(new ActivityListener() {
			@Override
			public void onVisibilityChanged(boolean isVisible) {
				seen.add("visible=" + isVisible);
			}

			@Override
			public void onActivityEvent(@NonNull ActivityEvents.ActivityEvent activityEvent) {
				seen.add("result " + activityEvent.requestCode);
			}
		});

		// The last argument is read back as requestCode, the only field the listener prints.
		queue.add(new ActivityEvents.ActivityEvent.PictureResult(null, null, 4));
		queue.add(new ActivityEvents.ActivityEvent.PictureResult(null, null, 5));
		// Nothing is delivered yet because a new queue starts inactive.
		assertEquals(new ArrayList<String>(), seen);

		queue.setActive(true);
		queue.add(new ActivityEvents.ActivityEvent.PictureResult(null, null, 0));
		queue.setActive(false);

		// Visibility comes before the held results, and the result added while active (0) follows
		// them immediately.
		assertEquals(List.of("visible=true", "result 4", "result 5", "result 0", "visible=false"), seen);
	}
}
