/*
 * Keeps, per listener, the uptime at which the running click began. begin hands out a callback
 * whose completion runnable clears that mark, and refuses new clicks while the mark is younger
 * than the timeout.
 */
package com.jalladex.androidutils.view.listeners;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * Lets one click of a listener run at a time: a new click is refused until the previous click's
 * callback is completed, or {@link #PENDING_TIMEOUT_MS} has passed for a handler that never
 * completes it.
 */
public final class ClickGate {

	static final long PENDING_TIMEOUT_MS = 1000;

	/**
	 * -1 means no click is running; otherwise it holds the uptime of that click's start.
	 */
	private long pendingSince = -1;

	/**
	 * @return the callback of a new click, or null while the previous click is still running
	 */
	@Nullable
	public synchronized ClickCallback begin(@NonNull View v, @Nullable AnalyticsAppAction action) {
		long now = SystemClock.uptimeMillis();
		// For example, a click at 5000 ms that is never completed blocks a tap at 5600 (600 <
		// 1000). A tap at 6000 goes through and starts a new mark.
		if (pendingSince >= 0 && now - pendingSince < PENDING_TIMEOUT_MS) {
			return null;
		}
		pendingSince = now;
		return new ClickCallback(v, action, new Runnable() {
			@Override
			public void run() {
				release();
			}
		});
	}

	private synchronized void release() {
		pendingSince = -1;
	}
}
