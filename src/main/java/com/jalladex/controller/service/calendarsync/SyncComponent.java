package com.jalladex.controller.service.calendarsync;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.schedule.ServiceManager;

/**
 * A part of the schedule that works on the schedule manager's data.
 */
public abstract class SyncComponent {

	@NonNull protected final ServiceManager service;

	protected SyncComponent(@NonNull ServiceManager service) {
		this.service = service;
	}
}
