/*
 * Places a header row before the base adapter's block rows and footer rows after them. Positions
 * are translated: position 0 is the header when one is set, the next getItemsCount positions are
 * list items, and the rest are footers. Each footer gets its own negative view type. Header and
 * footer rows are ViewRow holders that are never bound, while block rows get their types, creation
 * and binding from UIBlockViewTypes.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ViewHolder;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of UI block params shown as blocks, between an optional header view and footer views.
 * Each Params class gets its own view type.
 */
public class RecyclerAdapter2 extends ViewHolder<AbstractUIBParams> {

	/**
	 * Negative, so these never meet the block view types, which count up from 0.
	 */
	private static final int VIEW_TYPE_HEADER = -10;
	private static final int VIEW_TYPE_FOOTER = -11;

	@NonNull
	private final UIBlockViewTypes viewTypes;
	@Nullable
	private View headerView;
	@NonNull
	private final List<View> footerViews = new ArrayList<>();

	@SafeVarargs
	public RecyclerAdapter2(@NonNull Context context, @NonNull Class<? extends AbstractUIBParams>... paramsClasses) {
		super(context);
		this.viewTypes = new UIBlockViewTypes(paramsClasses);
	}

	public void setHeaderView(@Nullable View headerView) {
		this.headerView = headerView;
	}

	public void addFooterView(@NonNull View footerView) {
		footerViews.add(footerView);
	}

	private int getHeaderCount() {
		return headerView == null ? 0 : 1;
	}

	@Override
	protected int getRowViewType(@NonNull AbstractUIBParams item) {
		return viewTypes.getViewType(item);
	}

	@NonNull
	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
		return viewTypes.createRow(context, parent, viewType);
	}

	@Override
	protected void onBindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull AbstractUIBParams item) {
		UIBlockViewTypes.bindRow(holder, item);
	}

	@Override
	public int getItemCount() {
		return getHeaderCount() + super.getItemCount() + footerViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getHeaderCount()) {
			return VIEW_TYPE_HEADER;
		}
		int itemPosition = position - getHeaderCount();
		if (itemPosition < getItemsCount()) {
			return super.getItemViewType(itemPosition);
		}
		// Footer types count down from -11. Example: with a header and 2 items, position 3 gives
		// itemPosition 2 and type -11, and position 4 gives -12.
		return VIEW_TYPE_FOOTER - (itemPosition - getItemsCount());
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER) {
			// Only reached when headerView is set, since otherwise getHeaderCount is 0 and no
			// position gets this type.
			return new ViewRow(wrap(parent, headerView));
		}
		if (viewType <= VIEW_TYPE_FOOTER) {
			// Turns the type back into a footer index. Example: -12 gives -11 - (-12) = 1, the
			// second footer.
			return new ViewRow(wrap(parent, footerViews.get(VIEW_TYPE_FOOTER - viewType)));
		}
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewRow) {
			// Header and footer rows hold fixed views, so they have nothing to bind.
			return;
		}
		// Moves the position past the header, so the base class sees item indexes that start at 0.
		super.onBindViewHolder(holder, position - getHeaderCount());
	}

	/**
	 * The header and footers are given once; each sits in a row of its own.
	 */
	@NonNull
	private static View wrap(@NonNull ViewGroup parent, @NonNull View view) {
		// A view can have only one parent and addView throws otherwise, so the view is first taken
		// out of any row that held it before.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		FrameLayout row = new FrameLayout(parent.getContext());
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		row.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private static final class ViewRow extends RecyclerView.ViewHolder {
		ViewRow(@NonNull View itemView) {
			super(itemView);
		}
	}
}
