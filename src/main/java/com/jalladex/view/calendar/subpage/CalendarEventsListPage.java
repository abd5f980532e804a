/*
 * Shows one calendar's entries in a list and lets the user subscribe to that calendar. The shared
 * list holds String entries alongside items of type T. The adapter hands each row to the
 * subclass's createItemView, and the timestamps from getEventTimestamp pick the row to scroll to.
 * Every refresh, whether from setup or from a schedule change, asks the user calendar manager for
 * the current calendar. Once the answer arrives, the settings and subscribe controls are updated
 * on the UI thread, and then the list scrolls to the first upcoming event.
 */
package com.jalladex.view.calendar.subpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.schedule.sync.CalendarSyncService;
import com.jalladex.controller.service.schedule.sync.requests.calendar.UserCalendarUpdateRequest;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class CalendarEventsListPage<T> extends SubPage {
	
	private final CalendarDataProvider dataProvider;
	
	private ListView listView;
	
	private View subscribeButtonContainer;
	
	/**
	 * Rows are Object so that String entries can sit between event items. The constructor copies
	 * the given elements into this list, so the caller's list is never the one the adapter reads.
	 */
	private final List<Object> items = new ArrayList<Object>();
	
	CalendarEventsListPage(@NonNull MainView mainView, CalendarDataProvider dataProvider, List<T> items) {
		super(mainView);
		this.dataProvider = dataProvider;
		this.items.addAll(items);
	}
	
	protected abstract View createItemView(@NonNull T item, @Nullable View view);
	
	private ItemListAdapter<Object> createAdapter() {
		// Every row, whatever its type, is cast to T and passed to the subclass together with the
		// recycled view.
		return new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1, items) {
			@Override
			@NonNull
			public View getItemView(int position, View view, ViewGroup paramViewGroup) {
				Object item = getItem(position);
				return createItemView((T) item, view);
			}
		};
	}
	
	/**
	 * Set on the first scroll so that later refreshes keep the user's scroll position.
	 */
	private boolean selectionScrolled = false;
	
	protected abstract long getEventTimestamp(@NonNull T item);
	
	private void scrollToCurrentEvent() {
		if (listView == null) {
			return;
		}
		if (selectionScrolled) {
			return;
		}
		// The flag is set before the search, so the automatic scroll runs at most once for each
		// page instance.
		selectionScrolled = true;
		// scroll to the first upcoming event, or to the last item if there is none
		int wantedSelection = items.size() - 1;
		long now = System.currentTimeMillis();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			// String rows carry no timestamp, so they are never chosen as the scroll target.
			if (item instanceof String) {
				continue;
			}
			long timestamp = getEventTimestamp((T) item);
			// Example: for the rows [String, event that has passed, event still to come], index 1
			// is passed over and index 2 is selected.
			if (timestamp > now) {
				wantedSelection = i;
				break;
			}
		}
		
		final int selectedPosition = wantedSelection;
		
		// Posting the call delays setSelection until the current UI-thread work has finished,
		// instead of applying it immediately.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(selectedPosition);
			}
		});
	}
	
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback clickCallback) {
		UserCalendar calendar = dataProvider.getUserCalendar();
		if (calendar == null) {
			return;
		}
		openPage(new CalendarSettingsPage(mainView, calendar));
		clickCallback.complete();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_calendar_events_list;
	}
	
	@Override
	protected void initComponents(View mainView) {
		
		// This is only the first visibility; each refresh sets it again from the fetched calendar.
		setSettingsButtonVisible(dataProvider.isSettingsAvailable());
		
		listView = (ListView) mainView.findViewById(R.id.subpage_school_calendar_events_list_mainlistview);
		subscribeButtonContainer = mainView.findViewById(R.id.subpage_school_calendar_events_subscribe_button_container);
		View subscribeButton = mainView.findViewById(R.id.subpage_school_calendar_events_subscribe_button);
		
		subscribeButton.setOnClickListener(new ClickAction(AnalyticsAction.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
				CalendarSyncService calendarSyncService = controller.getScheduleManager().getCalendarSyncService();
				UserCalendarUpdateRequest selectCalendarRequest = new UserCalendarUpdateRequest(dataProvider.getCalendarId());
				selectCalendarRequest.setSubscribed(true);
				calendarSyncService.updateUserCalendar(selectCalendarRequest);
				clickCallback.complete();
			}
		});
		
		listView.setAdapter(createAdapter());
		
		// Each schedule change runs a full refresh, which fetches the calendar again.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onRefreshed) {
		
		UserCalendar calendar = dataProvider.getUserCalendar();
		if (calendar == null) {
			return;
		}
		
		// The answer comes through a callback, so the UI updates are posted to the main thread.
		controller.getScheduleManager().getUserCalendarManager().requestUserCalendar(calendar.id, new ResultCallback<UserCalendar>() {
			@Override
			public void result(@Nullable final UserCalendar userCalendar) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// show/hide settings button
						setSettingsButtonVisible(userCalendar != null);
						
						// The subscribe prompt is hidden only when a calendar came back and is
						// already subscribed; a null result shows it.
						subscribeButtonContainer.setVisibility((userCalendar != null) && userCalendar.is_subscribed ? View.GONE : View.VISIBLE);
						
						onRefreshed.run();
						// The scroll runs after onRefreshed so it searches the refreshed rows.
						scrollToCurrentEvent();
					}
				});
			}
		});
		
	}
}
