/*
 * Lists campus events in a paged pull-to-refresh list. With no filter id it shows the campus-wide
 * events that match the search box text. With a filter id it shows only that store's events and
 * hides the search button. A search reloads the adapter, whose loadPage reads the current search
 * text and picks the request to send. Selecting a row opens EventDetailsPage for that event's id.
 */
package com.jalladex.view.campusevents;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.SearchablePageBase;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import app.ui.utils.ImageSources;

import java.util.List;

/**
 * Page which will search and list all the available events on campus.
 * With the filter option @filterId you can specify the store to filter by the id of its store and list the events of a single store,
 * passing null filterId will make the page search for all campus events
 */
public class EventsListPage extends SubPage {
	
	/**
	 * Null means a campus-wide search; otherwise it is the store id whose events are listed and
	 * the search text is ignored.
	 */
	@Nullable
	private final Integer filterId;
	private RecyclerAdapter<Event> eventsView;
	
	/**
	 * Creates the unfiltered, searchable variant.
	 */
	public EventsListPage(MainView mainView) {
		this(mainView, null);
	}
	
	/**
	 * searchId is stored as the store filter.
	 */
	public EventsListPage(final MainView mainView, @Nullable  final Integer searchId){
		super(mainView);
		this.filterId = searchId;
	}

	@Nullable
	@Override
	public Integer getAccTravFirstBodyViewId() {		
		return R.id.pull_to_refresh_internal_view;
	}
	
	
	// ***************************************************
	// LAYOUT
	// ***************************************************
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_EVENT_LIST;
	}
	
	@Override
	protected int getSoftInputMode() {
		// ADJUST_PAN makes the window pan when the keyboard opens instead of resizing the list.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.events;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_events;
	}
	
	@Override
	public void initComponents(final View contentView) {
		REPullRecyclerView pullListView = (REPullRecyclerView)contentView.findViewById(R.id.page_events_pulltorefreshlistview);
		
		// The search itself is the adapter reload, because loadPage reads the search text. The
		// reload reports null results once it finishes, and showResults is left empty because the
		// list shows the results.
		final SearchablePageBase<String> searchablePage = new SearchablePageBase<String>(controller.getMainActivity(), this, contentView) {
			@Override
			protected void search(String filter, ResultCallback<List<String>> callback) {
				EventsListPage.this.eventsView.reload(new Runnable() {
					@Override
					public void run() {
						callback.result(null);
					}
				});
			}
			
			@Override
			protected void showResults(List<String> selection) {
			}
		};
		
		// hide the search button for the filtered view
		if(this.filterId != null){
			setSearchButtonVisible(false);
		}
		
		// Rows are keyed by event id and filled page by page through loadPage.
		this.eventsView = new RecyclerAdapter<Event>(mainView.getAppController().getMainActivity(), pullListView) {
			@Override
			protected int getObjectId(@NonNull Event item) {
				return item.id;
			}
			
			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull Event item) {
				// getStart is in epoch seconds and the formatter gets milliseconds, e.g. 60
				// becomes 60000.
				long startTime = item.getStart() * 1000L;
				return new UIBImageRowItem.Params(controller.getMainActivity())
						.setImage(new ImageSources.ImageSource(item.getThumbImageUrl()))
						.setTitle(item.getTitle())
						.setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startTime), item.is_all_day));
			}
			
			@Override
			protected void loadPage(int offset, int limit, @NonNull final ListResultCallback<Event> callback) {
				if(EventsListPage.this.filterId == null){
					// Read on every page load, so pages fetched after a new search use the new
					// text.
					String keywords = searchablePage.getSearchText();
					controller.getRequestController().searchCampusEvents(offset, limit, keywords, new GetRequestCallBack<ResourcesListResource<Event>>() {
						@Override
						protected void requestResult(ResourcesListResource<Event> resource) {
							// The whole resource goes to onResult, so paging is driven by the
							// server's response.
							callback.onResult(resource);
						}
					});
					return;
				}
				// by calling this we ignore any search object, and list event from the given store
				controller.getRequestController().getStoreCampusEvents(EventsListPage.this.filterId, offset, limit, new GetRequestCallBack<ResourcesListResource<Event >>() {
					@Override
					protected void requestResult(ResourcesListResource<Event> resource) {
						callback.onResult(resource);
					}
		
				});
			}
			
			@Override
			protected View createEmptyView() {
				// The same no-search-results view is shown for the store-filtered list.
				return ItemListAdapter2.createEmptyView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
		};
		pullListView.setAdapter(eventsView);
		
		eventsView.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
			@Override
			public void onItemSelected(@Nullable final AbstractUIBParams selectedValue, @NonNull final ClickCallback callback) {
				Event event = AbstractUIBParams.getAssociatedObject(selectedValue);
				
				if (event == null) {
					return;
				}
				
				openPage(new EventDetailsPage(mainView, event.id));
				callback.completeWithItemId(event.id);				
			}
		});
		
		// Attaches the search helper's scroll listener to the inner recycler view.
		pullListView.getRecyclerView().addOnScrollListener(searchablePage.getScrollListener());
		refreshUI();
	}
	@Override
	public void refreshUI() {
		eventsView.reload();
	}
}
