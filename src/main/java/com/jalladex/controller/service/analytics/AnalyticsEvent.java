package com.jalladex.controller.service.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext;

/**
 * One analytics event: an action done in a context (the screen it started from), the context
 * it led to, an optional value and the time it happened.
 */
public class AnalyticsEvent {

	@Nullable public final AnalyticsAppContext context;
	@NonNull public final AnalyticsAppAction action;
	@Nullable public final AnalyticsAppContext usedContext;
	@Nullable public final Integer extra;
	public final long timeMillis = System.currentTimeMillis();

	public AnalyticsEvent(@Nullable AnalyticsAppContext context, @NonNull AnalyticsAppAction action,
			@Nullable AnalyticsAppContext usedContext, @Nullable Integer extra) {
		this.context = context;
		this.action = action;
		this.usedContext = usedContext;
		this.extra = extra;
	}

	@NonNull
	@Override
	public String toString() {
		return timeMillis + " " + (context == null ? "-" : context.name()) + " " + action.name() + " "
				+ (usedContext == null ? "-" : usedContext.name()) + (extra == null ? "" : " " + extra);
	}
}
