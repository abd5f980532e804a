/*
 * Coordinates the thread that delivers a request's result with the threads waiting for it, through
 * a private lock and a completed flag. requestCompleted stores the result, runs the hooks outside
 * the lock, then marks completion and wakes the waiters; isCompleted and the wait methods read the
 * same state under the lock.
 */
package com.jalladex.studentlifemobileapi.resource.request.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;

/**
 * Receives the result of one web-service request. requestCompleted hands the result to the
 * requestResult hooks, in this order: requestResult(result), which by default calls
 * requestResult(resource, httpCode, body), which by default calls requestResult(resource).
 * Override the form you need. waitAndGetResult / waitForRequestCompletion block the calling
 * thread until requestCompleted has run (never call them on the UI thread).
 */
public abstract class AbstractRequestCallBack<T> {

	private final Object lock = new Object();
	private boolean completed = false;
	@Nullable
	private SLMAPIRequestResult<T> result = null;

	/** Delivers the result to the hooks, then releases the threads waiting for it. */
	public void requestCompleted(@NonNull SLMAPIRequestResult<T> result) {
		synchronized (this.lock) {
			this.result = result;
		}
		try {
			// The hooks run outside the lock, so isCompleted stays false until they return but
			// does not block while they run.
			requestResult(result);
		} finally {
			// Marking completion in finally releases waiting threads even when a hook throws.
			synchronized (this.lock) {
				this.completed = true;
				this.lock.notifyAll();
			}
		}
	}

	/**
	 * A subclass that overrides this without calling super keeps the narrower hooks from running.
	 */
	protected void requestResult(@NonNull SLMAPIRequestResult<T> result) {
		requestResult(result.resource, result.getHttpResponseCode(), result.getHttpResponseBody());
	}

	/**
	 * @param httpResponseCode the HTTP status, -1 when no answer arrived
	 * @param httpResponseBody the answer's body (on an error, the error text such as a field name)
	 */
	protected void requestResult(@Nullable T resource, int httpResponseCode, @Nullable String httpResponseBody) {
		requestResult(resource);
	}

	protected void requestResult(@Nullable T resource) {
	}

	public boolean isCompleted() {
		synchronized (this.lock) {
			return this.completed;
		}
	}

	/** Blocks until the request has completed and returns its result (null if interrupted first). */
	@Nullable
	public SLMAPIRequestResult<T> waitAndGetResult() {
		synchronized (this.lock) {
			// The loop checks the flag again after every wake-up, since wait can return without a
			// notify.
			while (!this.completed) {
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
					// Sets the interrupt flag again and returns whatever is stored: null if the
					// result has not arrived yet, or the result while its hooks may still be
					// running.
					Thread.currentThread().interrupt();
					return this.result;
				}
			}
			return this.result;
		}
	}

	public void waitForRequestCompletion() {
		waitAndGetResult();
	}
}
