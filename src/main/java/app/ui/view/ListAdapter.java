/*
 * Wraps another adapter and forwards every row query to it unchanged, so positions, view types and
 * ids mean the same on both sides. An observer registered on construction re-announces the wrapped
 * adapter's change notices to this adapter's own observers.
 */
package app.ui.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

/**
 * Puts a list (any android.widget.ListAdapter, such as a comments list) into a list view: rows,
 * types and ids come from the wrapped list, and its change notices are passed on to the view.
 */
public class ListAdapter extends BaseAdapter {

	@NonNull
	private final android.widget.ListAdapter list;

	public ListAdapter(@NonNull android.widget.ListAdapter list) {
		this.list = list;
		// Without this, a list view observing the wrapper would not redraw when the wrapped data
		// changes.
		list.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return list.getCount();
	}

	@Override
	public Object getItem(int position) {
		return list.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return list.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return list.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return list.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Passed through together with getItemViewType, so recycled row views are only handed back
		// to rows of the same type.
		return list.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return list.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return list.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return list.getView(position, convertView, parent);
	}
}
