/*
 * Carries one flag; it is false until setForced is called.
 */
package com.jalladex.controller.service.schedule.sync.request.refresh;

/**
 * A request for the schedule (EventsService.syncCalendars): forced reloads it from the server
 * first.
 */
public class CalendarSyncRequest {

	private boolean forced;

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public boolean isForced() {
		return forced;
	}
}
