/*
 * Holds the stack in a list, with the root at index 0, and mirrors it in child views. pushPage
 * adds the view, plays the in-animation through onPageShown, and only when that ends hides the
 * page underneath. closePageNow takes the page out of the list at once but may leave its view
 * animating out, which pendingRemovals counts. Every removal ends in removePageView, which stops
 * animations, detaches the view and kills the page. After each change, notifyStackChanged reports
 * the stack, the top page and the root's tab class to the listener.
 */
package com.jalladex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.TabRootPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of pages of the main view (layout main_view, id main_view_pages_container). The first
 * page is the root: pushing a {@link TabRootPage} replaces the whole stack and selects its tab,
 * any other page goes on top. The top page is the one displayed, together with the pages below a
 * transparent top page. Pages that are not full screen leave the bottom tabs uncovered. Used on
 * the UI thread only.
 */
public class MainViewPagesContainer extends FrameLayout {

	/**
	 * Told about every change of the stack.
	 */
	public interface PageChangeListener {
		void onPageStackChanged();

		void onPageChanged(BasePage page);

		void onTabChanged(Class<? extends TabRootPage> selectedTabRootPageClass);
	}

	/**
	 * Index 0 is the root and the last element is the top. getPagesList returns this same list,
	 * not a copy.
	 */
	private final List<BasePage> pages = new ArrayList<>();
	@Nullable
	private PageChangeListener pageChangeListener;
	@Nullable
	private Runnable onOrientationChangeRunnable;
	/**
	 * The number of pages whose out-animation is still running; animateOut raises it and its end
	 * action lowers it.
	 */
	private int pendingRemovals = 0;

	public MainViewPagesContainer(Context context) {
		super(context);
	}

	public MainViewPagesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageChangeListener(@Nullable PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public void setOnOrientationChangeRunnable(@Nullable Runnable onOrientationChangeRunnable) {
		this.onOrientationChangeRunnable = onOrientationChangeRunnable;
	}

	@NonNull
	public List<BasePage> getPagesList() {
		return pages;
	}

	@Nullable
	public BasePage getTopPage() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	@Nullable
	public BasePage getSecondTopPage() {
		return pages.size() < 2 ? null : pages.get(pages.size() - 2);
	}

	/**
	 * @return the pages shown, top first: the top page and, while it is transparent, those below
	 */
	@NonNull
	public List<BasePage> getTopVisiblePages() {
		List<BasePage> visiblePages = new ArrayList<>();
		// Walks down from the top and stops after the first opaque page, which is included.
		// Example: the stack [root, A, B transparent] gives [B, A].
		for (int i = pages.size() - 1; i >= 0; i--) {
			BasePage page = pages.get(i);
			visiblePages.add(page);
			if (!page.isTransparent()) {
				break;
			}
		}
		return visiblePages;
	}

	/**
	 * @return the highest page of the given class in the stack, or null
	 */
	@Nullable
	public <T extends BasePage> T getPage(Class<T> pageClass) {
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (pageClass.isInstance(pages.get(i))) {
				return pageClass.cast(pages.get(i));
			}
		}
		return null;
	}

