/*
 * Wraps a scrolling child and a hidden ProgressBar pinned to the top centre. Touch events are
 * watched in dispatchTouchEvent before normal dispatch. A downward drag that starts with the child
 * at its top and goes past the threshold shows the indicator and runs the listener once. The
 * refreshing flag blocks further pulls until setRefreshing(false) is called.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A scrolling view with pull to refresh: dragging down while the view is at its top shows a
 * spinner and runs the refresh listener; {@link #setRefreshing(boolean)} with false hides it.
 */
public abstract class PullToRefreshFrame<V extends View> extends FrameLayout {

	@NonNull
	protected final V scrollingView;
	@NonNull
	private final ProgressBar refreshIndicator;
	@Nullable
	private Runnable onRefreshListener;
	private final int pullThreshold;
	/**
	 * Y of the down event when a pull may start, or -1 when it may not or has already fired.
	 */
	private float downY = -1;
	private boolean refreshing = false;

	protected PullToRefreshFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, @NonNull V scrollingView) {
		super(context, attrs, defStyle);
		this.scrollingView = scrollingView;
		scrollingView.setId(View.generateViewId());
		addView(scrollingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshIndicator = new ProgressBar(context);
		refreshIndicator.setVisibility(View.GONE);
		addView(refreshIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		// Eight touch slops; for example, a slop of 24 px gives a 192 px pull.
		pullThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
	}

	/**
	 * @param listener run on the UI thread when the user pulls the list down to refresh it
	 */
	public void setOnRefreshListener(@Nullable Runnable listener) {
		this.onRefreshListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		refreshIndicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Track the pull on every event, also after a child has disallowed interception.
		onInterceptTouchEvent(ev);
		// Normal dispatch may call onInterceptTouchEvent again for the same event. That is
		// harmless: a down records the same Y, and a fired pull has already reset downY.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A pull only starts when the list cannot scroll further up.
				downY = scrollingView.canScrollVertically(-1) ? -1 : ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// For example, with a down at y 100 and a threshold of 192, the first move past y
				// 292 fires, and later moves in the gesture do nothing.
				if (downY >= 0 && !refreshing && ev.getY() - downY > pullThreshold) {
					downY = -1;
					setRefreshing(true);
					if (onRefreshListener != null) {
						onRefreshListener.run();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				break;
		}
		// Interception is left to FrameLayout; the pull is only observed here.
		return super.onInterceptTouchEvent(ev);
	}
}
