/*
 * Debounces typing in a search field and runs the subclass's search. Each text change reschedules
 * start after TYPING_DELAY_MS, and start tags its request with an increasing counter. The result
 * is posted back to the main thread and shown only if no newer start has run since. The searching
 * flag and the progress view follow the latest request. The other helpers wire the clear button,
 * hide the keyboard on list drags, switch the header title and order accessibility traversal, all
 * through ids looked up in rootView.
 */
package com.jalladex.androidutils.view.search;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.utils.ResultCallback;

import java.util.List;

/**
 * Runs a search as the user types in a search field of an inflated view: once the text has at
 * least the minimum length and typing has paused, {@link #search(String, ResultCallback)} is
 * called, the progress view shows until its result comes, and the result goes to
 * {@link #showResults(List)} (results of an older text are dropped). The clear button empties the
 * field.
 */
public abstract class SearchInfoView<T> {

	/**
	 * Pause after the last keystroke before searching; each keystroke restarts it.
	 */
	private static final long TYPING_DELAY_MS = 300;

	@NonNull
	protected final Activity activity;
	@NonNull
	protected final View rootView;
	@NonNull
	protected final EditText searchEditText;
	@Nullable
	private final View progressView;
	private final int minSearchLength;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Bumped by every start, including starts whose text is too short, so those too cancel the
	 * display of results still in flight.
	 */
	private int searchCount = 0;
	/**
	 * True between a started search and the arrival of its own result. It is also reset when the
	 * text is too short.
	 */
	private boolean searching = false;

