/*
 * Puts a factory on the activity's inflater, and on clones made by wrap, that hands each view to
 * be built to the activity's onCreateView and counts those returned. The activity is held weakly
 * everywhere, so once it is gone factories return null and the inflater builds views itself.
 * beginInflation and endInflation bracket a stretch whose view count and time are logged.
 */
package app.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.logging.Logger;

import java.lang.ref.WeakReference;

/**
 * Routes the creation of every inflated view through the installed activity
 * (Activity.onCreateView, where the activity sees and styles each new view), whatever inflater is
 * used: the activity's own one once installed, and any other one handed out through wrap. A
 * bracketed inflation (setContentView) is timed and logged.
 */
public final class InflationInterceptor {

	@Nullable
	private static WeakReference<Activity> installed;
	private static int depth;
	private static int createdViews;
	private static long startNanos;

	private InflationInterceptor() {}

	public static void install(@NonNull Activity activity) {
		installed = new WeakReference<>(activity);
		final LayoutInflater inflater = LayoutInflater.from(activity);
		// A factory can be set only once on an inflater, so one that already has a factory keeps
		// it and no Factory is added.
		if (inflater.getFactory() == null) {
			inflater.setFactory2(new Factory(activity));
		}
	}

	/** An inflater for the context whose views reach the installed activity. */
	@NonNull
	public static LayoutInflater wrap(@NonNull Context context, @NonNull LayoutInflater inflater) {
		final Activity activity = installed == null ? null : installed.get();
		// An inflater that already routes here is returned as it is, so repeated wraps do not
		// clone again.
		if (activity == null || inflater.getFactory() instanceof Factory) {
			return inflater;
		}
		final LayoutInflater clone = inflater.cloneInContext(context);
		// The clone inherits the original's factory; when that is another kind, the clone is
		// returned without routing.
		if (clone.getFactory() == null) {
			clone.setFactory2(new Factory(activity));
		}
		return clone;
	}

	public static void beginInflation() {
		// Nested brackets count as one: begin, begin, end, end resets the count once and logs
		// once, at the final end.
		if (depth++ == 0) {
			createdViews = 0;
			startNanos = System.nanoTime();
		}
	}

	public static void endInflation() {
		// An end without a matching begin finds depth 0 and does nothing.
		if (depth > 0 && --depth == 0) {
			final long millis = (System.nanoTime() - startNanos) / 1_000_000L;
			Logger.log(Logger.LogCategory.MISC, "Inflated " + createdViews + " views in " + millis + " ms");
		}
	}

	private static final class Factory implements LayoutInflater.Factory2 {

		private final WeakReference<Activity> activity;

		Factory(@NonNull Activity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Nullable
		@Override
		public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
			final Activity host = activity.get();
			if (host == null) {
				return null;
			}
			final View view = host.onCreateView(parent, name, context, attrs);
			if (view != null) {
				createdViews++;
			}
			return view;
		}

		@Nullable
		@Override
		public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
			return onCreateView(null, name, context, attrs);
		}
	}
}
