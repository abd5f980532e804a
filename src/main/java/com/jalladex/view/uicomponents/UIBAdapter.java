package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A paged list view adapter of UI block params. Pages are asked for with 1-based start indexes
 * when the last row is shown, while canLoadMore allows it; pulling the list down reloads it. Rows
 * of a page whose key (when not 0) is already listed are left out. Rows may also be added,
 * inserted and removed by the page.
 */
public abstract class UIBAdapter extends BaseAdapter {

	static final int PAGE_SIZE = 20;

	@NonNull
	private final Context context;
	@NonNull
	private final PullToRefreshListViewContainer listContainer;
	@NonNull
	private final List<Class<? extends AbstractUIBParams>> paramsClasses;
	@NonNull
	private final List<AbstractUIBParams> items = new ArrayList<>();

	private boolean loading = false;
	private boolean loadFailed = false;
	/** Incremented on each reload, so that pages of an older load are dropped. */
	private int generation = 0;

	@SafeVarargs
	public UIBAdapter(@NonNull Context context, @NonNull PullToRefreshListViewContainer listContainer, @NonNull Class<? extends AbstractUIBParams>... paramsClasses) {
		this.context = context;
		this.listContainer = listContainer;
		this.paramsClasses = Arrays.asList(paramsClasses);
		listContainer.setOnRefreshListener(new Runnable() {
			@Override
			public void run() {
				reloadData();
			}
		});
	}

	/**
	 * @return the key of a row, 0 for rows that are never left out
	 */
	protected abstract int getItemKey(AbstractUIBParams item);

	/**
	 * @return whether the source has rows after the given number of loaded ones
	 */
	protected abstract boolean canLoadMore(int api_last_index);

	/**
	 * Loads resultCount rows from the 1-based index i, then calls pageLoaded (from any thread).
	 */
	protected abstract void loadPage(int i, int resultCount, Runnable successCallback, Runnable errorCallback);

	/**
	 * Adds a loaded page; null rows mean the load failed.
	 */
	protected final void pageLoaded(final int start, final int count, @Nullable final Runnable successCallback, @Nullable final Runnable errorCallback, @Nullable final List<AbstractUIBParams> pageItems) {
		// The generation the page was asked for in, not the one it arrives in.
		final int loadGeneration = successCallback instanceof LoadToken ? ((LoadToken) successCallback).generation : generation;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadGeneration != generation) {
					return;
				}
				loading = false;
				listContainer.setRefreshing(false);
				if (pageItems == null) {
					loadFailed = true;
					if (errorCallback != null) {
						errorCallback.run();
					}
					return;
				}
				for (AbstractUIBParams item : pageItems) {
					if (item != null && !isListed(item)) {
						items.add(item);
					}
				}
				notifyDataSetChanged();
				if (successCallback != null) {
					successCallback.run();
				}
			}
		});
	}

	private boolean isListed(@NonNull AbstractUIBParams item) {
		int key = getItemKey(item);
		if (key == 0) {
			return false;
		}
		for (AbstractUIBParams listed : items) {
			if (listed.getClass() == item.getClass() && getItemKey(listed) == key) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the number of rows held
	 */
	protected int getLoadedCount() {
		return items.size();
	}

	/**
	 * Empties the list and loads its first page.
	 */
	public void reloadData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				generation++;
				items.clear();
				loading = false;
				loadFailed = false;
				notifyDataSetChanged();
				loadNextPage();
			}
		});
	}

	private void loadNextPage() {
		if (loading) {
			return;
		}
		loading = true;
		loadPage(getLoadedCount() + 1, PAGE_SIZE, new LoadToken(generation), null);
	}

	/** Carries the generation a page is asked for in, through loadPage, to pageLoaded. */
	private static final class LoadToken implements Runnable {
		final int generation;

		LoadToken(int generation) {
			this.generation = generation;
		}

		@Override
		public void run() {
		}
	}

	private void runOnUiThread(@NonNull Runnable runnable) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(runnable);
		} else {
			listContainer.post(runnable);
		}
	}

	public void add(@NonNull AbstractUIBParams item) {
		items.add(item);
	}

	public void insert(@NonNull AbstractUIBParams item, int index) {
		items.add(Math.max(0, Math.min(index, items.size())), item);
	}

	public void insertAt(@NonNull AbstractUIBParams item, int index) {
		insert(item, index);
	}

	public void remove(@Nullable AbstractUIBParams item) {
		items.remove(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AbstractUIBParams getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(1, paramsClasses.size());
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = paramsClasses.indexOf(items.get(position).getClass());
		if (viewType < 0) {
			throw new IllegalArgumentException(items.get(position).getClass().getName() + " is not one of the adapter's params classes");
		}
		return viewType;
	}

	@Override
	public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
		// The last row asks for the next page, unless the previous load failed.
		if (position == items.size() - 1 && !loading && !loadFailed && canLoadMore(getLoadedCount())) {
			// Not during the layout pass.
			listContainer.post(new Runnable() {
				@Override
				public void run() {
					loadNextPage();
				}
			});
		}
		return UIBlocksContainer.getAsViewHolder(context, items.get(position), convertView).getInflatedView();
	}
}
