/*
 * Loads one calendar and its events, then swaps itself for a list page of those events.
 * initComponents first shows the wait view and asks the schedule's calendar manager for the
 * calendar. A null calendar ends in the no-longer-available message; otherwise the calendar is
 * kept in userCalendar, its events are fetched and sorted, and the list is built on the UI thread.
 * The list page keeps this provider as its data source and forwards notification reporting back to
 * it.
 */
package com.jalladex.view.calendar.subpage;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.NotificationHandler;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens one school calendar (academic, orientation, a calendar group, ...): it loads the calendar
 * and its events, then hands over to the calendar's event list (month headers, the next event in
 * view, subscribe and settings), for which it stays the data provider. Opened from a notification
 * it marks that notification as viewed.
 */
public class CalendarDataProvider extends SubPage {

	private final int calendarId;
	@Nullable
	private final Integer notificationId;
	@Nullable
	private UserCalendar userCalendar;

	public CalendarDataProvider(@NonNull MainView mainView, int calendarId) {
		this(mainView, calendarId, null);
	}

	/**
	 * A null notificationId means the page was not opened from a notification, so nothing is
	 * reported as viewed.
	 */
	public CalendarDataProvider(@NonNull MainView mainView, int calendarId, @Nullable Integer notificationId) {
		super(mainView);
		this.calendarId = calendarId;
		this.notificationId = notificationId;
	}

	public int getCalendarId() {
		return calendarId;
	}

	/**
	 * The calendar as the schedule holds it now (it follows subscription and colour changes), else
	 * as it was loaded.
	 */
	@Nullable
	public UserCalendar getUserCalendar() {
		UserCalendar current = controller.getScheduleManager().getUserCalendar(calendarId);
		return current != null ? current : userCalendar;
	}

	/**
	 * Colour and unsubscribe settings only make sense for a calendar the user is subscribed to.
	 */
	public boolean isSettingsAvailable() {
		// Reads the copy kept by initComponents, not the schedule's current one, so this stays
		// false until the calendar has loaded.
		return userCalendar != null && userCalendar.is_subscribed;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CALENDAR_EVENTS;
	}

	@Override
	public String getPageUniqueID() {
		// Appending the id gives each calendar's page its own ID; for calendar 12 the base ID is
		// followed by "12".
		return super.getPageUniqueID() + calendarId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_loading_message;
	}

	@Override
	protected void getViewedNotification(List<Pair<NotificationHandler.ViewedNotification, Integer>> result) {
		// Reports the id under NEW_SOCIAL_GROUP_THREAD only when one was passed in.
		if (notificationId != null) {
			result.add(new Pair<>(NotificationHandler.ViewedNotification.NEW_SOCIAL_GROUP_THREAD, notificationId));
		}
	}

	@Override
	protected void initComponents(View v) {
		final TextView messageView = v.findViewById(R.id.subpage_loading_message_textview);
		// The message stays hidden while loading and shows only if the calendar turns out to be
		// unavailable.
		messageView.setVisibility(View.GONE);
		setWaitViewVisible(true);
		controller.getScheduleManager().getUserCalendarManager().requestUserCalendar(calendarId, new ResultCallback<UserCalendar>() {
			@Override
			public void result(@Nullable final UserCalendar calendar) {
				if (calendar == null) {
					// The result may arrive off the UI thread, so view changes are posted to the
					// activity's UI thread.
					controller.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setWaitViewVisible(false);
							messageView.setText(R.string.error_message_content_no_longer_available);
							messageView.setVisibility(View.VISIBLE);
						}
					});
					return;
				}
				// Stored before the events request, so isSettingsAvailable and getUserCalendar can
				// see it while the events load.
				userCalendar = calendar;
				controller.getRequestController().getCalendarEvents(calendarId, new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
					@Override
					public void requestResult(@Nullable ResourcesListResource<UserEvent> result) {
						// A failed or empty response becomes an empty list. The copy is sorted, so
						// the response's own list keeps its order.
						final List<UserEvent> events = result == null ? new ArrayList<UserEvent>() : new ArrayList<>(result.resourcesList);
						Collections.sort(events, UserEvent.DEFAULT_COMPARATOR);
						controller.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setWaitViewVisible(false);
								// If this page was killed while loading, nothing is shown in its
								// place.
								if (!isKilled()) {
									// The loading page closes first, so the events page takes its
									// place.
									closeSubPageWithoutAnimation();
									mainView.showPage(createEventsPage(calendar, events));
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Events with a month header (a String entry) before each new month.
	 */
	@NonNull
	private CalendarEventsListPage<Object> createEventsPage(@NonNull UserCalendar calendar, @NonNull List<UserEvent> events) {
		List<Object> items = new ArrayList<>();
		String previousMonth = null;
		// Sorted events keep each month together. For events A and B in one month and C in the
		// next, items become [monthA, A, B, monthC, C].
		for (UserEvent event : events) {
			// The month label uses month and year only, so events in the same month and year share
			// one label.
			String month = DateUtils.formatDateTime(controller.getActivity(), event.getStartTimeEpochMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
			if (!month.equals(previousMonth)) {
				items.add(month);
				previousMonth = month;
			}
			items.add(event);
		}
		CalendarEventsListPage<Object> page = new CalendarEventsListPage<Object>(mainView, this, items) {
			@Override
			protected View createItemView(@NonNull Object item, @Nullable View view) {
				// A recycled view is reused only if it has the two-line layout. Anything else is
				// replaced by a freshly inflated simple_list_item_2 with no parent.
				View row = view instanceof ViewGroup && view.findViewById(android.R.id.text2) != null ? view
						: DialogUtils.getLayoutInflater(controller.getActivity()).inflate(android.R.layout.simple_list_item_2, null);
				TextView line1 = row.findViewById(android.R.id.text1);
				TextView line2 = row.findViewById(android.R.id.text2);
				if (item instanceof UserEvent) {
					UserEvent event = (UserEvent) item;
					line1.setText(event.title);
					line2.setText(RETimeFormatter.dateTimeToString(controller.getActivity(), event.getStartTimeEpochMillis(), event.is_all_day));
					line2.setVisibility(View.VISIBLE);
				} else {
					line1.setText(item.toString());
					line2.setVisibility(View.GONE);
				}
				return row;
			}

			@Override
			protected long getEventTimestamp(@NonNull Object item) {
				// The cast requires an event entry, since month headers carry no time.
				return ((UserEvent) item).getStartTimeEpochMillis();
			}

			@NonNull
			@Override
			public AnalyticsContext getAnalyticsCurrentContext() {
				return AnalyticsContext.CALENDAR_EVENTS;
			}

			@Override
			protected void getViewedNotification(List<Pair<NotificationHandler.ViewedNotification, Integer>> result) {
				// this page may have handed over before it showed
				CalendarDataProvider.this.getViewedNotification(result);
			}
		};
		page.setTitleString(calendar.name);
		return page;
	}
}
