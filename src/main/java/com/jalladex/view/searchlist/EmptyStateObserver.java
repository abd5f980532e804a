/*
 * Observes a list adapter's data and switches the empty-state text on when the page's adapter
 * counts no item and off otherwise. After an invalidation the text is always shown.
 */
package com.jalladex.view.searchlist;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Shows the page's empty-state text while its list adapter holds no item, and hides it as soon as
 * items arrive.
 */
class EmptyStateObserver extends DataSetObserver {

	@NonNull
	private final SearchListPage<?, ?> page;
	@NonNull
	private final TextView emptyStateTextView;

	EmptyStateObserver(@NonNull SearchListPage<?, ?> page, @NonNull TextView emptyStateTextView) {
		this.page = page;
		this.emptyStateTextView = emptyStateTextView;
	}

	@Override
	public void onChanged() {
		// The count is read from page.adapter at each change, not from the adapter this observer
		// was registered on, so the two must be the same object.
		emptyStateTextView.setVisibility(page.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onInvalidated() {
		// Once the data is invalidated, the text is shown whatever count the adapter still
		// reports.
		emptyStateTextView.setVisibility(View.VISIBLE);
	}
}
