/*
 * Keeps the loaded items, a count of how many the source has returned and three flags (loading,
 * endReached, failed) that change only on the main thread: loads may finish on any thread, but
 * their results are posted through mainHandler before any of this state is touched. loadNextPage
 * starts a load only when idle and tags it with a fresh callback kept in currentLoad.
 * onItemsLoaded drops any result whose offset or callback no longer matches, which is how a reload
 * discards pages still in flight. Every notifyDataSetChanged rebuilds the single footer row from
 * the flags.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.analytics.tracking.AnalyticsTracker;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter of a {@link PullToRefreshListViewContainer} that loads its items page by
 * page: when the end of the list comes into view the next page is asked for with
 * {@link #loadPage(int, int, Runnable, Runnable)}, and the subclass hands the result to
 * {@link #onPageLoaded(int, int, Runnable, Runnable, ResourcesListResource)}. A page shorter than
 * asked for ends the list. Below the rows, a footer shows the loading spinner, the empty view
 * once an empty list is loaded, or the refresh view after a failed load (a tap on it loads again).
 * Pulling the list down reloads it.
 */
public abstract class ItemListAdapter2<T> extends BaseAdapter {

	@NonNull
	protected final Context context;
	@NonNull
	protected final PullToRefreshListViewContainer listViewContainer;
	@NonNull
	protected final REAListView listView;
	private final List<T> items = new ArrayList<>();
	/**
	 * Results of page and item loads go through this handler, so they run on the main thread in
	 * posting order.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	@NonNull
	private final FrameLayout footer;
	private boolean loading = false;
	private boolean endReached = false;
	private boolean failed = false;
	/**
	 * Counts every item the source returned, including ones acceptsItem rejected, so the next
	 * offset follows the source rather than the list: after two pages of 20 it is 40 and the next
	 * load asks from 41.
	 */
	private int loadedCount = 0;
	@Nullable
	private Runnable currentLoad = null;

