/*
 * A strip of featured tiles. On each bind it empties its container and then creates one
 * UIBFeaturedItem block per Params, in list order, adding each block's inflated view.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling strip of featured tiles, in the given order.
 */
public class UIBFeaturedItems extends AbstractUIBlock<UIBFeaturedItems.Params> {

	@NonNull
	private final LinearLayout itemsContainer;

	public UIBFeaturedItems(@NonNull Context context) {
		super(context);
		itemsContainer = findView(R.id.uib_featured_items_container);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_featured_items;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Clearing first keeps a rebind from appending a second copy of the tiles.
		itemsContainer.removeAllViews();
		for (UIBFeaturedItem.Params itemParams : params.featuredItems) {
			// A fresh block is built for every tile on each bind; no tile views are reused.
			itemsContainer.addView(UIBlocksContainer.createUIBlock(context, itemParams).getInflatedView());
		}
	}

	public static class Params extends AbstractUIBParams<UIBFeaturedItems, Params> {

		/**
		 * Never null; the setter swaps null for an empty list, which binds to an empty strip.
		 */
		@NonNull
		List<UIBFeaturedItem.Params> featuredItems = new ArrayList<>();

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setFeaturedItems(@Nullable List<UIBFeaturedItem.Params> featuredItems) {
			// The caller's list is stored as is, so changes the caller makes to it show on the
			// next bind.
			this.featuredItems = featuredItems == null ? new ArrayList<UIBFeaturedItem.Params>() : featuredItems;
			return this;
		}
	}
}
