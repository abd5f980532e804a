/*
 * Wraps an RERecyclerView in the pull-to-refresh frame. All constructors chain to the
 * three-argument one, which builds the list and hands it to the frame. The getters reach the list
 * through the inherited scrollingView field.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.PullToRefreshFrame;

/**
 * A vertical list with pull to refresh.
 */
public class REPullRecyclerView extends PullToRefreshFrame<RERecyclerView> {

	public REPullRecyclerView(@NonNull Context context) {
		this(context, null);
	}

	public REPullRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public REPullRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, new RERecyclerView(context));
	}

	/**
	 * Returns the list typed as a plain RecyclerView, though it is always the RERecyclerView built
	 * by the constructor.
	 */
	@NonNull
	public RecyclerView getRecyclerView() {
		return scrollingView;
	}

	public void setAdapter(@Nullable RecyclerView.Adapter<?> adapter) {
		scrollingView.setAdapter(adapter);
	}
}
