/*
 * Abstract base for pages that list the user's own events. Subclasses supply the request through
 * loadEvents, plus the empty-state icon and text. Everything is fetched as one page and copied
 * into the list. The empty state offers a button that opens EventsListPage. Selecting an item
 * routes it by its concrete type, either to EventDetailsPage or to UserEventEditSubPage.
 */
package com.jalladex.view.campusevents;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.EventInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UnifiedEvent;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.jalladex.view.uicomponents.CommunityMemberList;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import app.ui.utils.ImageSources;

import java.util.ArrayList;
import java.util.List;

/**
 * Page which will display the given list of events
 */
public abstract class MyEventsPage extends SubPage {
	
	/**
	 * Package-private, so only subclasses in this package can extend it.
	 */
	MyEventsPage(@NonNull final MainView mainView){
		super(mainView);
	}
	
	/**
	 * Created in initComponents; refreshUI reloads it, so it needs initComponents to have run.
	 */
	private CommunityMemberList<EventInterface> eventList;
	
	
	/**
	 * Call the get request to get the events to display
	 * @param callback where to return the result
	 */
	protected abstract void loadEvents(GetRequestCallBack<ResourcesListResource<? extends EventInterface>> callback);
	
	/**
	 * @return the empty icon id to display in case there are no events to display
	 */
	protected abstract int getEmptyIconId();
	
	/**
	 * @return the empty text to display in case there are no events to display
	 */
	@NonNull
	protected abstract String getEmptyText();
	
	/**
	 * A UnifiedEvent is unwrapped to its eventObj before the type checks. An Event opens its
	 * details by id. Any type other than Event or UserEvent opens nothing.
	 */
	private void openEvent(@NonNull EventInterface event){
		SubPage page = null;
		
		if(event instanceof UnifiedEvent){
			event = ((UnifiedEvent)event).eventObj;
		}
		
		if(event instanceof Event){
			page = new EventDetailsPage(mainView, event.getId());
		} else if(event instanceof UserEvent){
			UserEvent userEvent = (UserEvent)event;
			// type 3: the user event refers to a campus event
			if(userEvent.type == 3){
				// extra_id is used as the campus event id here, not the user event's own id.
				openPage(new EventDetailsPage(mainView, userEvent.extra_id));
				return;
			} else {
				// Any other type opens the edit page with the user event's own id and type.
				page = new UserEventEditSubPage(mainView, event.getId(), userEvent.type);
			}
		} else {
			return;
		}
		
		openPage(page);
	}
	
	@NonNull
	private ClickAction createBrowseButton(){
		// Opens the unfiltered EventsListPage from the empty state.
		return new ClickAction(AnalyticsAction.BROWSE_EVENTS) {
			@Override
			public void onClickImpl(final View view, @NonNull final ClickCallback clb) {
				MyEventsPage.this.openPage(new EventsListPage(MyEventsPage.this.mainView));
				clb.complete();
			}
		};
	}
	
	@NonNull
	private String getBrowseLabel(){
		return controller.getMainActivity().getString(R.string.browse_events);
	}
	

	// ***************************************************
	// LAYOUT
	// ***************************************************
	
	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_my_events;
	}

	@Override
	protected void initComponents(final View contentView) {
		REPullRecyclerView pullListView = (REPullRecyclerView)contentView.findViewById(R.id.subpage_my_events_pulllistview);
		this.eventList = new CommunityMemberList<EventInterface>(controller.getMainActivity(), pullListView) {
			@Override
			protected int getObjectId(@NonNull final EventInterface item) {
				return item.getId();
			}
			
			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull final EventInterface item) {
				// getStart is in epoch seconds, so 60 becomes 60000 milliseconds for the
				// formatter.
				long startTime = item.getStart() * 1000L;
				return new UIBImageRowItem.Params(controller.getMainActivity())
						.setImage(new ImageSources.ImageSource(item.getThumbImageUrl()))
						.setTitle(item.getTitle())
						.setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startTime), item.isAllDay()));
			}

			@Override
			protected void loadPage(final int offset, final int limit, @NonNull final ListResultCallback<EventInterface> resultCallback) {
				loadEvents(new GetRequestCallBack<ResourcesListResource<? extends EventInterface>>() {					
					@Override
					protected void requestResult(@Nullable final ResourcesListResource<? extends EventInterface> resource, final int arg1, final String arg2) {
						// A null resource passes a null list to onItemsLoaded. Otherwise the items
						// are copied into a List<EventInterface>, because resourcesList is typed
						// with a wildcard.
						List<EventInterface> list = null;
						if(resource != null){
							list = new ArrayList<EventInterface>();
							list.addAll(resource.resourcesList);
						}
						resultCallback.onItemsLoaded(list);
					}
				});
			}

			@Override
			protected View createEmptyView() {
				// The empty view uses the subclass's icon and text, plus the browse label and
				// button.
				return ItemListAdapter2.createEmptyView(controller.getMainActivity(), MyEventsPage.this.getEmptyIconId(), MyEventsPage.this.getEmptyText(), getBrowseLabel(), createBrowseButton());
			}
			
			@Override
			protected int getPageSize() {
				// Integer.MAX_VALUE makes the first page the only page.
				return Integer.MAX_VALUE;
			}
			
			@Override
			protected View createErrorView() {
				// The error view shows the refresh string as its message.
				return createMessageView(controller.getMainActivity(), controller.getMainActivity().getString(R.string.refresh));
			}
		};
		pullListView.setAdapter(this.eventList);
		
		this.eventList.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {		
			@Override
			public void onItemSelected(@Nullable final AbstractUIBParams selectedValue, @NonNull final ClickCallback callback) {
				// Items with no associated object are ignored, and the click callback is not
				// completed for them.
				EventInterface event = AbstractUIBParams.getAssociatedObject(selectedValue);
				
				if (event == null) {
					return;
				}
				MyEventsPage.this.openEvent(event);
				callback.completeWithItemId(event.getId());	
			}
		});
		
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// Runs the base refresh first, then reloads the list.
		super.refreshUI();
		this.eventList.reload();
	}

}
