/*
 * Extends the paged block adapter with two hooks that subclasses override: isSelectable, which
 * decides which rows react to taps, and getExtraItemCount, which is the number of extra rows the
 * first page makes room for. After the base class binds a row, a loaded row that is not selectable
 * loses its click listener and is bound to its params again.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * A paged list of community members (or other objects) shown as UI blocks, in which only some
 * rows may be selectable, and which may hold rows beyond the loaded objects (such as titles).
 */
public abstract class CommunityMemberList<T> extends RecyclerAdapter<T> {

	@SafeVarargs
	public CommunityMemberList(@NonNull Context context, @Nullable REPullRecyclerView pullView, @NonNull Class<? extends AbstractUIBParams>... paramsClasses) {
		super(context, pullView, paramsClasses);
	}

	/**
	 * @return whether tapping the row tells the selection listener
	 */
	protected boolean isSelectable(@Nullable AbstractUIBParams item) {
		return item != null;
	}

	/**
	 * @return the number of rows a list holds beyond its objects, such as section titles
	 */
	protected int getExtraItemCount() {
		return 0;
	}

	/**
	 * The first page also makes room for the extra rows.
	 */
	@Override
	protected int getInitialPageSize() {
		return getPageSize() + getExtraItemCount();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// Positions at or past getItemsCount are left as the base class bound them, so getItem is
		// only called for loaded rows. With the default isSelectable, only null params count as
		// unselectable, and those skip the rebinding.
		if (position < getItemsCount() && !isSelectable(getItem(position))) {
			AbstractUIBParams item = getItem(position);
			// The row keeps only the click action its params give it.
			holder.itemView.setOnClickListener(null);
			holder.itemView.setClickable(false);
			if (item != null) {
				UIBlockViewTypes.bindRow(holder, item);
			}
		}
	}
}
