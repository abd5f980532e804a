/*
 * Shows UI block params in a ListView, each row built by UIBlocksContainer from its params and
 * reusing the recycled view given. The view type of a row is the index of its params class in the
 * constructor's list, so the ListView recycles rows only between params of the same class.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.Arrays;
import java.util.List;

/**
 * A list view adapter of UI block params, each row showing the block of its params. A list view
 * needs its view types up front: every Params class added must be one given to the constructor.
 */
public class BlockListAdapter extends ItemListAdapter<AbstractUIBParams> {

	@NonNull
	private final List<Class<? extends AbstractUIBParams>> paramsClasses;

	@SafeVarargs
	public BlockListAdapter(@NonNull Context context, @NonNull Class<? extends AbstractUIBParams>... paramsClasses) {
		// The layout given to the base adapter is never inflated here, since getItemView builds
		// every row itself.
		super(context, android.R.layout.simple_list_item_1);
		this.paramsClasses = Arrays.asList(paramsClasses);
	}

	@NonNull
	@Override
	public View getItemView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		return UIBlocksContainer.getAsViewHolder(getContext(), getItem(position), convertView).getInflatedView();
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs at least one view type, so an adapter built with no classes still reports
		// 1, and any item added to it makes getItemViewType throw.
		return Math.max(1, paramsClasses.size());
	}

	@Override
	public int getItemViewType(int position) {
		AbstractUIBParams item = getItem(position);
		// Classes must match exactly: with classes (A, B) an item of class B gets type 1, while a
		// subclass of A is not found and gets -1.
		int viewType = item == null ? -1 : paramsClasses.indexOf(item.getClass());
		if (viewType < 0) {
			// A null item, or one of an unlisted class, throws rather than giving the ListView an
			// invalid view type.
			throw new IllegalArgumentException((item == null ? "null" : item.getClass().getName()) + " is not one of the adapter's params classes");
		}
		return viewType;
	}
}
