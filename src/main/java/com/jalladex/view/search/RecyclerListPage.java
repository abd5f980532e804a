/*
 * Inflates a search field, a header container and a pull-to-refresh list, and has the subclass
 * create the paged adapter in initComponents. The list shows that adapter directly, or through a
 * section adapter when the subclass returns one. The page reloads the adapter once at start and
 * again after every edit of the search text, and getSearchText gives the adapter the query. A
 * selection listener set before initComponents is held until the adapter exists.
 */
package com.jalladex.view.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.PagedRecyclerAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.section.SectionAdapter;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

/**
 * Page scaffold: an optional search field over a pull-to-refresh list whose paged adapter the
 * subclass creates. Each change of the search text reloads the list from its first page.
 */
public abstract class RecyclerListPage<P> extends SubPage {

	@Nullable
	private EditText searchEditText;
	@Nullable
	private LinearLayout headerContainer;
	@Nullable
	private PagedRecyclerAdapter<P> adapter;
	/**
	 * Set only while the adapter does not exist yet. initComponents applies it to the new adapter
	 * and then clears it.
	 */
	@Nullable
	private ItemSelectionListener<P> pendingSelectionListener;

	protected RecyclerListPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	protected abstract PagedRecyclerAdapter<P> createAdapter(@NonNull REPullRecyclerView rePullRecyclerView);

	/**
	 * A subclass may group the rows under section titles; null keeps the plain list.
	 */
	@Nullable
	protected SectionAdapter<P> createSectionAdapter() {
		return null;
	}

	protected boolean isSearchEnabled() {
		return true;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_recycler_list;
	}

	@Override
	public void initComponents(View rootView) {
		headerContainer = rootView.findViewById(R.id.subpage_recycler_list_header_container);
		searchEditText = rootView.findViewById(R.id.subpage_recycler_list_search_edittext);
		REPullRecyclerView pullRecyclerView = rootView.findViewById(R.id.subpage_recycler_list_pullrecyclerview);

		// The adapter must exist before the pending listener is applied and before the first
		// refreshUI, which does nothing while adapter is null.
		adapter = createAdapter(pullRecyclerView);
		SectionAdapter<P> sectionAdapter = createSectionAdapter();
		if (sectionAdapter == null) {
			pullRecyclerView.setAdapter(adapter);
		} else {
			// The section adapter wraps the paged adapter rather than replacing it. Paging,
			// reloads and selection still go through the adapter field.
			sectionAdapter.setSourceAdapter(adapter);
			pullRecyclerView.setAdapter(sectionAdapter);
		}
		if (pendingSelectionListener != null) {
			adapter.setItemSelectionListener(pendingSelectionListener);
			pendingSelectionListener = null;
		}

		// Hiding the field alone would not stop its text from filtering. getSearchText checks
		// isSearchEnabled as well and returns "" when search is off.
		searchEditText.setVisibility(isSearchEnabled() ? View.VISIBLE : View.GONE);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including each typed character, reloads from the first page. There
				// is no delay or batching.
				refreshUI();
			}
		});

		// The first load; before this no page has been requested.
		refreshUI();
	}

	/**
	 * Reloads the list from its first page with the current search text.
	 */
	@Override
	public void refreshUI() {
		// Calls made before initComponents are dropped rather than queued.
		if (adapter != null) {
			adapter.reload();
		}
	}

	/**
	 * The trimmed search text, "" when search is off or nothing is typed.
	 */
	@NonNull
	public String getSearchText() {
		if (searchEditText == null || !isSearchEnabled()) {
			return "";
		}
		// Typing "  math " searches for "math"; a field holding only spaces searches for "".
		return searchEditText.getText().toString().trim();
	}

	public void setItemSelectionListener(@Nullable ItemSelectionListener<P> listener) {
		// Before initComponents only the latest listener is kept: a second early call replaces the
		// first.
		if (adapter == null) {
			pendingSelectionListener = listener;
		} else {
			adapter.setItemSelectionListener(listener);
		}
	}

	/**
	 * Adds a fixed view above the list (and below the search field).
	 */
	protected void addHeaderView(@NonNull View headerView) {
		// Headers added before initComponents finds the container are dropped.
		if (headerContainer != null) {
			headerContainer.addView(headerView);
		}
	}
}
