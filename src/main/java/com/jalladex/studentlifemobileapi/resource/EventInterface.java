/*
 * Common read-only view of an event, implemented by Event and by UnifiedEvent so one list can show
 * both kinds.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

/** An event as event lists show it: a campus event, a user's event, or either wrapped. */
public interface EventInterface {

	int getId();

	/** Epoch seconds. */
	long getStart();

	String getTitle();

	@Nullable
	String getThumbImageUrl();

	boolean isAllDay();
}
