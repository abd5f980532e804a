/*
 * Runs paging on a few flags and counters. loadNextPage asks requestItems for the next slice, the
 * answer moves to the main thread, and onPageLoaded appends it and sets endReached or failed. The
 * row after the items is the loading, empty or error row, chosen from those flags, and binding the
 * loading row queues the next load. Each restart bumps generation, so an answer to an older load
 * is dropped.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that loads its items page by page. While more items may come, the list ends with
 * a loading row; when that row is shown the next page is asked for with
 * {@link #requestItems(int, int, ListResultCallback)} (a list outside a pull view asks for its
 * first page on {@link #reload()} alone, so that its page decides when it loads). A page shorter
 * than asked for ends the list; an empty list then shows {@link #createEmptyView()}. A failed
 * load ends the list with {@link #createErrorView()}, which loads again when tapped. Pulling the
 * list down, {@link #reload()} and {@link #clearItems()} start again from the first page.
 */
public abstract class PagedRecyclerAdapter<T> extends ViewHolder<T> {

	/**
	 * Negative, so they never collide with item types, which getRowViewType keeps at 0 or more.
	 */
	private static final int VIEW_TYPE_LOADING = -1;
	private static final int VIEW_TYPE_EMPTY = -2;
	private static final int VIEW_TYPE_ERROR = -3;

	/**
	 * Answers may come on any thread; this handler moves them to the main thread before any state
	 * or rows change.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	@Nullable
	private final REPullRecyclerView pullView;
	/**
	 * Filled by reload, run once after the next page lands and then emptied; several reloads
	 * before then all queue their callbacks.
	 */
	private final List<Runnable> afterLoad = new ArrayList<>();
	private boolean loading = false;
	private boolean endReached = false;
	private boolean failed = false;
	/**
	 * Items received over all pages; the next request starts at this plus one, as the source
	 * counts from 1.
	 */
	private int loadedCount = 0;
	/** Incremented on each restart, so that pages of an older load are dropped. */
	private int generation = 0;

	protected PagedRecyclerAdapter(@NonNull Context context, @Nullable REPullRecyclerView pullView) {
		super(context);
		this.pullView = pullView;
		if (pullView != null) {
			pullView.setOnRefreshListener(new Runnable() {
				@Override
				public void run() {
					reload();
				}
			});
		}
	}

	/**
	 * Loads items of the source, starting at the 1-based index startIndex. The callback must be
	 * called once, from any thread, with at most count items (fewer when the source ends) or with
	 * null when the load failed.
	 */
	protected abstract void requestItems(int startIndex, int count, @NonNull ListResultCallback<T> callback);

	protected int getPageSize() {
		return 20;
	}

	protected int getInitialPageSize() {
		return getPageSize();
	}

	/**
	 * @return the row shown when the loaded list is empty, null for none
	 */
	@Nullable
	protected View createEmptyView() {
		return null;
	}

	/**
	 * @return the row shown when a load failed, null for none; a tap on it loads again
	 */
	@Nullable
	protected View createErrorView() {
		return null;
	}

	/**
	 * @return a centred line of text, for the empty and error rows
	 */
	@NonNull
	protected static View createMessageView(@NonNull Context context, @NonNull CharSequence text) {
		return ItemListAdapter2.createMessageView(context, text);
	}

	/**
	 * Empties the list and loads it again from the first page.
	 */
	public void reload() {
		reload(null);
	}

	/**
	 * Empties the list and loads it again from the first page; onLoaded runs on the UI thread once
	 * that page is shown.
	 */
	public void reload(@Nullable Runnable onLoaded) {
		// Clearing first bumps generation, so a request that is still running cannot append to the
		// new list.
		clearItems();
		if (onLoaded != null) {
			afterLoad.add(onLoaded);
		}
		notifyDataSetChanged();
		loadNextPage();
	}

