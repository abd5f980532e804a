/*
 * Forwards tracking calls and action lookups to the hooks object read from AppHooks.instance at
 * each call. Hooks installed later therefore take effect at once, and while none are installed,
 * calls are dropped and lookups return null.
 */
package com.jalladex.androidutils.app.controller.analytics.tracking;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.hooks.global.AppHooks;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext;

/**
 * Sends the library's analytics actions to the app through {@link AppHooks#instance}.
 */
public final class AnalyticsTracker {

	private AnalyticsTracker() {
	}

	/**
	 * Reports an action done on a view. Nothing is sent when the action is null or no hooks are
	 * installed.
	 */
	public static void trackAction(@NonNull View view, @Nullable AnalyticsAppAction action, @Nullable Integer extraData) {
		trackAction(view, null, action, extraData);
	}

	/**
	 * Reports an action done on a view in an analytics context (null: the app's current one).
	 */
	public static void trackAction(@NonNull View view, @Nullable AnalyticsAppContext analyticsContext, @Nullable AnalyticsAppAction action,
			@Nullable Integer extraData) {
		AppHooks hooks = AppHooks.instance;
		if (hooks == null || action == null) {
			return;
		}
		// Only the view's context is passed on; by default AppHooks drops the analytics context
		// and reports through the three-argument trackAction.
		hooks.trackAction(view.getContext(), analyticsContext, action, extraData);
	}

	@Nullable
	public static AnalyticsAppAction getListScrollAction() {
		// Copied to a local so that a change to instance between the check and the call cannot
		// cause a null dereference.
		AppHooks hooks = AppHooks.instance;
		return hooks == null ? null : hooks.getListScrollAction();
	}

	@Nullable
	public static AnalyticsAppAction getLinkClickAction() {
		AppHooks hooks = AppHooks.instance;
		return hooks == null ? null : hooks.getLinkClickAction();
	}

	@Nullable
	public static AnalyticsAppAction getListItemClickAction() {
		AppHooks hooks = AppHooks.instance;
		return hooks == null ? null : hooks.getListItemClickAction();
	}
}
