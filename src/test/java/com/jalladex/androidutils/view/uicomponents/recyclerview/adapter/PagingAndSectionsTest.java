/*
 * Tests PagedRecyclerAdapter's page-by-page loading and SectionAdapter's grouping on top of it.
 * Paged asks for two items per page and records each request's start index and callback, so each
 * test answers requests by hand and idles the main looper for the result to apply. Binding the
 * last row, the loading row, triggers the next request. A page shorter than the size ends the
 * list, and a null result turns that row into an error row that retries on a tap. After a reload,
 * answers to the older load are ignored, and SectionAdapter inserts a title row before each
 * section's items.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.PagedRecyclerAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.section.SectionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagingAndSectionsTest {

	private final Context appContext = RuntimeEnvironment.getApplication();
	/**
	 * A plain parent for view holders created outside any RecyclerView.
	 */
	private final ViewGroup parent = new FrameLayout(appContext);

	/** Pages of 2 items; remembers each request. */
	private class Paged extends PagedRecyclerAdapter<String> {
		/**
		 * Start indexes count from 1: the first request starts at 1, and the one after two items
		 * at 3.
		 */
		final List<Integer> starts = new ArrayList<>();
		/**
		 * Kept in request order, so callbacks.get(n) answers the nth request.
		 */
		final List<ListResultCallback<String>> callbacks = new ArrayList<>();

		Paged() {
			super(appContext, null);
		}

		@Override
		protected int getPageSize() {
			return 2;
		}

		@Override
		protected void requestItems(int startIndex, int count, @NonNull ListResultCallback<String> callback) {
			starts.add(startIndex);
			callbacks.add(callback);
		}

		@NonNull
		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
			// The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
			return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
		}

		@Override
		protected void onBindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull String item) {
			((TextView) holder.itemView).setText(item);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Creates and binds a holder for the last position as a RecyclerView would when that row comes
	 * into view, then idles so whatever the binding posts runs.
	 */
	private void bindLastRow(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
		int last = adapter.getItemCount() - 1;
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(last));
		adapter.onBindViewHolder(holder, last);
		idle();
	}

	@Test
	public void theNextPageIsAskedForWhenTheLoadingRowShowsUntilAShortPage() {
		Paged adapter = new Paged();
		adapter.reload();
		assertEquals(Arrays.asList(1), adapter.starts);

		adapter.callbacks.get(0).onItemsLoaded(Arrays.asList("a", "b"));
		idle();
		assertEquals(Arrays.asList("a", "b"), adapter.getItems());
		assertEquals("two items and the loading row", 3, adapter.getItemCount());

		bindLastRow(adapter);
		// Binding the loading row asked for the page after the first two items: start 1 + 2 = 3.
		assertEquals(Arrays.asList(1, 3), adapter.starts);

		adapter.callbacks.get(1).onItemsLoaded(Arrays.asList("c"));
		idle();
		// A single item where 2 were asked ends the list, so the count of 3 is just a, b and c,
		// with no loading row.
		assertEquals("a short page ends the list", 3, adapter.getItemCount());
		bindLastRow(adapter);
		// The last row is now item "c", and binding it requests nothing.
		assertEquals(2, adapter.starts.size());
	}

	@Test
	public void aReloadDropsThePagesOfTheOlderLoadAndAFailedLoadRetriesOnTap() {
		Paged adapter = new Paged();
		// The second reload makes the first one's request obsolete; callbacks.get(0) still belongs
		// to the first.
		adapter.reload();
		final boolean[] loaded = {false};
		adapter.reload(new Runnable() {
			@Override
			public void run() {
				loaded[0] = true;
			}
		});
		// The older load's answer is dropped and does not run the second reload's Runnable.
		adapter.callbacks.get(0).onItemsLoaded(Arrays.asList("old", "old"));
		idle();
		assertEquals(0, adapter.getItemsCount());
		assertTrue(!loaded[0]);

		// A null list counts as a failure, yet the Runnable still runs, so it signals that the
		// load finished, not that it succeeded.
		adapter.callbacks.get(1).onItemsLoaded(null);
		idle();
		assertTrue(loaded[0]);
		int errorRow = adapter.getItemCount() - 1;
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(errorRow));
		adapter.onBindViewHolder(holder, errorRow);
		idle();
		// Binding the error row alone starts no request; only the tap does.
		assertEquals("a failed load asks nothing more by itself", 2, adapter.starts.size());
		holder.itemView.performClick();
		// The tap retries the failed page from start 1, giving three requests, all from 1.
		assertEquals(Arrays.asList(1, 1, 1), adapter.starts);
	}

	@Test
	public void theSectionAdapterKeepsItemsUnderTheirSectionAsTheSourceGrows() {
		Paged source = new Paged();
		SectionAdapter<String> sections = new SectionAdapter<String>(appContext) {
			@NonNull
			@Override
			public String getSectionKey(@Nullable String item) {
				// The first character is the key, so "a1" and "a2" share section "a".
				return item.substring(0, 1);
			}

			@NonNull
			@Override
			protected String getSectionTitle(@NonNull String sectionKey) {
				return "Section " + sectionKey;
			}
		};
		sections.setSourceAdapter(source);
		source.reload();
		source.callbacks.get(0).onItemsLoaded(Arrays.asList("a1", "b1"));
		idle();
		// The source's loading row stays last, and showing it loads the next page.
		bindLastRowOf(sections);
		// "a2" arrives after "b1" in the source, yet it is placed under section a, ahead of
		// section b.
		source.callbacks.get(1).onItemsLoaded(Arrays.asList("a2"));
		idle();

		// Title rows show getSectionTitle's text, and no loading row remains because the one-item
		// page ended the list.
		assertEquals(Arrays.asList("Section a", "a1", "a2", "Section b", "b1"), texts(sections));
	}

	/**
	 * The same as bindLastRow, but for the section adapter, whose last row is still the source's
	 * loading row while more pages may follow.
	 */
	private void bindLastRowOf(SectionAdapter<String> adapter) {
		int last = adapter.getItemCount() - 1;
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(last));
		adapter.onBindViewHolder(holder, last);
		idle();
	}

	private List<String> texts(SectionAdapter<String> adapter) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Each row, title rows included, is created for its own view type; every row view here
			// is a TextView, which the cast below relies on.
			RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
			adapter.onBindViewHolder(holder, i);
			texts.add(((TextView) holder.itemView).getText().toString());
		}
		return texts;
	}
}
