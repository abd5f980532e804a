/*
 * Carries one click's view and action to its handler. Completing it first runs the optional
 * completion runnable (ClickGate uses it to reopen) and then reports to AnalyticsTracker.
 * complete() and completeWithItemId() both end in the three-argument complete with a null context.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.analytics.tracking.AnalyticsTracker;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext;

/**
 * Handed to a click handler; the handler completes it once its action is done (at once, or when
 * the page it opens or the request it starts is finished). Completing reports the action to
 * analytics, with the item id when one is given, and lets the clicked control take clicks again.
 * Only the first completion counts; it may come from any thread.
 */
public final class ClickCallback {

	@NonNull
	private final View view;
	@Nullable
	private final AnalyticsAppAction action;
	@Nullable
	private final Runnable onComplete;
	/**
	 * Guarded by this object's lock; once true, later completions return at once.
	 */
	private boolean completed = false;

	ClickCallback(@NonNull View view, @Nullable AnalyticsAppAction action, @Nullable Runnable onComplete) {
		this.view = view;
		this.action = action;
		this.onComplete = onComplete;
	}

	public void complete() {
		completeWithItemId(null);
	}

	public void completeWithItemId(@Nullable Integer itemId) {
		complete(action, null, itemId);
	}

	/**
	 * Completes the click reporting another action than the listener's (such as a deselection),
	 * in the given analytics context (null: the current one).
	 */
	public void complete(@Nullable AnalyticsAppAction action, @Nullable AnalyticsAppContext analyticsContext, @Nullable Integer itemId) {
		// Only the flag check and set are locked, so the runnable and the tracking run outside the
		// lock. When two threads race, exactly one gets past and reports.
		synchronized (this) {
			if (completed) {
				return;
			}
			completed = true;
		}
		if (onComplete != null) {
			onComplete.run();
		}
		AnalyticsTracker.trackAction(view, analyticsContext, action, itemId);
	}
}