	/**
	 * A page with the unique id of the top page is not pushed again.
	 */
	public void pushPage(@NonNull BasePage page) {
		BasePage previousTop = getTopPage();
		// The identity check lets a second push of the same instance reach the contains test. A
		// different instance with the same id is killed without ever being shown.
		if (previousTop != null && previousTop != page && previousTop.getPageUniqueID().equals(page.getPageUniqueID())) {
			page.kill();
			return;
		}
		// A page already anywhere in the stack is not moved or added again.
		if (pages.contains(page)) {
			return;
		}

		View view = page.getView();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A page that is not full screen stops above the bottom tabs, by the tab container's
		// height in pixels.
		layoutParams.bottomMargin = page.isFullScreen() ? 0 : getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
		// A view can have only one parent, and addView throws if it is still attached elsewhere.
		if (view.getParent() != null) {
			((android.view.ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, layoutParams);
		page.applySoftInputMode();

		if (page instanceof TabRootPage) {
			// a new root replaces the whole stack at once
			List<BasePage> oldPages = new ArrayList<>(pages);
			pages.clear();
			pages.add(page);
			for (BasePage oldPage : oldPages) {
				// The old views are removed only after the new root's view is added, and each old
				// page is killed.
				removePageView(oldPage);
			}
			// A new root has no page to hide, so whenShown runs at once.
			onPageShown(page, ANIMATION_NONE_CODE, null);
		} else {
			pages.add(page);
			// previousTop stays visible during the in-animation, and onPageShown hides it at the
			// end if the new page is opaque.
			onPageShown(page, page.getInAnimation(), previousTop);
		}
		notifyStackChanged();
	}

	/**
	 * Same as {@link #pushPage(BasePage)}: opening a page from another page.
	 */
	public void openPage(@NonNull BasePage page) {
		pushPage(page);
	}

	/**
	 * Selects the tab of the given root page: back to it when it is in the stack, else pushed.
	 */
	public void showTabRootPage(@NonNull TabRootPage tabRootPage) {
		// indexOf compares with the page's equals. A root that is not found is pushed, which
		// replaces the whole stack.
		int index = pages.indexOf(tabRootPage);
		if (index == -1) {
			pushPage(tabRootPage);
			return;
		}
		// Closes pages from the top without animation until the root is on top. Each close
		// notifies the listener, and one more notification follows.
		while (pages.size() > index + 1) {
			closePageNow(getTopPage(), false);
		}
		notifyStackChanged();
	}

	/**
	 * Closes the page and, unless it keeps them, the pages opened above it.
	 */
	public void closePage(@NonNull BasePage page) {
		closePageNow(page, true);
	}

	public void closePageWithoutAnimation(@NonNull BasePage page) {
		closePageNow(page, false);
	}

	/**
	 * Closes the top page.
	 */
	public void popPage() {
		BasePage topPage = getTopPage();
		if (topPage != null) {
			closePage(topPage);
		}
	}

	/**
	 * Closes every page above the root page.
	 */
	public void popToRoot() {
		while (pages.size() > 1) {
			// Only the last close, the one that uncovers the root, is animated; the pages above it
			// vanish at once.
			closePageNow(getTopPage(), pages.size() == 2);
		}
	}

	private void closePageNow(@Nullable BasePage page, boolean animate) {
		// A null page or one not in the stack is ignored, so a second close of the same page does
		// nothing.
		int index = page == null ? -1 : pages.indexOf(page);
		if (index == -1) {
			return;
		}
		BasePage previousTop = getTopPage();
		// Walks down from the top, so removing by index does not shift the entries still to visit.
		// If the closed page itself returns false, every page above it stays.
		if (page.isApplyClosingToSubPages()) {
			for (int i = pages.size() - 1; i > index; i--) {
				// a page above that keeps itself open (LoginPage, which waits for the configuration) stays
				if (pages.get(i).isApplyClosingToSubPages()) {
					removePageView(pages.remove(i));
				}
			}
		}
		pages.remove(index);

		// Only a page that was on top animates out. A page closed from lower in the stack, or any
		// page when animate is false, is removed at once.
		if (animate && page == previousTop) {
			animateOut(page);
		} else {
			removePageView(page);
		}

		BasePage newTop = getTopPage();
		// Runs only when the top really changed; closing a lower page leaves the top as it was.
		if (newTop != null && newTop != previousTop) {
			// Shows again the views that onPageShown hid when they were covered, down to the first
			// opaque page.
			for (BasePage visiblePage : getTopVisiblePages()) {
				visiblePage.getView().setVisibility(View.VISIBLE);
			}
			BasePage.setVisibleToAccessibility(newTop, true);
			newTop.applySoftInputMode();
			newTop.viewDisplayed(false);
		}
		notifyStackChanged();
	}

	/**
	 * @return true while a closed page is still going away
	 */
	public boolean isWaitingSwipeAway() {
		return pendingRemovals > 0;
	}

	/**
	 * The device back button: the top page may intercept it, else it is closed when it has a back
	 * or close button and is not the root page.
	 *
	 * @return whether the back press was consumed
	 */
	public boolean handleBack() {
		BasePage topPage = getTopPage();
		if (topPage == null) {
			return false;
		}
		// The page's own handling comes first, even on the root page.
		if (topPage.interceptBackButtonAction()) {
			return true;
		}
		// The root is never closed by back; false leaves the press to the caller.
		if (pages.size() > 1 && topPage.canBeClosedWithBackButton()) {
			closePage(topPage);
			return true;
		}
		return false;
	}

	/**
	 * Refreshes the content of the pages shown.
	 */
	public void refreshDisplayedPage() {
		for (BasePage page : getTopVisiblePages()) {
			page.refreshUI();
		}
	}

	/**
	 * Kills every page and empties the container.
	 */
	public void destroy() {
		// The list is emptied before any page is killed, so getTopPage returns null inside the
		// page callbacks.
		List<BasePage> oldPages = new ArrayList<>(pages);
		pages.clear();
		for (BasePage page : oldPages) {
			removePageView(page);
		}
		// Also removes the views of pages still animating out, which are no longer in the list.
		removeAllViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		runOrientationChange();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		runOrientationChange();
	}

	private void runOrientationChange() {
		final Runnable runnable = onOrientationChangeRunnable;
		if (runnable != null) {
			// not during the layout pass that reported the change
			post(runnable);
		}
	}

	/**
	 * Matches none of the BasePage animation constants, so onPageShown falls to its default case
	 * and shows the page without animation.
	 */
	private static final int ANIMATION_NONE_CODE = -1;

	private void onPageShown(@NonNull final BasePage page, int animation, @Nullable final BasePage previousTop) {
		final View view = page.getView();
		// Runs when the in-animation ends, or at once when there is none. By then the page may
		// have been closed or killed, hence the checks.
		final Runnable whenShown = new Runnable() {
			@Override
			public void run() {
				if (page.isKilled() || !pages.contains(page)) {
					return;
				}
				// The covered page is hidden only if the new page is opaque and still on top. A
				// page pushed during the animation, or a transparent new page, leaves it shown.
				if (!page.isTransparent() && previousTop != null && pages.contains(previousTop) && getTopPage() == page) {
					previousTop.getView().setVisibility(View.INVISIBLE);
				}
				page.viewAdded();
				page.viewDisplayed(false);
			}
		};

		if (previousTop != null) {
			// Accessibility moves to the new page at once, although the old view stays visible
			// until the animation ends.
			BasePage.setVisibleToAccessibility(previousTop, false);
		}
		BasePage.setVisibleToAccessibility(page, true);

		int width = getWidth();
		int height = getHeight();
		ViewPropertyAnimator animator = null;
		switch (animation) {
			case BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
			case BasePage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT: {
				// Example: SLIDE_LEFT with a width of 1080 starts the new page at x=1080 and
				// slides the old one to -1080; SLIDE_RIGHT mirrors both.
				int direction = animation == BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT ? 1 : -1;
				view.setTranslationX(direction * width);
				animator = view.animate().translationX(0);
				if (previousTop != null) {
					final View previousView = previousTop.getView();
					// Only the new page's animator is stored in animator, so the old page's slide
					// sets its own duration.
					previousView.animate().translationX(-direction * width).setDuration(BasePage.PAGE_ANIMATION_DURATION).withEndAction(new Runnable() {
						@Override
						public void run() {
							// Puts the old view back in place so it is not offset when it is
							// uncovered later.
							previousView.setTranslationX(0);
						}
					});
				}
			} break;
			case BasePage.ANIMATION_TOP_PAGE_SLIDES_UP:
				view.setTranslationY(height);
				animator = view.animate().translationY(0);
				break;
			case BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
				view.setTranslationY(-height);
				animator = view.animate().translationY(0);
				break;
			case BasePage.ANIMATION_TOP_PAGE_FADE:
				view.setAlpha(0f);
				animator = view.animate().alpha(1f);
				break;
			default:
				break;
		}
		// With no animation, whenShown runs synchronously inside pushPage.
		if (animator == null) {
			whenShown.run();
		} else {
			animator.setDuration(BasePage.PAGE_ANIMATION_DURATION).withEndAction(whenShown);
		}
	}

	private void animateOut(@NonNull final BasePage page) {
		final View view = page.getView();
		ViewPropertyAnimator animator;
		// Example: with a width of 1080, SLIDE_RIGHT moves the page to x=1080 before it is
		// removed. An unknown value removes it at once and leaves pendingRemovals unchanged.
		switch (page.getOutAnimation()) {
			case BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
				animator = view.animate().translationX(-getWidth());
				break;
			case BasePage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
				animator = view.animate().translationX(getWidth());
				break;
			case BasePage.ANIMATION_TOP_PAGE_SLIDES_UP:
				animator = view.animate().translationY(-getHeight());
				break;
			case BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
				animator = view.animate().translationY(getHeight());
				break;
			case BasePage.ANIMATION_TOP_PAGE_FADE:
				animator = view.animate().alpha(0f);
				break;
			default:
				removePageView(page);
				return;
		}
		pendingRemovals++;
		animator.setDuration(BasePage.PAGE_ANIMATION_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Lowered before removal, so this page no longer counts while its callbacks run.
				pendingRemovals--;
				removePageView(page);
			}
		});
	}

	private void removePageView(@NonNull BasePage page) {
		View view = page.getView();
		// Stops any running animation on the view; actions added with withEndAction do not run
		// after a cancel.
		view.animate().cancel();
		removeView(view);
		page.viewRemoved();
		page.viewAnimationRemovalOver();
		page.kill();
	}

	private void notifyStackChanged() {
		PageChangeListener listener = pageChangeListener;
		if (listener == null) {
			return;
		}
		listener.onPageStackChanged();
		BasePage topPage = getTopPage();
		if (topPage != null) {
			listener.onPageChanged(topPage);
		}
		BasePage rootPage = pages.isEmpty() ? null : pages.get(0);
		// A TabRootPage at index 0 reports its runtime class; any other first page, or an empty
		// stack, reports null.
		listener.onTabChanged(rootPage instanceof TabRootPage ? ((TabRootPage) rootPage).getClass() : null);
	}
}
