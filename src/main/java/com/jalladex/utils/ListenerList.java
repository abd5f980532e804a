/*
 * Keeps listeners in a list guarded by the object's monitor.
 */
package com.jalladex.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners that may change while they are being notified: getListeners returns a copy.
 */
public class ListenerList<L> {
	private final List<L> listeners = new ArrayList<>();

	@NonNull
	public synchronized List<L> getListeners() {
		// The copy is taken under the lock, so callers can loop over it without holding the lock
		// and don't see later changes.
		return new ArrayList<>(listeners);
	}
}
