/*
 * Wraps an REAListView in the pull-to-refresh frame. Every constructor chains to the
 * three-argument one, which builds the list itself, so the list is always present. getListView and
 * setAdapter reach the list through the inherited scrollingView field.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.PullToRefreshFrame;

/**
 * A list with pull to refresh.
 */
public class PullToRefreshListViewContainer extends PullToRefreshFrame<REAListView> {

	public PullToRefreshListViewContainer(@NonNull Context context) {
		this(context, null);
	}

	public PullToRefreshListViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshListViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		// The list is built from the context alone, so attributes given in a layout file style the
		// frame and not the list.
		super(context, attrs, defStyle, new REAListView(context));
	}

	@NonNull
	public REAListView getListView() {
		return scrollingView;
	}

	public void setAdapter(@Nullable ListAdapter adapter) {
		scrollingView.setAdapter(adapter);
	}
}
