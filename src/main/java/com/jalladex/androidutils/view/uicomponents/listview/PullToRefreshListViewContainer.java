package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A list with pull to refresh: dragging down while the list is at its top shows a spinner and runs
 * the refresh listener; {@link #setRefreshing(boolean)} with false hides it.
 */
public class PullToRefreshListViewContainer extends FrameLayout {

	@NonNull
	private final REAListView listView;
	@NonNull
	private final ProgressBar refreshIndicator;
	@Nullable
	private Runnable onRefreshListener;
	private final int pullThreshold;
	private float downY = -1;
	private boolean refreshing = false;

	public PullToRefreshListViewContainer(@NonNull Context context) {
		this(context, null);
	}

	public PullToRefreshListViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshListViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listView = new REAListView(context);
		listView.setId(View.generateViewId());
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshIndicator = new ProgressBar(context);
		refreshIndicator.setVisibility(View.GONE);
		addView(refreshIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		pullThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
	}

	@NonNull
	public REAListView getListView() {
		return listView;
	}

	public void setAdapter(@Nullable ListAdapter adapter) {
		listView.setAdapter(adapter);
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
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A pull only starts when the list cannot scroll further up.
				downY = listView.canScrollVertically(-1) ? -1 : ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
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
		return super.onInterceptTouchEvent(ev);
	}
}
