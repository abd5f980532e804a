/*
 * Wraps a single-thread executor, so tasks run in the order they were given and never overlap, all
 * on one thread named after the queue.
 */
package com.jalladex.utils.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the tasks given to it one after the other, in order, on one background thread.
 */
public class SerialTaskQueue {
	private final ExecutorService executor;

	public SerialTaskQueue(@NonNull final String name) {
		this.executor = Executors.newSingleThreadExecutor(r -> {
			final Thread t = new Thread(r, name);
			// A daemon thread, so a queue that is never stopped does not keep the JVM alive.
			t.setDaemon(true);
			return t;
		});
	}

	public void enqueue(@NonNull final Runnable task) {
		executor.execute(task);
	}
}
