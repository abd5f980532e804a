/*
 * Passes log entries to one listener when the level allows. log() reads the listener once, checks
 * the level against the kind of entry, and builds a timestamped LogEntry only when it will be
 * delivered. Both static fields are volatile, so a change made on one thread is seen by the
 * threads that log.
 */
package app.ui.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The app's log. Entries go to the one listener installed (the activity's logcat writer or the
 * developer console). level decides what is passed on: 0 nothing, 1 errors only, 2 and more
 * everything.
 */
public final class Logger {

	/** What part of the app an entry comes from. */
	public enum LogCategory {
		MISC,
		WEBVIEW,
		SCHEDULE_MANAGER
	}

	/** One logged message. */
	public static final class LogEntry {
		@NonNull public final LogCategory category;
		@NonNull public final String message;
		public final boolean error;
		/** When it was logged, in milliseconds since the epoch. */
		public final long time;

		LogEntry(@NonNull LogCategory category, @NonNull String message, boolean error, long time) {
			this.category = category;
			this.message = message;
			this.error = error;
			this.time = time;
		}
	}

	public interface LogListener {
		void onLog(LogEntry entry);
	}

	public static volatile int level = 0;

	@Nullable
	public static volatile LogListener listener;

	private Logger() {}

	public static void log(@NonNull LogCategory category, @Nullable String message) {
		log(category, message, false);
	}

	public static void log(@NonNull LogCategory category, @Nullable String message, boolean error) {
		// Read once into a local, so a listener cleared by another thread between the check and
		// the call cannot cause a null dereference.
		final LogListener current = listener;
		// Example: at level 1 an error is sent, since 1 is not below 1, while a plain message is
		// dropped, since 1 is below 2.
		if (current == null || level < (error ? 1 : 2)) {
			return;
		}
		// A null message is logged as the text null.
		current.onLog(new LogEntry(category, String.valueOf(message), error, System.currentTimeMillis()));
	}
}
