/*
 * The screen-side counterpart of the action type; enums satisfy name() as they are.
 */
package com.jalladex.utils.analytics.core.model.base;

/**
 * The context (screen) of an analytics event (see AnalyticsContext).
 */
public interface AnalyticsAppContext {

	String name();
}
