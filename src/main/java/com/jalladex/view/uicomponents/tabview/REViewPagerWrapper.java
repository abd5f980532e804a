/*
 * Shows one page at a time under a row of tabs, both held in two child containers this layout adds
 * to itself. The pages list and the tab strip's children share indexes, so addPage always appends
 * to both and removeAllPages clears both. refresh then shows only the page at currentIndex and
 * colours its tab. A horizontal fling, seen by both the intercept and touch handlers, and a tab
 * click both go through setCurrentPage, which ignores out-of-range or unchanged indexes before
 * notifying the listener. Children declared in XML are moved into the pages container once
 * inflation finishes.
 */
package com.jalladex.view.uicomponents.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages shown one at a time, under a tab strip of one tab per page (titled by the page's content
 * description, else its number). Pages come from the layout's children or from addPage; a
 * horizontal swipe or a tab tap changes the page.
 */
public class REViewPagerWrapper extends LinearLayout {

	/**
	 * Called only from setCurrentPage after the index really changes; removeAllPages resets to 0
	 * without calling it.
	 */
	public interface OnPageChangeListener {
		void onPageSelected(int index);
	}

	@NonNull
	private final LinearLayout tabStrip;
	@NonNull
	private final FrameLayout pagesContainer;
	@NonNull
	private final List<View> pages = new ArrayList<>();
	@NonNull
	private final GestureDetector gestureDetector;

	/**
	 * Index into pages of the visible page; it is 0 while there are no pages.
	 */
	private int currentIndex = 0;
	@ColorInt
	private int selectedTabColor = 0xFF000000;
	@ColorInt
	private int unselectedTabColor = 0xFF9E9E9E;
	@Nullable
	private OnPageChangeListener onPageChangeListener;

	public REViewPagerWrapper(Context context) {
		this(context, null);
	}

	public REViewPagerWrapper(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabStrip = new LinearLayout(context);
		tabStrip.setOrientation(HORIZONTAL);
		pagesContainer = new FrameLayout(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings that are mostly vertical are left to the children; e1 is null when the
				// detector did not see the gesture's down event.
				if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// A leftward swipe (negative velocity) goes to the next page; past either end,
				// setCurrentPage ignores the out-of-range index.
				setCurrentPage(velocityX < 0 ? currentIndex + 1 : currentIndex - 1);
				return true;
			}
		});
	}

	/**
	 * Pages declared as children in the layout become the first pages.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are copied out first because removeAllViews detaches them, and then they
		// could not be read back.
		List<View> declared = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			declared.add(getChildAt(i));
		}
		removeAllViews();
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 lets the pages fill whatever height the tab strip leaves.
		addView(pagesContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		for (View page : declared) {
			addPage(page);
		}
	}

	private void ensureStructure() {
		// tabStrip has no parent only when addPage runs before onFinishInflate, e.g. when the view
		// is built in code; this adds both containers once.
		if (tabStrip.getParent() == null) {
			addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(pagesContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	public void addPage(@NonNull View page) {
		ensureStructure();
		pages.add(page);
		pagesContainer.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Final so each tab's click listener keeps the index its page got when it was added.
		final int index = pages.size() - 1;
		TextView tab = new TextView(getContext());
		tab.setGravity(Gravity.CENTER);
		int padding = Math.round(12 * getResources().getDisplayMetrics().density);
		tab.setPadding(padding, padding, padding, padding);
		// Without a content description the tab shows its 1-based position, e.g. "3" for index 2.
		tab.setText(page.getContentDescription() != null ? page.getContentDescription() : String.valueOf(index + 1));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentPage(index);
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the strip.
		tabStrip.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		refresh();
	}

	public void removeAllPages() {
		pages.clear();
		pagesContainer.removeAllViews();
		tabStrip.removeAllViews();
		// Reset without notifying the listener; a later setCurrentPage(0) on new pages is then
		// ignored as unchanged.
		currentIndex = 0;
		refresh();
	}

	@Nullable
	public View getPage(int index) {
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}

	public int getCurrentPageByIndex() {
		return currentIndex;
	}

	public void setCurrentPage(int index) {
		// Keeps currentIndex a valid index and makes selecting the current page a no-op that does
		// not notify.
		if (index < 0 || index >= pages.size() || index == currentIndex) {
			return;
		}
		currentIndex = index;
		refresh();
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(index);
		}
	}

	public void setOnPageChangeListener(@Nullable OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	public void setTabColors(@ColorInt int selectedTabColor, @ColorInt int unselectedTabColor) {
		this.selectedTabColor = selectedTabColor;
		this.unselectedTabColor = unselectedTabColor;
		refresh();
	}

	private void refresh() {
		for (int i = 0; i < pages.size(); i++) {
			// Assumes tab i is the tab strip child at i, which holds because addPage appends a
			// page and its tab together.
			pages.get(i).setVisibility(i == currentIndex ? VISIBLE : GONE);
			((TextView) tabStrip.getChildAt(i)).setTextColor(i == currentIndex ? selectedTabColor : unselectedTabColor);
		}
		// A single page (such as one picture) needs no tabs.
		tabStrip.setVisibility(pages.size() > 1 ? VISIBLE : GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once the detector reports a handled fling, returning true takes the gesture away from
		// the page's children; otherwise the default intercept applies.
		return gestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Also feeds the detector when no child consumed the touch, so flings over empty areas
		// still change the page.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
