/*
 * Decides whether one user event passes the filter. It drops ended events first when upcomingOnly
 * is set, then keeps events whose type is in the list. An empty list keeps every type.
 */
package com.jalladex.controller.service.schedule.calendarsync.request.params;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * Which of the user's events EventsService.fetchEvents returns: of the given types (all when
 * none is set), and with upcomingOnly those not yet ended.
 */
public class EventsRequestParams {

	private int[] types = new int[0];
	private boolean upcomingOnly;

	public void setIntervalTypes(@NonNull int[] types) {
		// The array is cloned, so later writes to the caller's array don't change the filter.
		this.types = types.clone();
	}

	public void setUpcomingOnly(boolean upcomingOnly) {
		this.upcomingOnly = upcomingOnly;
	}

	public boolean matches(@NonNull UserEvent event, long nowSeconds) {
		// The end is compared in seconds. An event ending exactly at nowSeconds still counts as
		// upcoming.
		if (upcomingOnly && event.end < nowSeconds) {
			return false;
		}
		if (types.length == 0) {
			return true;
		}
		for (int type : types) {
			if (event.type == type) {
				return true;
			}
		}
		return false;
	}
}