	protected ItemListAdapter2(@NonNull Context context, @NonNull PullToRefreshListViewContainer listViewContainer) {
		this.context = context;
		this.listViewContainer = listViewContainer;
		this.listView = listViewContainer.getListView();
		footer = new FrameLayout(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.addFooterView(footer, null, false);
		listViewContainer.setOnRefreshListener(new Runnable() {
			@Override
			public void run() {
				reload();
			}
		});
		listView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					trackScroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts header rows; subtracting them gives the adapter
				// position, floored at 0 while a header is on screen.
				int first = Math.max(0, firstVisibleItem - listView.getHeaderViewsCount());
				onItemsDisplayed(first, visibleItemCount);
				// The footer is the last row: once it shows, the next page is due.
				if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Posted rather than called here, so the load and its footer update run after
					// this scroll callback returns; repeated posts do no harm, since loadNextPage
					// returns while a load is running.
					loadNextPageLater();
				}
			}
		});
		updateFooter();
	}

	/**
	 * Loads the items of the source from the 1-based position offset, at most limit of them, then
	 * calls {@link #onPageLoaded(int, int, Runnable, Runnable, ResourcesListResource)} with the same
	 * offset, limit and runnables, from any thread.
	 */
	protected abstract void loadPage(int offset, int limit, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

	@NonNull
	protected abstract View getItemView(int position, T item, ViewGroup parent, @Nullable View convertView);

	/**
	 * @return the id that tells an item apart (used by {@link #reloadItem(int)})
	 */
	protected abstract int getItemUniqueId(T item);

	/**
	 * @return the id sent with the list's analytics actions for an item
	 */
	protected int getAnalyticsItemId(T item) {
		return getItemUniqueId(item);
	}

	/**
	 * Loads one item again; the subclass hands it to {@link #onItemLoaded(int, Object)}.
	 */
	protected void loadItem(int itemId, @NonNull T item) {
	}

	/**
	 * @return whether an item of a loaded page goes in the list
	 */
	protected boolean acceptsItem(Object item) {
		return item != null;
	}

	protected boolean isRowClickable(int position) {
		return true;
	}

	protected int getPageSize() {
		return 20;
	}

	/**
	 * @return how many items of the source are loaded at most
	 */
	protected int getMaxItemCount() {
		return Integer.MAX_VALUE;
	}

	@NonNull
	public Context getContext() {
		return context;
	}

	/**
	 * Told on the UI thread which rows are on screen (adapter positions).
	 */
	protected void onItemsDisplayed(int posFirstVisibleItem, int visibleItemCount) {
	}

	/**
	 * @return the footer shown when the loaded list is empty, null for none
	 */
	@Nullable
	protected View createEmptyView() {
		return null;
	}

	/**
	 * @return the footer shown after a failed load, null for none; tapping it loads again
	 */
	@Nullable
	protected View createRefreshView() {
		return null;
	}

	/**
	 * Empties the list and loads it again from the first page.
	 */
	public void reload() {
		reload(null);
	}

	/**
	 * Empties the list and loads it again from the first page; onLoaded runs on the UI thread once
	 * that page is in the list (or its load failed).
	 */
	public void reload(@Nullable Runnable onLoaded) {
		// loading is reset too, so the new first page can start even while an older load is
		// running; that older result is then rejected in onItemsLoaded because currentLoad has
		// been replaced.
		items.clear();
		loading = false;
		endReached = false;
		failed = false;
		loadedCount = 0;
		notifyDataSetChanged();
		loadNextPage(onLoaded);
	}

	/**
	 * Empties the list without loading it again.
	 */
	public void clear() {
		// loadedCount and the flags are kept, so a later page continues from the source offset
		// already reached.
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Loads the item with this unique id again, when it is in the list.
	 */
	public void reloadItem(int itemId) {
		for (T item : items) {
			if (getItemUniqueId(item) == itemId) {
				loadItem(itemId, item);
				return;
			}
		}
	}

	/**
	 * Puts the loaded item in place of the item with the same unique id. May be called from any
	 * thread.
	 */
	protected void onItemLoaded(final int itemId, @Nullable final T item) {
		if (item == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					// Runs on the main thread; an item no longer in the list by then (after a
					// reload or clear) is dropped.
					if (getItemUniqueId(items.get(i)) == itemId) {
						items.set(i, item);
						notifyDataSetChanged();
						return;
					}
				}
			}
		});
	}

	/**
	 * Adds a loaded page (null when the load failed) and runs onSuccess or onFailure. May be called
	 * from any thread; a page of an older load (before a reload) is dropped.
	 */
	protected void onPageLoaded(int offset, int limit, @Nullable Runnable onSuccess, @Nullable Runnable onFailure,
			@Nullable ResourcesListResource<? extends T> result) {
		onItemsLoaded(offset, limit, onSuccess, onFailure, result == null ? null : result.resourcesList);
	}

	/**
	 * Like {@link #onPageLoaded(int, int, Runnable, Runnable, ResourcesListResource)}, for a page
	 * given as a list.
	 */
	protected void onItemsLoaded(final int offset, final int limit, @Nullable final Runnable onSuccess, @Nullable final Runnable onFailure,
			@Nullable final List<? extends T> result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Accepts only the load in flight: the result must arrive while loading, be for
				// the offset right after what is loaded, and, when it carries a callback, carry
				// the one in currentLoad. After a reload, the new load and an old one both ask
				// from offset 1, and only the callback check tells them apart.
				if (!loading || offset != loadedCount + 1 || onSuccess != null && onSuccess != currentLoad) {
					return;
				}
				loading = false;
				// Success and failure both end the pull-to-refresh spinner.
				listViewContainer.setRefreshing(false);
				if (result == null) {
					// failed stops further loads until the refresh view is tapped; loadNextPage
					// passes the same callback as onFailure, so reload(Runnable) callers still get
					// their runnable.
					failed = true;
					updateFooter();
					if (onFailure != null) {
						onFailure.run();
					}
					return;
				}
				loadedCount += result.size();
				// A short page ends the list: with limit 20, a page of 13 sets endReached. The
				// maximum also ends it: with a maximum of 50, it is reached after pages of 20, 20
				// and 10.
				endReached = result.size() < limit || loadedCount >= getMaxItemCount();
				for (T item : result) {
					if (acceptsItem(item)) {
						items.add(item);
					}
				}
				notifyDataSetChanged();
				if (onSuccess != null) {
					onSuccess.run();
				}
			}
		});
	}

	private void loadNextPageLater() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loadNextPage(null);
			}
		});
	}

	private void loadNextPage(@Nullable final Runnable onLoaded) {
		// Only one load at a time, and none once the end is reached or after a failure.
		if (loading || endReached || failed) {
			return;
		}
		loading = true;
		updateFooter();
		// A new Runnable for each load, so its identity marks this load for the check in
		// onItemsLoaded; it runs onLoaded on success and failure alike.
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				if (onLoaded != null) {
					onLoaded.run();
				}
			}
		};
		currentLoad = callback;
		// Offsets are 1-based, and the limit never asks past the maximum: with page size 20,
		// maximum 50 and 40 loaded, this asks for 10 items from 41.
		loadPage(loadedCount + 1, Math.min(getPageSize(), getMaxItemCount() - loadedCount), callback, callback);
	}

	private void trackScroll() {
		// Reports only when the top row is an item row, not a header or the footer.
		int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		if (first >= 0 && first < items.size()) {
			AnalyticsTracker.trackAction(listView, AnalyticsTracker.getListScrollAction(), getAnalyticsItemId(items.get(first)));
		}
	}

	private void updateFooter() {
		// The footer is rebuilt from scratch each time, so createEmptyView and createRefreshView
		// are called again on every update.
		footer.removeAllViews();
		View content = null;
		// The spinner also shows when idle with more pages to come, since its coming into view is
		// what triggers the next load.
		if (loading || (!endReached && !failed)) {
			ProgressBar progressBar = new ProgressBar(context);
			footer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			return;
		}
		if (failed) {
			content = createRefreshView();
			if (content != null) {
				content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// failed is cleared first, as loadNextPage returns at once while it is
						// set.
						failed = false;
						loadNextPage(null);
					}
				});
			}
		} else if (items.isEmpty()) {
			content = createEmptyView();
		}
		if (content != null) {
			footer.addView(content);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The footer is updated before the list is told, so it matches the new items when the list
		// redraws.
		updateFooter();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItemUniqueId(items.get(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return isRowClickable(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, items.get(position), parent, convertView);
	}

	/**
	 * @return a view for an empty list: an optional icon, a text and an optional button
	 */
	@NonNull
	public static View createEmptyView(@NonNull Context context, @Nullable @DrawableRes Integer iconResId, @Nullable CharSequence text,
			@Nullable CharSequence buttonText, @Nullable View.OnClickListener buttonAction) {
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = ListItemView.dp(context, 24);
		view.setPadding(padding, padding, padding, padding);
		// A null or 0 icon resource adds no icon; the button needs both its text and its action.
		if (iconResId != null && iconResId != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconResId);
			view.addView(icon, new LinearLayout.LayoutParams(ListItemView.dp(context, 96), ListItemView.dp(context, 96)));
		}
		if (text != null) {
			view.addView(createMessageView(context, text));
		}
		if (buttonText != null && buttonAction != null) {
			Button button = new Button(context);
			button.setText(buttonText);
			button.setOnClickListener(buttonAction);
			view.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	/**
	 * @return a centred line of text, for the empty, error and refresh rows of lists
	 */
	@NonNull
	public static View createMessageView(@NonNull Context context, @NonNull CharSequence text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = ListItemView.dp(context, 16);
		view.setPadding(padding, padding, padding, padding);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
}
