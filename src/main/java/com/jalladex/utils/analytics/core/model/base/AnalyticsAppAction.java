/*
 * Enums implement this without extra code, since every enum already declares name().
 */
package com.jalladex.utils.analytics.core.model.base;

/**
 * An action reported in an analytics event (see AnalyticsAction).
 */
public interface AnalyticsAppAction {

	String name();
}
