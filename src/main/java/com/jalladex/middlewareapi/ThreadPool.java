/*
 * Submits callables to one cached pool that every ThreadPool instance shares, whatever its T.
 * Threads start on demand and are reused when idle. They are daemons, so they do not keep the JVM
 * from exiting.
 */
package com.jalladex.middlewareapi;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs callables on background threads and hands back their futures.
 */
public class ThreadPool<T> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		final Thread t = new Thread(r, "ThreadPool");
		t.setDaemon(true);
		return t;
	});

	@NonNull
	public Future<T> schedule(@NonNull final Callable<T> task) {
		return EXECUTOR.submit(task);
	}
}
