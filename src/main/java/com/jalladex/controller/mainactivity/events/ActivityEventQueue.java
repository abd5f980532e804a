package com.jalladex.controller.mainactivity.events;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the main activity's events to its listeners. While inactive (the activity is paused)
 * results are kept and delivered, in order, once it becomes active again. Activation changes are
 * reported to the listeners as visibility changes. Used on the UI thread.
 */
public class ActivityEventQueue {

	private final List<ActivityEvents.ActivityEvent> pending = new ArrayList<>();
	private final List<ActivityEvents> listeners = new ArrayList<>();
	private boolean active = false;

	public void addListener(@NonNull ActivityEvents listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ActivityEvents listener) {
		listeners.remove(listener);
	}

	public void add(@NonNull ActivityEvents.ActivityEvent event) {
		pending.add(event);
		deliverPending();
	}

	public void remove(ActivityEvents.ActivityEvent event) {
		pending.remove(event);
	}

	public void setActive(boolean active) {
		if (this.active == active) {
			return;
		}
		this.active = active;
		for (ActivityEvents listener : new ArrayList<>(listeners)) {
			listener.onVisibilityChanged(active);
		}
		deliverPending();
	}

	private void deliverPending() {
		while (active && !pending.isEmpty()) {
			ActivityEvents.ActivityEvent event = pending.remove(0);
			for (ActivityEvents listener : new ArrayList<>(listeners)) {
				listener.onActivityEvent(event);
			}
		}
	}
}
