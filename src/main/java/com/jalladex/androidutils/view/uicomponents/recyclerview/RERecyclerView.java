/*
 * Sets a vertical LinearLayoutManager in the constructor, so the list lays out rows without
 * further setup. Because every constructor chains to the three-argument one, views inflated from
 * layout files get the same manager.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView laid out as a vertical list from the start.
 */
public class RERecyclerView extends RecyclerView {

	public RERecyclerView(@NonNull Context context) {
		this(context, null);
	}

	public RERecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RERecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutManager(new LinearLayoutManager(context));
	}
}
