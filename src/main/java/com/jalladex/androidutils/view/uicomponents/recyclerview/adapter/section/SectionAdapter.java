/*
 * Rebuilds a flat row list from the source adapter whenever the source reports any change, and
 * answers RecyclerView from that list. Title rows are Strings made here. Every other row is an
 * Integer position in the source, and creating and binding such rows goes back to the source, so
 * its item views, click handling and paging rows keep working.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.section;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the items of a source adapter grouped in sections: each section is a title row followed
 * by the items with its key, sections in the order their first item came. Rows of the source
 * that hold no item (such as a loading row) follow the sections. The grouping follows every change
 * of the source.
 */
public abstract class SectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Set apart from item types (0 or more) and paging row types (-1 to -3), so title rows and
	 * source rows never share a type.
	 */
	private static final int VIEW_TYPE_SECTION_TITLE = -100;

	@NonNull
	protected final Context context;
	@Nullable
	private ViewHolder<T> source;
	/** For each row: the section title, or the source position as an Integer. */
	private final List<Object> rows = new ArrayList<>();

	/**
	 * Every kind of change leads to the same full rebuild and notifyDataSetChanged, as one
	 * inserted item can shift positions across sections.
	 */
	private final RecyclerView.AdapterDataObserver sourceObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			rebuild();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			rebuild();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			rebuild();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			rebuild();
		}
	};

	protected SectionAdapter(@NonNull Context context) {
		this.context = context;
	}

	/**
	 * @return the key of the section the item goes in
	 */
	@NonNull
	public abstract String getSectionKey(@Nullable T item);

	/**
	 * @return the title shown above the section with this key
	 */
	@NonNull
	protected abstract String getSectionTitle(@NonNull String sectionKey);

	public void setSourceAdapter(@Nullable ViewHolder<T> sourceAdapter) {
		// Unregisters from the old source first, so its changes stop rebuilding this adapter.
		if (source != null) {
			source.unregisterAdapterDataObserver(sourceObserver);
		}
		source = sourceAdapter;
		if (source != null) {
			source.registerAdapterDataObserver(sourceObserver);
		}
		rebuild();
	}

	private void rebuild() {
		rows.clear();
		if (source != null) {
			// A LinkedHashMap keeps sections in the order their keys first appear: keys B, A, B
			// give section B with positions 0 and 2, then section A with position 1.
			Map<String, List<Integer>> sections = new LinkedHashMap<>();
			int itemsCount = source.getItemsCount();
			for (int i = 0; i < itemsCount; i++) {
				String key = getSectionKey(source.getItem(i));
				List<Integer> positions = sections.get(key);
				if (positions == null) {
					positions = new ArrayList<>();
					sections.put(key, positions);
				}
				positions.add(i);
			}
			for (Map.Entry<String, List<Integer>> section : sections.entrySet()) {
				// The title is stored, not the key, and being a String is what marks the row as a
				// title.
				rows.add(getSectionTitle(section.getKey()));
				rows.addAll(section.getValue());
			}
			// Source rows past the items, such as a paging row, follow all sections and keep their
			// own source positions.
			for (int i = itemsCount; i < source.getItemCount(); i++) {
				rows.add(i);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds the view of a title row; the default is a bold text line.
	 */
	@NonNull
	protected View createSectionTitleView(@NonNull ViewGroup parent) {
		TextView textView = new TextView(parent.getContext());
		// 12 dp in pixels on three sides and half of that below, so the title sits closer to its
		// rows.
		int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics()));
		textView.setPadding(padding, padding, padding, padding / 2);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	/**
	 * The default casts to TextView, so a subclass that makes createSectionTitleView return
	 * another view must override this too.
	 */
	protected void bindSectionTitleView(@NonNull View view, @NonNull String title) {
		((TextView) view).setText(title);
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	@Override
	public int getItemViewType(int position) {
		Object row = rows.get(position);
		if (row instanceof String) {
			return VIEW_TYPE_SECTION_TITLE;
		}
		// Rows are empty whenever source is null, so a source is always set here; its type for
		// this position comes back to onCreateViewHolder.
		return source.getItemViewType((Integer) row);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_SECTION_TITLE) {
			return new TitleRow(createSectionTitleView(parent));
		}
		return source.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		Object row = rows.get(position);
		if (holder instanceof TitleRow) {
			bindSectionTitleView(holder.itemView, (String) row);
		} else {
			// Passes the source position, so the source binds the row and wires its clicks as if
			// it drove the list itself.
			source.onBindViewHolder(holder, (Integer) row);
		}
	}

	private static final class TitleRow extends RecyclerView.ViewHolder {
		TitleRow(@NonNull View itemView) {
			super(itemView);
		}
	}
}
