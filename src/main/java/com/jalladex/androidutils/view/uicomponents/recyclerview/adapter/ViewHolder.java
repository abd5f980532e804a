/*
 * Serves RecyclerView from an item list it owns: the row count, the view type and the binding all
 * read that list, while subclasses only create and fill row holders. A tap reaches the selection
 * listener only when the ClickGate hands out a callback. The divider is added to the RecyclerView
 * on attach and removed on detach, and setDividerDecoration swaps it on the attached view in
 * between.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.app.controller.analytics.tracking.AnalyticsTracker;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickGate;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the list adapters: holds the items, tells an {@link ItemSelectionListener} when a row
 * is tapped and draws dividers between rows (a {@link DividerDecoration} unless another one, or
 * none, is set). Subclasses build and bind the row views. Changes to the items are shown after
 * notifyDataSetChanged().
 */
public abstract class ViewHolder<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	@NonNull
	protected final Context context;
	/**
	 * Changed only by addItem and clearItems, which send no notification; getItems returns a
	 * read-only view that reflects later changes.
	 */
	private final List<T> items = new ArrayList<>();
	@Nullable
	private ItemSelectionListener<T> itemSelectionListener;
	private final ClickGate clickGate = new ClickGate();
	@Nullable
	private RecyclerView.ItemDecoration dividerDecoration;
	@Nullable
	private RecyclerView recyclerView;

	protected ViewHolder(@NonNull Context context) {
		this.context = context;
		// Created here, so a new adapter draws dividers unless setDividerDecoration(null) is
		// called.
		this.dividerDecoration = new DividerDecoration(context);
	}

	/**
	 * @return the view type of an item's row (0 or more)
	 */
	protected int getRowViewType(@NonNull T item) {
		// Returns 0 for every item unless overridden; the paging and section adapters use negative
		// types for their own rows.
		return 0;
	}

	@NonNull
	protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType);

	protected abstract void onBindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull T item);

	public void addItem(@NonNull T item) {
		items.add(item);
	}

	public void clearItems() {
		items.clear();
	}

	@NonNull
	public List<T> getItems() {
		return Collections.unmodifiableList(items);
	}

	/**
	 * @return the number of items (the rows of the list may add others, such as a loading row)
	 */
	public int getItemsCount() {
		return items.size();
	}

	@NonNull
	public T getItem(int position) {
		// Throws IndexOutOfBoundsException outside the items, such as at the extra row of a paged
		// list.
		return items.get(position);
	}

	public void setItemSelectionListener(@Nullable ItemSelectionListener<T> listener) {
		this.itemSelectionListener = listener;
	}

	/**
	 * Replaces the divider drawn between rows; null draws none.
	 */
	public void setDividerDecoration(@Nullable RecyclerView.ItemDecoration decoration) {
		// Removes the old decoration only while attached, since detaching already removed it and
		// attaching adds whatever is set at that time.
		if (recyclerView != null && dividerDecoration != null) {
			recyclerView.removeItemDecoration(dividerDecoration);
		}
		dividerDecoration = decoration;
		if (recyclerView != null && decoration != null) {
			recyclerView.addItemDecoration(decoration);
		}
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		if (dividerDecoration != null) {
			recyclerView.addItemDecoration(dividerDecoration);
		}
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		if (dividerDecoration != null) {
			recyclerView.removeItemDecoration(dividerDecoration);
		}
		this.recyclerView = null;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A subclass that adds rows after the items must override this, since items.get fails past
		// them.
		return getRowViewType(items.get(position));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Captured for the click listener, which reports this item; a recycled holder is bound
		// again and gets a new listener.
		final T item = items.get(position);
		onBindItem(holder, item);
		// Without a listener the row keeps whatever click handling its own view has.
		if (itemSelectionListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(v, item);
				}
			});
		}
	}

	private void selectItem(@NonNull View v, @NonNull T item) {
		ItemSelectionListener<T> listener = itemSelectionListener;
		if (listener == null) {
			return;
		}
		// A null callback from the gate drops the tap without calling the listener.
		ClickCallback callback = clickGate.begin(v, AnalyticsTracker.getListItemClickAction());
		if (callback != null) {
			listener.onItemSelected(item, callback);
		}
	}
}
