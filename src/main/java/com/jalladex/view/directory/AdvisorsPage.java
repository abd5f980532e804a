/*
 * Lists advisors grouped under their calendar's name and lets the user contact one by phone or
 * email. The adapter holds two kinds of row: String headers and Advisor rows. View type, id, row
 * building, clickability and click handling each tell the two apart with instanceof. Loading first
 * fetches the user's calendars through the events service. It then blocks on paged advisor
 * requests for each calendar and hands one flat list back to the adapter. Tapping an advisor that
 * has a phone or email opens the dialog built by showContactOptions.
 */
package com.jalladex.view.directory;

import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.DialogBuilder;
import app.ui.utils.DialogUtils.DialogItem;
import app.ui.controller.AppController;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ItemClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView.Items.TextItem;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.calendarsync.EventsService;
import com.jalladex.controller.service.sync.events.requests.calendars.UserCalendarsRequest;
import com.jalladex.studentlifemobileapi.resource.Advisor;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.ListItemFactory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AdvisorsPage extends SubPage {
	
	/**
	 * Holds both String header rows and Advisor rows. It is created in initComponents, and
	 * refreshUI dereferences it, so refreshUI must not run before initComponents.
	 */
	private ItemListAdapter2<Object> adapter;
	
	public AdvisorsPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_advisors;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.advisors;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ADVISORS;
	}
	
	@Override
	protected void initComponents(View view) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_advisors_listview);
		
		adapter = new ItemListAdapter2<Object>(controller.getActivity(), listContainer){
			
			@Override
			public int getItemViewType(int position) {
				Object item = getItem(position);
				// Type 0 is an advisor row and 1 is a calendar-name header. getViewTypeCount must
				// match the number of distinct values returned here, so the two methods change
				// together.
				return item instanceof Advisor ? 0 : 1;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			
			@Override
			protected int getItemUniqueId(Object item) {
				// Advisors are keyed by their server id and header strings by their hashCode. Any
				// other object falls back to 0.
				if (item instanceof Advisor) {
					return ((Advisor)item).id;
				}else if (item instanceof String) {
					return item.hashCode();
				} else {
					return 0;
				}
			}
			
			@Override
			protected View getItemView(int position, Object item, ViewGroup parent, View convertView) {
				// The item argument is replaced with getItem(position), so the row is always built
				// from the adapter's own item at that position.
				item = getItem(position);
				
				if (item instanceof Advisor) {
					
					Advisor advisor = (Advisor) item;
					
					// Phone and email, where present, become the description on separate lines.
					// With only a phone, the description is just the phone. With neither, the
					// description is null.
					List<String> p = new ArrayList<>();
					if (!StringUtils.isEmpty(advisor.phone)) {
						p.add(advisor.phone);
					}
					
					if (!StringUtils.isEmpty(advisor.email)) {
						p.add(advisor.email);
					}
					
					CharSequence info = p.isEmpty() ? null : StringUtils.join(p, "\n");
					
					ListItemData itemData = new ListItemData();
					itemData.setTitle(advisor.name);
					itemData.setDescription(info);
					
					return ListItemFactory.create(controller, convertView, parent, itemData);
				}else {
					
					// Any non-Advisor item is drawn as plain text from its toString, which for
					// headers is the calendar name.
					TextItem textItem = new TextItem(controller.getActivity());
					textItem.setText(item.toString());
					
					return ListItemView.createView(textItem, convertView, parent);
				}
			}
			
			@Override
			protected int getMaxItemCount() {
				// The page sets no cap of its own. Later loads add nothing (see loadPage), which
				// keeps the list finite.
				return Integer.MAX_VALUE; 
			}
			
			@Override
			protected void loadPage(final int loadStartIndex, final int loadCount, final Runnable onSuccess, final Runnable onFail) {
				EventsService eventsService = controller.getDataSyncState().getEventsService();
				
				UserCalendarsRequest r = new UserCalendarsRequest();
				r.setFlag(true);
				
				// The first load requests every calendar's advisors page by page until a short page
				// is returned; later loads add nothing. The loop waits for each request before
				// moving on, so headers and advisors follow calendar order.
				eventsService.request(r, new ResultCallback2<List<UserCalendar>>() {
					@Override
					public void result(@NonNull List<UserCalendar> calendars) {
						List<Object> result = new ArrayList<>();
						// Only a load starting at index 0 or 1 builds the list. Any later start
						// reports an empty result at once.
						if (loadStartIndex > 1) {
							onItemsLoaded(loadStartIndex, loadCount, onSuccess, onFail, result);
							return;
						}
						for (UserCalendar cal : calendars ) {
							
							final List<Advisor> advisors = new ArrayList<>();
							// before is the advisor count prior to each request, and the request
							// starts at before + 1 (1-based). For example, with loadCount 20,
							// requests start at 1, 21, 41 and so on until one returns fewer than
							// 20. With loadCount 0 or less, only one request is made.
							int before;
							do {
								before = advisors.size();
								
								GetRequestCallBack<ResourcesListResource<Advisor>> advisorsCallback = new GetRequestCallBack<ResourcesListResource<Advisor>>() {
									
									@Override
									protected void requestResult(@Nullable ResourcesListResource<Advisor> resource) {
										if (resource != null) {
											advisors.addAll(resource.resourcesList);
										}
									}
								};
								
								// A null resource adds nothing. That makes the size difference 0
								// and ends the loop for that calendar.
								controller.getRequestController().requestAdvisors(before + 1, loadCount, cal.id, advisorsCallback);
								
								// Blocks until advisorsCallback has run, so advisors.size() is
								// current when the loop condition reads it.
								advisorsCallback.waitForRequestCompletion();
							} while (loadCount > 0 && advisors.size() - before == loadCount);
							
							// A calendar with no advisors gets no header row at all.
							if (!advisors.isEmpty()) {
								result.add(cal.name);
								result.addAll(advisors);
							}
						}
						
						onItemsLoaded(loadStartIndex, loadCount, onSuccess, onFail, result);
					}
				});
					
			}
			
			@Override
			protected boolean isRowClickable(int position) {
				// Headers are never clickable. Advisors are clickable only if they have a phone or
				// an email, matching the options showContactOptions can offer.
				Object item = getItem(position);
				if (item instanceof Advisor) {
					Advisor advisor = (Advisor) item;
					return !StringUtils.isEmpty(advisor.phone) || !StringUtils.isEmpty(advisor.email);
				}
				
				return false;
			}
			
		};
		
		listContainer.setAdapter(adapter);
		listContainer.getListView().setOnItemClickListener(new ItemClickAction(AnalyticsAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickcallback) {
				// The item is read back from the list view by position. Anything that is not an
				// Advisor, such as a header, is ignored without completing the callback.
				Object item = listContainer.getListView().getItemAtPosition(position);
				
				if(!(item instanceof Advisor)) {
					return;
				}
				
				Advisor advisor = (Advisor) item;
				showContactOptions(controller, advisor);
				
				// Reports the chosen advisor's id to the click callback of this ROW_SELECTION
				// action once the dialog has been shown.
				clickcallback.completeWithItemId(advisor.id);
			}
		});
		
		// Triggers the first load through adapter.reload().
		refreshUI();
	}
	
	
	/**
	 * Builds a centered multi-choice dialog with one entry per non-empty contact channel. Each
	 * entry is tagged with its analytics action and, when chosen, runs the phone call or email
	 * compose through the controller. With neither phone nor email, the dialog is shown with only
	 * its title. The method is static and takes the controller as a parameter, so it needs no page
	 * instance.
	 */
	public static void showContactOptions(final AppController appController, @NonNull final Advisor advisor) {
		
		DialogBuilder builder = new DialogBuilder(appController.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		

		builder.setTitle(R.string.contact_by);
		
		if(!StringUtils.isEmpty(advisor.phone)) {
			DialogItem item = builder.addItem(AnalyticsAction.ADVISOR_CONTACT_PHONE);
			item.setLabel(R.string.advisor_phone_contact_choice_label);
			item.setAction(new Runnable() {
				@Override
				public void run() {
					appController.callPhone(advisor.phone);
				}
			});
		}
		
		if(!StringUtils.isEmpty(advisor.email)) {
			DialogItem item = builder.addItem(AnalyticsAction.ADVISOR_CONTACT_EMAIL);
			item.setLabel(R.string.advisor_email_contact_choice_label);
			item.setAction(new Runnable() {
				@Override
				public void run() {
					appController.composeEmailTo(advisor.email);
				}
			});
		}

		DialogUtils.show(builder);
	}
	
	@Override
	public void refreshUI() {
		// Delegates to the adapter's reload, which relies on initComponents having set adapter.
		adapter.reload();
	}
	
}
