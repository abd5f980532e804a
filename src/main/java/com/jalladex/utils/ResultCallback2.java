/*
 * Defines the non-null counterpart of ResultCallback as an abstract class, with the same helper
 * for a callback that may be absent.
 */
package com.jalladex.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the non-null result of an asynchronous operation.
 */
public abstract class ResultCallback2<T> {

	public abstract void result(@NonNull T result);

	/**
	 * Hands the result over when there is a callback.
	 */
	public static <T> void result(@Nullable final ResultCallback2<T> callback, @NonNull final T result) {
		// A null callback drops the result silently.
		if (callback != null) {
			callback.result(result);
		}
	}
}
