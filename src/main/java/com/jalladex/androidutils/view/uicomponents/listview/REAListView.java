/*
 * Lets several scroll listeners share one ListView, which natively keeps only one. The constructor
 * installs a single dispatcher that passes every scroll event to the listeners added by
 * addOnScrollListener, in the order they were added. When the user starts a touch scroll, the
 * dispatcher first closes the keyboard of the field given to setSearchField, if that field has
 * focus, and then clears its focus.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that takes several scroll listeners, and that closes the keyboard of its search
 * field when the user starts scrolling the results.
 */
public class REAListView extends ListView {

	private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();
	@Nullable
	private EditText searchField;

	public REAListView(@NonNull Context context) {
		this(context, null);
	}

	public REAListView(@NonNull Context context, @Nullable AttributeSet attrs) {
		// Passes the platform list style attribute as the default style, so a list built from code
		// gets the standard list look.
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public REAListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					hideSearchKeyboard();
				}
				// Iterates over a copy, so a listener that adds another listener during the call
				// does not break the loop; the new listener gets events from the next call on.
				for (AbsListView.OnScrollListener listener : new ArrayList<>(scrollListeners)) {
					listener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				for (AbsListView.OnScrollListener listener : new ArrayList<>(scrollListeners)) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public void addOnScrollListener(@NonNull AbsListView.OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	/**
	 * @param searchField the field whose keyboard is closed once the list is scrolled
	 */
	public void setSearchField(@Nullable EditText searchField) {
		this.searchField = searchField;
	}

	private void hideSearchKeyboard() {
		if (searchField == null || !searchField.hasFocus()) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		}
		searchField.clearFocus();
	}
}
