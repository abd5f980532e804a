/*
 * Merges overlapping loads into at most one rerun. tryBegin claims the single slot or records a
 * repeat request, and isStale, called when the load ends, frees the slot and reports whether to
 * load again. Both methods lock the guard, so callers on different threads see one consistent
 * state.
 */
package com.jalladex.utils.concurrency;

/**
 * Lets one load of a kind run at a time. A load asked for while another runs is remembered: the
 * running load's callback then finds the guard stale and loads again.
 */
public class RequestGuard {
	private boolean running;
	private boolean askedAgain;

	/**
	 * True when the load may start; false when one is already running (it is then marked stale).
	 */
	public synchronized boolean tryBegin() {
		if (running) {
			// Any number of requests during one load collapse into this single flag, so they give
			// one rerun.
			askedAgain = true;
			return false;
		}
		running = true;
		askedAgain = false;
		return true;
	}

	/**
	 * Ends the running load and tells whether another was asked for meanwhile.
	 */
	public synchronized boolean isStale() {
		running = false;
		final boolean stale = askedAgain;
		askedAgain = false;
		return stale;
	}
}
