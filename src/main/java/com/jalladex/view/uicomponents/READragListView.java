/*
 * Wraps the draggable list so that scroll events from its inner RecyclerView reach registered
 * listeners and produce one analytics event per finished scroll gesture. setupRecyclerView must be
 * called to configure the inner list and install the scroll hook; without it, no events are
 * dispatched or tracked. The nested adapter and view holder base classes build the drag item from
 * the same row layout and report each swap to subclasses.
 */
package com.jalladex.view.uicomponents;

import app.ui.utils.DialogUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.app.controller.analytics.tracking.AnalyticsTracker;
import com.jalladex.utils.ListenerList;
import com.jalladex.utils.StringUtils;
import com.woxthebox.draglistview.DragListView;

/**
 * Drag list view that reports scroll events to its scroll listeners and to analytics
 *
 */
public class READragListView extends DragListView {
	
	/**
	 * Receives every scroll event of the inner RecyclerView after analytics has handled it.
	 */
	private final ListenerList<RecyclerView.OnScrollListener> scrollListeners = new ListenerList<>();
	
	public READragListView(Context context) {
		super(context);
	}
	
	public READragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public READragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void dispatchScrollStateChanged(RecyclerView recyclerView, int newState) {
		for (RecyclerView.OnScrollListener scrollListener : scrollListeners.getListeners()) {
			scrollListener.onScrollStateChanged(recyclerView, newState);
		}
	}
	
	private void dispatchScrolled(RecyclerView recyclerView, int dx, int dy) {
		for (RecyclerView.OnScrollListener scrollListener : scrollListeners.getListeners()) {
			scrollListener.onScrolled(recyclerView, dx, dy);
		}
	}
	
	/**
	 * Leaves the library's behaviour unchanged; the one-argument setAdapter also installs the
	 * matching drag item.
	 */
	@Deprecated
	@Override
	public void setAdapter(com.woxthebox.draglistview.DragItemAdapter adapter, final boolean hasFixedItemSize) {
		super.setAdapter(adapter, hasFixedItemSize);
	}
	
	/**
	 * Sets up a vertical list that cannot be dragged sideways, then hooks scroll events.
	 */
	public void setupRecyclerView() {
		
		RecyclerView recyclerView = this.getRecyclerView();
		recyclerView.setId(R.id.drag_listview_internal_view);
		recyclerView.setVerticalScrollBarEnabled(true);
		this.setLayoutManager(new LinearLayoutManager(this.getContext()));
		this.setCanDragHorizontally(false);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			// Position when the current drag began; null when no gesture is being measured.
			private Integer scroll_start_pos = null;
			
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				switch (newState) {
					case RecyclerView.SCROLL_STATE_DRAGGING:
						// Only the first DRAGGING state of a gesture records the start position,
						// so a fling that passes through settling keeps its origin.
						if (scroll_start_pos == null) {
							scroll_start_pos = DialogUtils.getScrollPosition(recyclerView);
						}
						break;
					case RecyclerView.SCROLL_STATE_IDLE:
						if (scroll_start_pos != null) {
							Integer cur_scroll_pos = DialogUtils.getScrollPosition(recyclerView);
							// Tracks the signed distance of the whole gesture. For example, going
							// from 120 to 450 logs 330, and no event is logged if the position did
							// not change.
							if (cur_scroll_pos != null && !StringUtils.equal(cur_scroll_pos, scroll_start_pos)) {
								int scroll_delta = cur_scroll_pos - scroll_start_pos;
								AnalyticsTracker.trackAction(READragListView.this, AnalyticsTracker.getListScrollAction(), scroll_delta);
							}
							scroll_start_pos = null;
						}
						break;
				}
				// Listeners get every state, including states that this switch ignores.
				dispatchScrollStateChanged(recyclerView, newState);
			}
			
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				dispatchScrolled(recyclerView, dx, dy);
			}
		});
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs before each intercept decision so that parent views do not take over the list's
		// touch gestures.
		DialogUtils.preventParentIntercept(getContext(), this);
		return super.onInterceptTouchEvent(ev);
	}
	
	
	/**
	 * Uses false as the library's fixed-item-size flag.
	 */
	public void setAdapter(@NonNull DragItemAdapter adapter) {
		setCustomDragItem(adapter.createDragItem(getContext()));
		setAdapter(adapter, false);
	}
	
	//drag list view adapter with sub item view click
	
	public static abstract class DragItemAdapter<T, VH extends DragItemViewHolder> extends com.woxthebox.draglistview.DragItemAdapter<T, VH> {
		
		@NonNull
		@Override
		public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
			// The row is inflated with the parent for layout params but not attached to it,
			// because the RecyclerView attaches it itself.
			return newViewHolder(DialogUtils.getLayoutInflater(parent.getContext()).inflate(getItemLayoutId(), parent, false));
		}
		
		@LayoutRes
		protected abstract int getItemLayoutId();
		
		@IdRes
		protected abstract int getItemViewId();
		
		protected abstract void onDragItemMoved(View dragView, View swapView);
		
		@NonNull
		protected abstract VH newViewHolder(@NonNull View itemView);
		
		com.woxthebox.draglistview.DragItem createDragItem(@NonNull Context context) {
			return new com.woxthebox.draglistview.DragItem(context, getItemLayoutId()) {
				@Override
				public void onBindDragView(View dragView, View swapView) {
					// The library's own handling runs first, then the subclass is told which
					// views swapped.
					super.onBindDragView(dragView, swapView);
					onDragItemMoved(dragView, swapView);
				}
			};
		}
	}
	
	public abstract static class DragItemViewHolder extends com.woxthebox.draglistview.DragItemAdapter.ViewHolder {
		
		protected DragItemViewHolder(View itemView, @NonNull DragItemAdapter adapter) {
			// getItemViewId is the library's drag handle id; false is its drag-on-long-press flag.
			super(itemView, adapter.getItemViewId(), false);
		}
	}
}
