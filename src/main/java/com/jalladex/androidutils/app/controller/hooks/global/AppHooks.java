/*
 * Abstract contract the host app fills in: one way to report actions, and three getters that
 * choose which action scrolling, link clicks and row clicks report. The static instance is the
 * single shared hook that AnalyticsTracker reads on every call.
 */
package com.jalladex.androidutils.app.controller.hooks.global;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext;

/**
 * What the UI library needs from the app that hosts it. The app installs its implementation in
 * {@link #instance} before any view of the library is used (MainActivity does it when its class
 * loads); until then the library tracks nothing.
 */
public abstract class AppHooks {

	/**
	 * A plain static field with no synchronisation; while it is null nothing is tracked and every
	 * action getter seen through AnalyticsTracker yields null.
	 */
	@Nullable
	public static AppHooks instance;

	/**
	 * Reports a user action to the app's analytics.
	 *
	 * @param context the context of the view the action came from
	 * @param action the action
	 * @param extraData optional value sent with the action (an item id, a scroll distance...)
	 */
	public abstract void trackAction(@NonNull Context context, @NonNull AnalyticsAppAction action, @Nullable Integer extraData);

	/**
	 * Reports a user action in a given analytics context; the app overrides this where it reports
	 * actions in another context than its current one, else the action goes to
	 * {@link #trackAction(Context, AnalyticsAppAction, Integer)}.
	 */
	public void trackAction(@NonNull Context context, @Nullable AnalyticsAppContext analyticsContext, @NonNull AnalyticsAppAction action,
			@Nullable Integer extraData) {
		// The analytics context is dropped here, so without an override every action is reported
		// as if in the current context.
		trackAction(context, action, extraData);
	}

	/**
	 * @return the action reported when a list is scrolled, null to report none
	 */
	@Nullable
	public abstract AnalyticsAppAction getListScrollAction();

	/**
	 * @return the action reported when a link inside a text is clicked, null to report none
	 */
	@Nullable
	public abstract AnalyticsAppAction getLinkClickAction();

	/**
	 * @return the action reported when a row of a list is selected, null to report none
	 */
	@Nullable
	public abstract AnalyticsAppAction getListItemClickAction();
}
