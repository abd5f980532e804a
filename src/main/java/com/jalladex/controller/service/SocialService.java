package com.jalladex.controller.service;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the analytics events of this run locally, oldest first, up to MAX_EVENTS.
 */
public class SocialService {

	static final int MAX_EVENTS = 500;

	private final List<AnalyticsEvent> events = new ArrayList<>();

	public synchronized void trackEvent(@NonNull AnalyticsEvent event) {
		if (events.size() >= MAX_EVENTS) {
			events.remove(0);
		}
		events.add(event);
	}

	@NonNull
	public synchronized List<AnalyticsEvent> getEvents() {
		return new ArrayList<>(events);
	}

	/**
	 * Starts over after the app switched environment: the events kept so far are dropped.
	 */
	public synchronized void restart() {
		events.clear();
	}
}
