/*
 * Base for sub-pages that show a single recycler list in the subpage_list_and_close layout.
 * Subclasses supply the adapter through createAdapter. initComponents calls it, attaches the
 * adapter to the list and routes item selections to onItemSelected. setItems replaces the list
 * contents later.
 */
package com.jalladex.view.subpage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ViewHolder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.DividerDecoration;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.List;

public abstract class ListSubPage<T> extends SubPage {

	protected ViewHolder<T> adapter;

	protected ListSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	/**
	 * Called from initComponents; adapter stays null until then.
	 */
	protected abstract @NonNull ViewHolder<T> createAdapter();
	protected boolean allowsNullItem() { return true; }

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_close;
	}

	@Override
	protected void initComponents(View v) {
		RERecyclerView listview = v.findViewById(R.id.subpage_list_and_close_listview);
		adapter = createAdapter();
		// When a subclass returns false here, the divider decoration is set to null on the
		// adapter.
		if (!allowsNullItem()) adapter.setDividerDecoration((DividerDecoration) null);
		listview.setAdapter(adapter);
		adapter.setItemSelectionListener(new ItemSelectionListener<T>() {
			@Override
			public void onItemSelected(@Nullable T item, @NonNull ClickCallback callback) {
				// The callback is completed right after onItemSelected returns, whatever that
				// method starts.
				ListSubPage.this.onItemSelected(item);
				callback.complete();
			}
		});

	}

	protected void onItemSelected(@Nullable T item) {
	}

	protected void setItems(@Nullable final List<T> items) {
		// The replacement is posted to the UI thread, so callers on any thread can pass results. A
		// null list just empties the adapter.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clearItems();
				if (items != null) {
					for (T item : items) {
						adapter.addItem(item);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

}
