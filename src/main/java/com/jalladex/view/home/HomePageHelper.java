/*
 * Throttles the schedule sync with one process-wide timestamp guarded by the class lock.
 */
package com.jalladex.view.home;

import androidx.annotation.NonNull;

import app.ui.controller.AppController;

import com.jalladex.view.MainView;

/**
 * Keeps the data behind the home page current: each home rebuild asks for a schedule sync when the
 * user is signed in and the last request is older than SYNC_INTERVAL_MILLIS, so today's schedule
 * and due dates do not go stale while the app stays open. The sync's schedule change then rebuilds
 * the page again, which the interval keeps from looping.
 */
final class HomePageHelper {

	static final long SYNC_INTERVAL_MILLIS = 5 * 60 * 1000L;

	/**
	 * Starting at zero makes the first call in the process always pass, since the current time is
	 * far larger than the interval.
	 */
	private static long lastSyncRequestMillis = 0;

	private HomePageHelper() {}

	static void onHomeRefresh(@NonNull MainView mainView) {
		AppController controller = mainView.getAppController();
		// Signed-out calls return before the timestamp is touched, so signing in does not wait out
		// the interval.
		if (!controller.getSessionService().isLoggedIn()) {
			return;
		}
		long now = System.currentTimeMillis();
		// The check and the update share one lock, so of two near-simultaneous refreshes only one
		// requests a sync. Example: a request at t passes, t+120000 is skipped, t+300000 passes;
		// the sync itself starts outside the lock.
		synchronized (HomePageHelper.class) {
			if (now - lastSyncRequestMillis < SYNC_INTERVAL_MILLIS) {
				return;
			}
			lastSyncRequestMillis = now;
		}
		controller.getDataSyncState().getScheduleSync().refresh();
	}
}
