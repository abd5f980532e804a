/*
 * Pages through one type of school calendar, either all of them or only the subscribed ones,
 * depending on the mode given at construction. The base list page calls loadResources for each
 * page of rows and the getResource methods for each calendar, and a tap opens a
 * CalendarDataProvider page for that calendar's id.
 */
package com.jalladex.view.calendar.subpage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.view.View;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.search.BaseResourceListPage;

/**
 * The school's calendars of one type (5 academic, 6 orientation). List mode 1 lists every
 * calendar of the type; mode 2 only the ones the user is subscribed to. A tap opens the calendar.
 */
public class CalendarListPage extends BaseResourceListPage<UserCalendar> {

	/**
	 * Only MODE_SUBSCRIBED is ever tested below, so any mode value other than 2 lists every
	 * calendar.
	 */
	public static final int MODE_ALL = 1;
	public static final int MODE_SUBSCRIBED = 2;

	private final int calendarType;
	private final int listMode;

	public CalendarListPage(@NonNull MainView mainView, int calendarType, int listMode) {
		super(mainView);
		this.calendarType = calendarType;
		this.listMode = listMode;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CALENDAR_LIST;
	}

	@Override
	public String getPageUniqueID() {
		// Both type and mode are appended, so lists of a different type or mode get different ids;
		// type 5 in mode 2 adds "5_2" to the base id.
		return super.getPageUniqueID() + calendarType + "_" + listMode;
	}

	@Override
	protected int getTitleStringResId() {
		// Only type 6 gets its own title; every other type is titled as academic calendars.
		return calendarType == 6 ? R.string.orientation : R.string.academic_calendars;
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		setResourceClickListener(new ItemSelectionListener<UserCalendar>() {
			@Override
			public void onItemSelected(@Nullable UserCalendar calendar, @NonNull ClickCallback callback) {
				// With no calendar, no page opens and the click callback is never completed.
				if (calendar == null) {
					return;
				}
				openPage(new CalendarDataProvider(mainView, calendar.id));
				callback.completeWithItemId(calendar.id);
			}
		});
	}

	@Override
	protected void loadResources(int offset, int limit, @NonNull String searchText, @NonNull final ListResultCallback<UserCalendar> callback) {
		// Search is off for this page, so the request is narrowed only by the type and by a
		// subscribed flag that is true in mode 2 alone.
		controller.getRequestController().getSchoolCalendars(calendarType, listMode == MODE_SUBSCRIBED, offset, limit, callback.asRequestCallBack());
	}

	@Override
	protected int getResourceId(@NonNull UserCalendar calendar) {
		return calendar.id;
	}

	@Override
	protected String getResourceTitle(@NonNull UserCalendar calendar) {
		return calendar.name;
	}

	@Nullable
	@Override
	protected ImageSource getResourceImage(@NonNull UserCalendar calendar) {
		return null;
	}

	@Override
	protected String getResourceDescription(@NonNull UserCalendar calendar) {
		// A -1 in either bound means there is no range, so null is returned rather than half a
		// range; otherwise both epoch-second bounds are formatted as dates and joined with " - ".
		if (calendar.active_from == -1 || calendar.active_until == -1) {
			return null;
		}
		return RETimeFormatter.dateToString(controller.getActivity(), RETimeFormatter.Timestamp.fromEpochSeconds(calendar.active_from), true)
				+ " - " + RETimeFormatter.dateToString(controller.getActivity(), RETimeFormatter.Timestamp.fromEpochSeconds(calendar.active_until), true);
	}
}
