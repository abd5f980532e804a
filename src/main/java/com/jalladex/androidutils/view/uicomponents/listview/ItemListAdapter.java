/*
 * Routes every row through getItemView. For rows the subclass marks as not highlighted, a row with
 * no background of its own gets a white one. isEnabled and areAllItemsEnabled pass isItemEnabled
 * on to the ListView.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * An ArrayAdapter whose rows subclasses build in {@link #getItemView(int, View, ViewGroup)} (by
 * default the text of the item in the given layout) and whose rows can be made unclickable
 * ({@link #isItemEnabled(int)}) or clickable without the pressed highlight
 * ({@link #isItemHighlighted(int)}).
 */
public class ItemListAdapter<T> extends ArrayAdapter<T> {

	public ItemListAdapter(@NonNull Context context, @LayoutRes int resource) {
		super(context, resource);
	}

	public ItemListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<T> items) {
		super(context, resource, items);
	}

	@NonNull
	public View getItemView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	protected boolean isItemEnabled(int position) {
		return true;
	}

	protected boolean isItemHighlighted(int position) {
		// By default a disabled row gets no pressed highlight either.
		return isItemEnabled(position);
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View view = getItemView(position, convertView, parent);
		// The list draws its pressed highlight behind the rows: an opaque row hides it.
		if (!isItemHighlighted(position) && view.getBackground() == null) {
			view.setBackgroundColor(Color.WHITE);
		}
		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row rather than treating all
		// rows as enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// A row reported as disabled takes no clicks in the ListView.
		return isItemEnabled(position);
	}
}
