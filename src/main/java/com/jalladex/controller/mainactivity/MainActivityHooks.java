package com.jalladex.controller.mainactivity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.jalladex.androidutils.app.controller.hooks.global.AppHooks;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * The app's side of the UI library: its actions go to the analytics of the controller of the
 * activity the view belongs to.
 */
class MainActivityHooks extends AppHooks {

	@Override
	public void trackAction(@NonNull Context context, @NonNull AnalyticsAppAction action, @Nullable Integer extraData) {
		AppController controller = AppController.fromContext(context);
		if (controller != null) {
			controller.trackActionWithUsage(context, null, action, null, extraData);
		}
	}

	@Nullable
	@Override
	public AnalyticsAppAction getListScrollAction() {
		// the app has no analytics action for scrolling
		return null;
	}

	@Nullable
	@Override
	public AnalyticsAppAction getLinkClickAction() {
		return AnalyticsAction.TEXT_LINK_CLICK;
	}

	@Nullable
	@Override
	public AnalyticsAppAction getListItemClickAction() {
		return AnalyticsAction.ROW_SELECTION;
	}
}
