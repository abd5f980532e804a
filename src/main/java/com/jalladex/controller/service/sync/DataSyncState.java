/*
 * Wraps one ServiceManager. Both getters return that same object, and getEventsService delegates
 * to it.
 */
package com.jalladex.controller.service.sync;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.calendarsync.EventsService;
import com.jalladex.controller.service.schedule.ServiceManager;

/**
 * The data kept in sync with the server for the pages: the user's schedule and its queries.
 */
public class DataSyncState {

	@NonNull private final ServiceManager scheduleManager;

	public DataSyncState(@NonNull ServiceManager scheduleManager) {
		this.scheduleManager = scheduleManager;
	}

	@NonNull
	public ServiceManager getScheduleManager() {
		return scheduleManager;
	}

	/**
	 * The schedule as kept in sync with the server (refresh reloads it).
	 */
	@NonNull
	public ServiceManager getScheduleSync() {
		// This is the same instance as getScheduleManager; the two names are interchangeable.
		return scheduleManager;
	}

	@NonNull
	public EventsService getEventsService() {
		return scheduleManager.getEventsService();
	}
}