	/**
	 * Hides the pull-to-refresh spinner.
	 */
	public void finishRefresh() {
		if (pullView != null) {
			pullView.setRefreshing(false);
		}
	}

	/**
	 * Empties the list; the list then loads again from its first page.
	 */
	@Override
	public void clearItems() {
		super.clearItems();
		// Resetting loading lets loadNextPage start at once even though an older request may still
		// answer; generation then drops that answer.
		generation++;
		loading = false;
		endReached = false;
		failed = false;
		loadedCount = 0;
	}

	private void loadNextPage() {
		if (loading || endReached || failed) {
			return;
		}
		loading = true;
		final int loadGeneration = generation;
		// With a page size of 20, the first call asks for items 1 to 20, and the next call, after
		// 20 arrived, asks for items 21 to 40.
		final int count = loadedCount == 0 ? getInitialPageSize() : getPageSize();
		requestItems(loadedCount + 1, count, new ListResultCallback<T>() {
			@Override
			public void onItemsLoaded(@Nullable final List<T> items) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPageLoaded(loadGeneration, count, items);
					}
				});
			}
		});
	}

	private void onPageLoaded(int loadGeneration, int count, @Nullable List<T> items) {
		// An answer to a load started before the last clearItems changes nothing, not even
		// loading.
		if (loadGeneration != generation) {
			return;
		}
		loading = false;
		if (items == null) {
			failed = true;
		} else if (items.size() < count) {
			endReached = true;
		}
		if (items != null) {
			for (T item : items) {
				addItem(item);
			}
			loadedCount += items.size();
		}
		notifyDataSetChanged();
		finishRefresh();
		// Copied and cleared before running, so a callback that calls reload queues for the
		// following page instead of running now.
		List<Runnable> actions = new ArrayList<>(afterLoad);
		afterLoad.clear();
		for (Runnable action : actions) {
			action.run();
		}
	}

	private boolean hasExtraRow() {
		// The error row shows after any failure. At the end, the empty row shows only for an empty
		// list. Otherwise the loading row shows while loading, after a page, or in a pull view, so
		// a list outside a pull view that has loaded nothing shows no row.
		return failed || (endReached ? getItemsCount() == 0 : loading || loadedCount > 0 || pullView != null);
	}

	@Override
	public int getItemCount() {
		return getItemsCount() + (hasExtraRow() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getItemsCount()) {
			return super.getItemViewType(position);
		}
		if (failed) {
			return VIEW_TYPE_ERROR;
		}
		return endReached ? VIEW_TYPE_EMPTY : VIEW_TYPE_LOADING;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_LOADING) {
			FrameLayout row = new FrameLayout(parent.getContext());
			row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			return new ExtraRow(row);
		}
		if (viewType == VIEW_TYPE_EMPTY || viewType == VIEW_TYPE_ERROR) {
			// The frame keeps the row present when the subclass returns null, so the count and the
			// rows stay in step.
			View content = viewType == VIEW_TYPE_EMPTY ? createEmptyView() : createErrorView();
			FrameLayout row = new FrameLayout(parent.getContext());
			row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (content != null) {
				row.addView(content);
			}
			if (viewType == VIEW_TYPE_ERROR) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears failed so loadNextPage is not blocked; loading resumes at
						// loadedCount plus one and keeps the items already shown.
						failed = false;
						notifyDataSetChanged();
						loadNextPage();
					}
				});
			}
			return new ExtraRow(row);
		}
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ExtraRow) {
			// True only for the loading row after a first page or in a pull view; if a request is
			// already running, the posted loadNextPage returns at once.
			if (!endReached && !failed && (loadedCount > 0 || pullView != null)) {
				// The loading row is shown: ask for the next page (not during the layout pass).
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						loadNextPage();
					}
				});
			}
			return;
		}
		super.onBindViewHolder(holder, position);
	}

	private static final class ExtraRow extends RecyclerView.ViewHolder {
		ExtraRow(@NonNull View itemView) {
			super(itemView);
		}
	}
}
