/*
 * Defines a one-method callback for a result that may be null, plus a static helper for a callback
 * that may be absent.
 */
package com.jalladex.utils;

import androidx.annotation.Nullable;

/**
 * Receives the result of an asynchronous operation; the result may be null.
 */
public interface ResultCallback<T> {

	void result(@Nullable T result);

	/**
	 * Hands the result over when there is a callback.
	 */
	static <T> void result(@Nullable final ResultCallback<T> callback, @Nullable final T result) {
		// A null callback drops the result silently.
		if (callback != null) {
			callback.result(result);
		}
	}
}
