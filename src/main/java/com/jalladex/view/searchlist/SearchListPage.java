/*
 * Shows a list of items with a search bar above it. refreshUIImpl loads items through loadItems,
 * keeps those passing matchesFilter, and shows them in the main adapter on the UI thread. When a
 * search provider exists, queries of two or more characters go to it. Its results are cast to T
 * into a second adapter, whose footer text describes the search state. Both lists share one click
 * listener that forwards the tapped item to onItemClick. initComponents builds both adapters and
 * the footer before it calls refreshUI.
 */
package com.jalladex.view.searchlist;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickAction;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.SearchablePageBase;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchListPage<T, S> extends SubPage {

	/**
	 * Search results arrive through the callback; getNoResultsResId supplies the footer text shown
	 * when a finished search found nothing.
	 */
	public interface SearchProvider<T> {
		void search(String query, ResultCallback<List<T>> cb);
		int getNoResultsResId();
	}

	/**
	 * The main list's adapter, filled by showResults with the loaded and filtered items.
	 */
	ItemListAdapter<T> adapter;
	private SearchablePageBase<S> searchBar;
	/**
	 * A second instance from createAdapter, so search results never replace the main list's
	 * contents.
	 */
	private ItemListAdapter<T> searchAdapter;
	private Footer footer;
	/**
	 * This initializer runs after SubPage's constructor but before any subclass field
	 * initializers, so an override of createSearchProvider cannot rely on subclass fields.
	 */
	@Nullable private final SearchProvider<S> searchProvider = createSearchProvider();

	protected SearchListPage(MainView mainView) {
		super(mainView);
	}

	protected abstract int getEmptyStateResId();

	protected abstract void loadItems(ResultCallback<List<T>> cb);

	protected abstract boolean matchesFilter(@NonNull T item);

	protected abstract void onItemClick(@NonNull T item, ClickCallback cb);

	protected abstract ItemListAdapter<T> createAdapter();

	@Nullable
	protected abstract SearchProvider<S> createSearchProvider();

	/**
	 * A null list gives an empty result, and null entries are dropped. The default calls cb once
	 * and synchronously; overrides may deliver later.
	 */
	protected void filterItems(List<T> all, ResultCallback<List<T>> cb) {
		List<T> result = new ArrayList<>();
		if (all != null) {
			for (T item : all) {
				if (item != null && matchesFilter(item)) {
					result.add(item);
				}
			}
		}
		cb.result(result);
	}

	/**
	 * Replaces the whole list contents; a null list leaves it empty.
	 */
	private void showResults(@Nullable List<T> items) {
		adapter.clear();
		if (items != null) {
			for (T item : items) {
				adapter.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// Search results are displayed through the same adapter type as the listed items
	private T toItem(S result) {
		return (T) result;
	}

	/**
	 * Footer text follows a fixed precedence. Fewer than 2 characters shows the minimum-length
	 * message, even if old results remain; otherwise a running search shows the searching text.
	 * After that, zero results show the provider's text, and anything else shows the refine
	 * prompt. For example, typing "a" after a search for "ab" shows the minimum message.
	 */
	private void refreshEmptyState() {
		if (searchBar.getSearchText().length() < 2) {
			footer.view.setBackgroundColor(Color.TRANSPARENT);
			footer.icon.setVisibility(View.GONE);
			footer.text.setText(controller.getMainActivity().getString(R.string.search_minimum_char_message,
					2));
		} else if (searchBar.isSearching()) {
			footer.view.setBackgroundColor(Color.TRANSPARENT);
			footer.icon.setVisibility(View.GONE);
			footer.text.setText(R.string.searching_ellipsize);
		} else if (searchAdapter.getCount() <= 0) {
			footer.view.setBackgroundColor(Color.TRANSPARENT);
			footer.icon.setVisibility(View.GONE);
			// Without a provider, the no-results branch leaves the previous footer text in place.
			if (searchProvider != null) {
				footer.text.setText(searchProvider.getNoResultsResId());
			}
		} else {
			footer.view.setBackgroundColor(Color.TRANSPARENT);
			footer.icon.setVisibility(View.GONE);
			footer.text.setText(controller.getMainActivity().getString(R.string.refine_search_text));
		}
		// Clearing the listener keeps the footer from reacting to clicks in every state.
		footer.view.setOnClickListener(null);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_search;
	}

	@Override
	@SuppressLint("InflateParams")
	protected void initComponents(View subPage) {
		// Without a provider, the search button is hidden; the search bar is still built, but its
		// search method returns without answering.
		if (searchProvider == null) {
			setSearchButtonVisible(false);
		}

		int emptyStateResId = getEmptyStateResId();

		// A negative id means the page has no empty state text
		TextView emptyStateTextView;
		if (emptyStateResId < 0) {
			emptyStateTextView = null;
		} else {
			emptyStateTextView = subPage.findViewById(R.id.subpage_list_and_search_empty_state_textview);
			emptyStateTextView.setText(emptyStateResId);
		}

		ListView listView = subPage.findViewById(R.id.subpage_list_and_search_listview);

		adapter = createAdapter();
		// The empty-state observer is registered only when a text view was found for it.
		if (emptyStateTextView != null) {
			adapter.registerDataSetObserver(new EmptyStateObserver(this, emptyStateTextView));
		}
		listView.setAdapter(adapter);

		ItemClickAction itemClickListener = new ItemClickAction(AnalyticsAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View arg1, int position, long arg3,
					ClickCallback cb) {
				// The footer added to the search list has no data, so tapping it yields null here
				// and is ignored.
				Object selected = parent.getItemAtPosition(position);
				if (selected == null) {
					return;
				}

				SearchListPage.this.onItemClick((T) selected, cb);
			}
		};
		listView.setOnItemClickListener(itemClickListener);

		footer = new Footer(controller.getMainActivity().getLayoutInflater().inflate(
				R.layout.component_last_and_search_list_footer, null));

		searchBar = new SearchablePageBase<S>(controller.getMainActivity(), this, subPage, 0) {
			@Override
			protected void search(String query, ResultCallback<List<S>> cb) {
				if (searchProvider == null) {
					return;
				}
				// A query under 2 characters is answered with null, which clears the search list;
				// this matches the threshold used in refreshEmptyState.
				if (StringUtils.isNullOrEmpty(query) || query.length() < 2) {
					cb.result(null);
				} else {
					searchProvider.search(query, cb);
				}
			}

			@Override
			protected void showResults(final List<S> items) {
				// Adapter changes are moved to the UI thread. refreshEmptyState runs after
				// notifyDataSetChanged so the footer sees the new count.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (searchProvider == null) {
							return;
						}
						searchAdapter.clear();
						if (items != null) {
							for (S item : items) {
								searchAdapter.add(toItem(item));
							}
						}
						searchAdapter.notifyDataSetChanged();
						refreshEmptyState();
					}
				});
			}
		};
		searchBar.getResultListView().setVisibility(View.VISIBLE);
		searchAdapter = createAdapter();
		// The footer is attached before setAdapter, the order ListView requires on older platform
		// versions.
		searchBar.getResultListView().addFooterView(footer.view);
		searchBar.getResultListView().setAdapter(searchAdapter);
		searchBar.getResultListView().setOnItemClickListener(itemClickListener);
		// The footer is recomputed on every edit, so the minimum-length message updates before any
		// search answers.
		searchBar.getSearchEditText().addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				refreshEmptyState();
			}
		});
		refreshEmptyState();
		// The first load starts only once both adapters, the footer and the search bar exist.
		refreshUI();
	}

	@Override
	protected final void refreshUIImpl(@NonNull Runnable onRefreshUICompleteCallback) {
		// The wait view stays up until filtering finishes. showResults is posted, so the
		// completion callback can run before the list shows the new items.
		setWaitViewVisible(true);
		loadItems(new ResultCallback<List<T>>() {
			@Override
			public void result(@Nullable List<T> loadedItems) {
				filterItems(loadedItems, new ResultCallback<List<T>>() {
					@Override
					public void result(@Nullable final List<T> items) {
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showResults(items);
							}
						});
						setWaitViewVisible(false);
						onRefreshUICompleteCallback.run();
					}
				});
			}
		});
	}

	@Override
	protected int getSoftInputMode() {
		// The window pans to keep the focused field visible above the keyboard instead of being
		// resized.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	/**
	 * Holds the search footer view and its icon and text children; the icon is tinted gray once
	 * when the footer is built.
	 */
	static final class Footer {
		final View view;
		final ViewWithFlatScaledBackground icon;
		final TextView text;

		Footer(View view) {
			this.view = view;
			icon = view.findViewById(R.id.component_last_and_search_list_footer_icon);
			icon.setPaintColor(DialogUtils.getColor(view, R.color.gray));
			text = view.findViewById(R.id.component_last_and_search_list_footer_text);
		}
	}
}
