/*
 * Tests ClickAction and CheckedChangeAction against a recording AppHooks. The @Before method swaps
 * the static AppHooks.instance for one that logs "ACTION:extraData", and the @After method puts
 * back the previous one so other tests see the original. The first test shows a click stays locked
 * until its callback completes and that only the first completion is tracked. The second shows
 * that a checked change can report an action other than the one the listener was built with.
 */
package com.jalladex.androidutils.view.listeners;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.hooks.global.AppHooks;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickActionTest {

	/**
	 * Only name() is used, to build the tracked strings.
	 */
	enum Action implements AnalyticsAppAction { OPEN, SELECTED, DESELECTED }

	private final List<String> tracked = new ArrayList<>();
	/**
	 * Kept so restoreHooks can reinstall whatever was there before, even null.
	 */
	private AppHooks previousHooks;

	@Before
	public void installHooks() {
		previousHooks = AppHooks.instance;
		AppHooks.instance = new AppHooks() {
			@Override
			public void trackAction(@NonNull Context context, @NonNull AnalyticsAppAction action, @Nullable Integer extraData) {
				tracked.add(action.name() + ":" + extraData);
			}

			@Override
			public AnalyticsAppAction getListScrollAction() {
				// These hooks return null because the tests only observe trackAction.
				return null;
			}

			@Override
			public AnalyticsAppAction getLinkClickAction() {
				return null;
			}

			@Override
			public AnalyticsAppAction getListItemClickAction() {
				return null;
			}
		};
	}

	@After
	public void restoreHooks() {
		AppHooks.instance = previousHooks;
	}

	@Test
	public void aClickRunsOnceUntilItsCallbackCompletesWhichReportsTheItemId() {
		final List<ClickCallback> callbacks = new ArrayList<>();
		View button = new View(RuntimeEnvironment.getApplication());
		button.setOnClickListener(new ClickAction(Action.OPEN) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				callbacks.add(callback);
			}
		});

		button.performClick();
		// This second click comes while the first callback is still pending, so it starts nothing.
		button.performClick();
		assertEquals("a double tap runs the action once", 1, callbacks.size());
		// Nothing is tracked at click time; tracking waits for the callback.
		assertEquals(0, tracked.size());

		// completeWithItemId(42) tracks OPEN with extra data 42; the plain complete() after it
		// adds nothing.
		callbacks.get(0).completeWithItemId(42);
		callbacks.get(0).complete();
		assertEquals("only the first completion counts", List.of("OPEN:42"), tracked);

		// Once completed, the lock is released, and a new click creates a second callback.
		button.performClick();
		assertEquals(2, callbacks.size());
	}

	@Test
	public void aCheckedChangeCanReportAnotherAction() {
		Switch toggle = new Switch(RuntimeEnvironment.getApplication());
		toggle.setOnCheckedChangeListener(new CheckedChangeAction(Action.SELECTED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull ClickCallback callback) {
				// The reported action follows the new state, with 3 as extra data.
				callback.complete(isChecked ? Action.SELECTED : Action.DESELECTED, null, 3);
			}
		});

		// Each setChecked call changes the state, so the listener fires once for each, giving
		// SELECTED then DESELECTED.
		toggle.setChecked(true);
		toggle.setChecked(false);

		assertEquals(List.of("SELECTED:3", "DESELECTED:3"), tracked);
	}
}
