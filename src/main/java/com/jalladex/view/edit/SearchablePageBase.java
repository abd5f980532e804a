/*
 * Adds a collapsible search bar to a page on top of the shared search behaviour from
 * SearchInfoView, giving the base class the ids of the edit text, progress bar and clear button.
 * The constructor registers with the host page as its title search and wires the header search
 * button to openSearch and the bar's close button to closeSearch. Those two methods are mirror
 * images: they change the accessibility of the header and search button, the bar's visibility and
 * the keyboard, then refresh traversal and call the shown or hidden hook. The visibility of the
 * search container is the only record of whether search is open.
 */
package com.jalladex.view.edit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.theme.ThemeColors;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.search.SearchInfoView;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.view.page.BasePage;

public abstract class SearchablePageBase<T> extends SearchInfoView<T> {
	
	@NonNull
	private final BasePage pageHost;
	
	private final REAListView resultListView;
	private final View searchContainer;
	private final View searchButton;
	@Nullable
	private final View headerContainer;
	
	public SearchablePageBase(Activity activity, @NonNull BasePage pageHost, View pageView) {
		this(activity, pageHost, pageView, 0);
	}
	
	/**
	 * The other constructor passes 0 for the bottom padding.
	 */
	public SearchablePageBase(Activity activity, @NonNull BasePage pageHost, @NonNull View pageContentView, int paddingBottomdp) {
		super(activity, pageContentView, paddingBottomdp,
				R.id.component_search_bar_search_edittext,
				R.id.component_search_bar_progressbar,
				R.id.component_search_bar_clear_search_button);
		
		this.pageHost = pageHost;
		
		headerContainer = pageContentView.findViewById(R.id.component_header_container);
		// Registers this view with the host before the search views are looked up.
		pageHost.setTitleSearchInfo(this);
		
		pageContentView.findViewById(R.id.component_search_header_container).setBackgroundColor(ThemeColors.getPrimaryColor(activity));
		searchContainer = pageContentView.findViewById(R.id.component_search_container);
		
		resultListView = (REAListView) pageContentView.findViewById(R.id.component_search_bar_result_listview);
		
		searchButton = pageContentView.findViewById(R.id.header_search_button);
		View closeSearchButton = pageContentView.findViewById(R.id.component_search_bar_close_search_button);
		
		// Links the result list to the search field held by the base class.
		resultListView.setSearchField(searchEditText);
		
		//Search button on header
		searchButton.setOnClickListener(new ClickAction(AnalyticsAction.OPEN_SEARCH_CLICK) {
			
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				openSearch();
				callback.complete();
			}
		});
		
		//Close search button on search bar
		closeSearchButton.setOnClickListener(new ClickAction(AnalyticsAction.SEARCH_TEXT_BOX_CLOSE) {
			
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				closeSearch();
				callback.complete();
			}
		});
		
	}
	
	/**
	 * Sets the right margin of the search button's parent, converting dp to pixels; if the button,
	 * parent or layout params are missing, or the params carry no margins, it returns without
	 * changing anything.
	 */
	public void setSearchButtonMargin(int dpMargin) {
		if (searchButton == null) { return; }
		View view = (View) searchButton.getParent();
		if (view == null) { return; }
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) { return; }
		if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) { return; }
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
		marginLayoutParams.rightMargin = (int) DialogUtils.dpToPixels(view.getContext(), dpMargin);
		view.setLayoutParams(marginLayoutParams);
	}
	
	@Nullable
	@Override
	protected Integer getAccTravFirstViewId() {
		// Accessibility traversal in the open search starts at the first body view chosen by the
		// host page.
		if (pageHost == null) { return null; }
		return pageHost.getAccTravFirstBodyViewId();
	}
	
	public void setSearchButtonVisible(boolean visible) {
		if (searchButton == null) { return; }
		searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Nullable
	@Override
	protected Integer getCloseButtonId() {
		return R.id.component_search_bar_close_search_button;
	}
	
	public void closeSearch() {
		// Returns the header and search button to normal accessibility so screen readers reach
		// them again once the bar is gone.
		AccessibilityUtils.setImportantForAccessibility(headerContainer, AccessibilityUtils.AccessibilityMode.AUTO);
		AccessibilityUtils.setImportantForAccessibility(searchButton, AccessibilityUtils.AccessibilityMode.AUTO);
		// The query and results are reset before the bar is hidden, so reopening starts from an
		// empty search.
		resetSearch();
		DialogUtils.setViewVisibility(searchContainer, View.GONE);
		DialogUtils.hideKeyboard(searchContainer.getContext(), (View) searchEditText);
		refreshAccessibilityTraversal();
		onSearchHidden();
	}
	
	public REAListView getResultListView() {
		return resultListView;
	}
	
	/**
	 * @return false if the search was already closed
	 */
	public boolean closeSearchIfOpen() {
		if (searchContainer.getVisibility() == View.VISIBLE) {
			closeSearch();
			return true;
		}
		return false;
	}
	
	protected void openSearch() {
		// Hides the header and its search button from accessibility while the bar covers them, so
		// traversal stays inside the search.
		AccessibilityUtils.setImportantForAccessibility(headerContainer, AccessibilityUtils.AccessibilityMode.NO_HIDE_DESCENDANTS);
		AccessibilityUtils.setImportantForAccessibility(searchButton, AccessibilityUtils.AccessibilityMode.NO_HIDE_DESCENDANTS);
		DialogUtils.setViewVisibility(searchContainer, View.VISIBLE);
		DialogUtils.showKeyboard(searchContainer.getContext(), searchEditText);
		refreshAccessibilityTraversal();
		onSearchShown();
	}
	
}