	/**
	 * One shared runnable, so removeCallbacks can cancel the pending search.
	 */
	private final Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			start();
		}
	};

	protected SearchInfoView(@NonNull Activity activity, @NonNull View rootView, int minSearchLength, int searchEditTextId, int progressViewId, int clearButtonId) {
		this.activity = activity;
		this.rootView = rootView;
		this.minSearchLength = minSearchLength;
		this.searchEditText = rootView.findViewById(searchEditTextId);
		this.progressView = rootView.findViewById(progressViewId);
		// The progress view starts hidden; setProgressVisible tolerates its absence.
		setProgressVisible(false);
		View clearButton = rootView.findViewById(clearButtonId);
		if (clearButton != null) {
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetSearch();
				}
			});
		}
		searchEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Remove, then repost. With keystrokes at 0, 100 and 250 ms, only the run posted
				// at 250 happens, at 550 ms.
				handler.removeCallbacks(searchRunnable);
				handler.postDelayed(searchRunnable, TYPING_DELAY_MS);
			}
		});
	}

	/**
	 * Looks for the text; the callback gets the results (null for none), from any thread.
	 */
	protected abstract void search(String searchText, ResultCallback<List<T>> callback);

	/**
	 * Shows the results of the last search (null when the text is too short or nothing came).
	 * Called on the UI thread.
	 */
	protected void showResults(@Nullable List<T> results) {
	}

	/**
	 * Runs the search for the current text now.
	 */
	public void start() {
		// Cancels any pending debounced run, so calling start directly doesn't search twice.
		handler.removeCallbacks(searchRunnable);
		final int thisSearch = ++searchCount;
		final String text = getSearchText();
		// The length is of the trimmed text. For example, with a minimum of 3, a field holding two
		// letters and spaces counts 2, so it clears the results and the progress instead of
		// searching.
		if (text.length() < minSearchLength) {
			searching = false;
			setProgressVisible(false);
			showResults(null);
			return;
		}
		searching = true;
		setProgressVisible(true);
		// The callback may come from any thread, so it is posted to the main handler before it
		// touches views or state.
		search(text, new ResultCallback<List<T>>() {
			@Override
			public void result(@Nullable final List<T> results) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A newer start has run since this one. For example, with searches 4 and 5
						// both in flight, searchCount is 5 when 4's results arrive, so those are
						// dropped and the progress stays up for 5.
						if (thisSearch != searchCount) {
							return;
						}
						searching = false;
						setProgressVisible(false);
						showResults(results);
					}
				});
			}
		});
	}

	/**
	 * @return the trimmed text of the search field
	 */
	@NonNull
	public String getSearchText() {
		return searchEditText.getText().toString().trim();
	}

	@NonNull
	public EditText getSearchEditText() {
		return searchEditText;
	}

	/**
	 * @return whether a search is running (its results have not come yet)
	 */
	public boolean isSearching() {
		return searching;
	}

	/**
	 * Empties the search field; the search for the empty text follows.
	 */
	public void resetSearch() {
		// setText fires the text watcher, so a search for the empty text follows after the typing
		// delay. With a positive minimum length, that search clears the results.
		searchEditText.setText("");
	}

	/**
	 * @return a listener that closes the keyboard when the user starts dragging a list
	 */
	@NonNull
	public RecyclerView.OnScrollListener getScrollListener() {
		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				// Acts only when a drag starts, not on flings or settling.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					hideKeyboard();
				}
			}
		};
	}

	/**
	 * Links the list showing the results: scrolling it closes the keyboard of the search field.
	 */
	public void setListView(@NonNull REAListView listView) {
		listView.setSearchField(searchEditText);
	}

	/**
	 * Sets whether the search starts shown: the header title shows only while it is hidden, and
	 * {@link #onSearchShown()} or {@link #onSearchHidden()} follows. Showing the search views
	 * themselves is up to the page.
	 */
	public void setInitiallyOpen(boolean open) {
		// With a null header id, setVisibility does nothing.
		setVisibility(getHeaderTitleViewId(), open ? View.GONE : View.VISIBLE);
		if (open) {
			onSearchShown();
		} else {
			// Hiding only clears the progress view and the keyboard; searching, the counter and
			// any pending run stay as they are.
			setProgressVisible(false);
			hideKeyboard();
			onSearchHidden();
		}
	}

	public void onSearchShown() {
	}

	protected void onSearchHidden() {
	}

	/**
	 * @return the id of the header title, hidden while the search shows; null for none
	 */
	@Nullable
	protected Integer getHeaderTitleViewId() {
		return null;
	}

	/**
	 * @return the id of the list of results; null for none
	 */
	@Nullable
	protected Integer getListViewId() {
		return null;
	}

	/**
	 * @return the id of the button closing the search; null for none
	 */
	@Nullable
	protected Integer getCloseButtonId() {
		return null;
	}

	/**
	 * @return the id of the view accessibility services go to before the search field; null for
	 *         none
	 */
	@Nullable
	protected Integer getAccTravFirstViewId() {
		return null;
	}

	/**
	 * Orders accessibility traversal: the first view, the search field, the close button, then the
	 * results list.
	 */
	protected void refreshAccessibilityTraversal() {
		Integer first = getAccTravFirstViewId();
		Integer close = getCloseButtonId();
		Integer list = getListViewId();
		// Each link is set only when its id, and for the close button and list their view, exist.
		if (first != null) {
			searchEditText.setAccessibilityTraversalAfter(first);
		}
		View closeButton = close == null ? null : rootView.findViewById(close);
		if (closeButton != null) {
			closeButton.setAccessibilityTraversalAfter(searchEditText.getId());
		}
		View listView = list == null ? null : rootView.findViewById(list);
		if (listView != null) {
			// The list follows the close button when there is one, else the search field, so
			// traversal keeps its order without a close button.
			listView.setAccessibilityTraversalAfter(closeButton != null ? closeButton.getId() : searchEditText.getId());
		}
	}

	private void setVisibility(@Nullable Integer viewId, int visibility) {
		View view = viewId == null ? null : rootView.findViewById(viewId);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	private void setProgressVisible(boolean visible) {
		if (progressView != null) {
			progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Skipped when the input method service is unavailable.
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}
}
