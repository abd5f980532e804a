/*
 * Wraps a cached thread pool. Each task starts at once on an idle thread or on a new one. Threads
 * are named from the given name and a running number. shutdown stops new submissions and lets
 * started tasks finish.
 */
package com.jalladex.utils.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background tasks on a pool of named threads until it is shut down.
 */
public class TaskExecutor {
	private final ExecutorService executor;

	public TaskExecutor(@NonNull final String name) {
		// One counter is shared by every thread the factory makes, so threads are numbered name-1,
		// name-2 and so on for the life of the pool.
		final AtomicInteger count = new AtomicInteger();
		this.executor = Executors.newCachedThreadPool(r -> {
			final Thread t = new Thread(r, name + "-" + count.incrementAndGet());
			// Daemon threads do not hold the JVM open.
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * After shutdown the pool rejects the task with RejectedExecutionException.
	 */
	public void execute(@NonNull final Runnable task) {
		executor.execute(task);
	}

	/**
	 * Tasks already started finish; no new task is accepted.
	 */
	public void shutdown() {
		executor.shutdown();
	}
}
