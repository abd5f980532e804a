/*
 * Lets the user change one subscribed calendar's colour or unsubscribe from it. The page closes
 * itself whenever a refresh finds the calendar missing or unsubscribed. Schedule changes reload
 * the calendar by its saved id and refresh the page, and subscribe results for that same id
 * trigger a refresh as well. While the calendar is syncing, the page shows the wait view and
 * leaves the title and colour as they are.
 */
package com.jalladex.view.calendar.subpage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.schedule.sync.CalendarSyncService;
import com.jalladex.controller.service.schedule.sync.requests.calendar.UserCalendarUpdateRequest;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.radiobuton.ColorSelectionView;

import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;

public class CalendarSettingsPage extends SubPage {
	
	private ColorSelectionView colorSelector;
	
	/**
	 * The id and type are kept apart from calendar, because a schedule change can set calendar to
	 * null while the unsubscribe and save actions still need them.
	 */
	private final int calendarId;
	private final int calendarType;
	
	@Nullable
	private UserCalendar calendar;
	
	public CalendarSettingsPage(MainView mainView, @NonNull UserCalendar calendar) {
		super(mainView);
		this.calendarId = calendar.id;
		this.calendarType = calendar.type;
		this.calendar = calendar;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CALENDAR_SETTINGS;
	}
	
	@Override
	protected void actionValidateButton(@NonNull ClickCallback clickCallback) {
		Integer selectedColor = colorSelector.getSelectedColor();
		// With no colour selected, no update is sent, but the page still closes.
		if (selectedColor != null) {
			CalendarSyncService calendarSyncService = controller.getScheduleManager().getCalendarSyncService();
			UserCalendarUpdateRequest selectCalendarRequest = new UserCalendarUpdateRequest(calendarId);
			selectCalendarRequest.setColor(selectedColor);
			calendarSyncService.updateUserCalendar(selectCalendarRequest);
		}
		closeSubPage();
		clickCallback.complete();
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_calendar_settings;
	}
	
	@Override
	public void initComponents(View view) {
		colorSelector = view.findViewById(R.id.subpage_calendar_details_color_selection_view);
		
		View unsubscribeButton = view.findViewById(R.id.subpage_calendar_details_unsubscribe_button);
		unsubscribeButton.setOnClickListener(new ClickAction(AnalyticsAction.CALENDAR_DETAILS_UNSUBSCRIBE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				setWaitViewVisible(true);
				// Integration calendars are removed and the page closes at once. Other calendars
				// are unsubscribed, and the page stays open behind the wait view until a refresh
				// sees is_subscribed false and closes it.
				if (UserCalendar.isIntegrationCalendar(calendarType)) {
					controller.getScheduleManager().getCalendarSyncService().removeIntegrationCalendar(calendarId);
					closeSubPage();
				} else {
					CalendarSyncService calendarSyncService = controller.getScheduleManager().getCalendarSyncService();
					UserCalendarUpdateRequest selectCalendarRequest = new UserCalendarUpdateRequest(calendarId);
					selectCalendarRequest.setSubscribed(false);
					calendarSyncService.updateUserCalendar(selectCalendarRequest);
				}
				clickCallback.complete();
			}
		});
		
		// The validate button stays hidden until a refresh confirms that the calendar is
		// subscribed.
		setValidateButtonVisible(false);
		
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				// The lookup can return null, for example after the calendar is removed; the
				// refresh then closes the page.
				calendar = controller.getScheduleManager().getUserCalendarManager().getUserCalendar(calendarId);
				refreshUI();
			}
			
			@Override
			public void onCalendarSubscribeResult(int selectedCalendarId, boolean subscribeResult) {
				// call refresh of the view
				if (selectedCalendarId != calendarId) {
					return;
				}
				
				// The cached calendar is not reloaded here; the refresh uses whatever
				// onScheduleChanged last stored.
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// if page is not OK
		if ((calendar == null) || !calendar.is_subscribed) {
			closeSubPage();
			return;
		}
		
		boolean isSyncCalendarBeingSync = controller.getScheduleManager().getCalendarSyncService().isCalendarBeingSynced(calendar.id);
		if (isSyncCalendarBeingSync) {
			// nothing to update while the calendar is being synced
		} else {
			setTitleComponentText(calendar.name);
			setValidateButtonVisible(calendar.is_subscribed);
			
			// The theme's main colour is passed as the default for the calendar's colour.
			colorSelector.setSelectedColor(DialogUtils.getOrDefault(calendar.color, ThemeColors.getMainColor(controller.getMainActivity())));
		}
		
		// The wait view follows the sync state on every refresh, so it is hidden again once
		// syncing ends.
		setWaitViewVisible(isSyncCalendarBeingSync);
	}
}
