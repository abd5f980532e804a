/*
 * Exercises ItemListAdapter2's paging and single-item reload through a subclass whose loadPage and
 * loadItem only record their arguments. The test feeds results back itself by calling onPageLoaded
 * and onItemLoaded. Items are keyed by their first character and pages hold two items, and results
 * are applied on the main looper, so the looper is idled before each check.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListAdapter2Test {

	@Test
	public void pagesAreAddedInOrderAndAnItemIsReplacedByItsId() {
		Context context = RuntimeEnvironment.getApplication();
		// One {offset, limit} pair per loadPage call.
		final List<int[]> requests = new ArrayList<>();
		final List<Integer> reloadedIds = new ArrayList<>();
		ItemListAdapter2<String> adapter = new ItemListAdapter2<String>(context, new PullToRefreshListViewContainer(context)) {
			@Override
			protected void loadPage(int offset, int limit, @Nullable Runnable onSuccess, @Nullable Runnable onFailure) {
				requests.add(new int[]{offset, limit});
			}

			@NonNull
			@Override
			protected View getItemView(int position, String item, ViewGroup parent, @Nullable View convertView) {
				return new TextView(parent.getContext());
			}

			@Override
			protected int getItemUniqueId(String item) {
				// The char widens to its code, so "b1" and "b2" share the id 'b' (98), and the
				// reload replaces the item rather than adding one.
				return item.charAt(0);
			}

			@Override
			protected void loadItem(int itemId, @NonNull String item) {
				reloadedIds.add(itemId);
			}

			@Override
			protected int getPageSize() {
				return 2;
			}
		};

		// A reload asks for exactly one page.
		adapter.reload();
		assertEquals(1, requests.size());
		// A page for another offset (from an older load) is dropped.
		adapter.onPageLoaded(3, 2, null, null, new ResourcesListResource<>(new ArrayList<>(Arrays.asList("x1", "y1"))));
		// The page at offset 1 is accepted and fills positions 0 and 1; getCount of 2 shows the
		// offset-3 page added nothing.
		adapter.onPageLoaded(1, 2, null, null, new ResourcesListResource<>(new ArrayList<>(Arrays.asList("a1", "b1"))));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, adapter.getCount());
		assertEquals("b1", adapter.getItem(1));

		// reloadItem('b') passes id 98 to loadItem, and the item is looked up by that id.
		adapter.reloadItem('b');
		assertEquals(Arrays.asList((int) 'b'), reloadedIds);
		// The item with id 'b' is swapped in place, leaving "a1" at position 0.
		adapter.onItemLoaded('b', "b2");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("a1", "b2"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
	}
}
