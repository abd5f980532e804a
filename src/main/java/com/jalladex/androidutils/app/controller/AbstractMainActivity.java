/*
 * Intercepts view creation for every inflation that reaches this activity's onCreateView. The
 * framework's own result is used when it has one; otherwise the view is built by class name.
 * Either way the result, null included, goes to the subclass hook. onUiReady is an empty hook for
 * subclasses.
 */
package com.jalladex.androidutils.app.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

/**
 * Base of the app's single activity. Every view inflated with this activity's layout inflater is
 * passed to {@link #onViewCreated(View)} as soon as it is built (its attributes, such as its id,
 * are applied; its children are not yet added), so the subclass can style views by id or type.
 * The subclass calls {@link #onUiReady()} once its content is shown.
 */
public abstract class AbstractMainActivity extends Activity {

	/**
	 * Tried in this order for a bare tag: TextView is found as android.widget.TextView on the
	 * first try, SurfaceView only as android.view.SurfaceView on the fourth.
	 */
	private static final String[] FRAMEWORK_VIEW_PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

	/**
	 * Called by the subclass on the UI thread once its content view and controller are in place;
	 * a hook for subclasses, the base has nothing to do then.
	 */
	@UiThread
	protected void onUiReady() {
	}

	/**
	 * Called for each view inflated through this activity. Views built in code are not passed.
	 *
	 * @param view the new view, null when the inflater could not build it
	 */
	protected void onViewCreated(@Nullable View view) {
	}

	@Override
	@Nullable
	public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
		View view = super.onCreateView(parent, name, context, attrs);
		if (view == null) {
			view = createView(name, context, attrs);
		}
		// Called for null results too, so the hook must accept null.
		onViewCreated(view);
		return view;
	}

	/**
	 * Builds a view the way the inflater does: a full class name as is, a bare framework name
	 * (TextView, View, WebView...) from the framework packages. Tags the inflater handles itself
	 * (include, merge, fragment...) give null and are left to it.
	 */
	@Nullable
	private static View createView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
		// The lowercase view tag names its real class in a class attribute, so it is not itself a
		// class name to build.
		if (name.equals("view") || name.equals("include") || name.equals("merge") || name.equals("fragment")
				|| name.equals("blink") || name.equals("requestFocus") || name.equals("tag")) {
			return null;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		// A dot marks a full class name, such as a custom view, which is built with no prefix.
		if (name.indexOf('.') >= 0) {
			return create(inflater, context, name, null, attrs);
		}
		for (String prefix : FRAMEWORK_VIEW_PREFIXES) {
			View view = create(inflater, context, name, prefix, attrs);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	@Nullable
	private static View create(LayoutInflater inflater, Context context, String name, @Nullable String prefix, AttributeSet attrs) {
		try {
			return inflater.createView(context, name, prefix, attrs);
		} catch (ClassNotFoundException | InflateException e) {
			return null;
		}
	}
}
