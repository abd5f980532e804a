/*
 * Shows the schedule items of one day, kept as a local-midnight timestamp that the previous and
 * next buttons move by calendar days. refreshUIRun asks the schedule manager for that day's items,
 * skips special items, turns each remaining one into a clickable row and adds a placeholder when
 * none is left. It runs at start, on every day change and whenever the schedule listener reports a
 * change. The add button opens the event editor with a start time derived from the shown day. The
 * settings button goes through the calendar permission request to a multi-choice dialog, whose
 * answer updates the stored calendar ids and reloads the schedule.
 */
package com.jalladex.view.pages.schedule;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.permission.PermissionRequester;
import app.ui.ActivityHelper;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.controller.service.AppSettings;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.schedule.model.calendar.ScheduleQuery;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ScheduleItem;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.SpecialScheduleItem;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter2;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyListPlaceHolder;
import com.jalladex.view.uicomponents.uiblock.UIBHomeItem;
import com.jalladex.view.uicomponents.uiblock.UIBTimeSlotRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The user's schedule (classes, events, exams, to-dos) one day at a time, starting today, with
 * previous/next day buttons; + adds an event on the shown day. Tapping an item opens it. Settings
 * picks, once the calendar permission is granted, the calendars mirrored into the device's.
 */
public class SchedulePage extends SubPage {

	/** Midnight (local time) of the day shown. */
	private long dayStartMillis = StringUtils.getStartOfDay(System.currentTimeMillis());

	/**
	 * Set in initComponents and rewritten by every refresh.
	 */
	private TextView dayTextView;
	private RecyclerAdapter2 adapter;

	public SchedulePage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHEDULE;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_schedule;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_schedule;
	}

	@Override
	protected void initComponents(View v) {
		dayTextView = v.findViewById(R.id.subpage_schedule_day_textview);
		RERecyclerView recyclerView = v.findViewById(R.id.subpage_schedule_recyclerview);
		// Accepts both the row params and the empty-placeholder params that refreshUIRun adds.
		adapter = new RecyclerAdapter2(controller.getActivity(), UIBHomeItem.Params.class, UIBEmptyListPlaceHolder.Params.class);
		recyclerView.setAdapter(adapter);
		v.findViewById(R.id.subpage_schedule_previous_day_button).setOnClickListener(new ClickAction(AnalyticsAction.PREVIOUS_DAY) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				moveDays(-1);
				callback.complete();
			}
		});
		v.findViewById(R.id.subpage_schedule_next_day_button).setOnClickListener(new ClickAction(AnalyticsAction.NEXT_DAY) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				moveDays(1);
				callback.complete();
			}
		});
		// Only a logged-in session gets the add button, and its visibility is set only here.
		setAddButtonVisible(controller.getSessionService().isLoggedIn());
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
		// Fills the first day without waiting for a schedule change.
		refreshUI();
	}

	/**
	 * Calendar arithmetic keeps the time of day at midnight across daylight-saving changes, where
	 * adding 24 hours could land at 23:00 or 01:00.
	 */
	private void moveDays(int days) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(dayStartMillis);
		gc.add(Calendar.DATE, days);
		dayStartMillis = gc.getTimeInMillis();
		refreshUI();
	}

	/**
	 * Today is recognised by comparing midnights, so any moment of the current day matches; for
	 * other days 8 * 3600 * 1000L adds 28,800,000 ms to the shown midnight.
	 */
	@Override
	protected void actionAddButton(@NonNull ClickCallback callback) {
		// 08:00 of the shown day for another day, the next hour for today
		long start = dayStartMillis == StringUtils.getStartOfDay(System.currentTimeMillis()) ? System.currentTimeMillis() : dayStartMillis + 8 * 3600 * 1000L;
		openPage(new UserEventEditSubPage(mainView, start));
		callback.complete();
	}

	@Override
	protected void actionSettingsButton(@NonNull ClickCallback callback) {
		// The dialog opens from the runnable handed to the permission request rather than
		// directly, while the click completes at once without waiting for any answer.
		controller.getMainActivity().getPermissionHelper().requestPermission(PermissionRequester.REQUEST_CALENDAR, true, controller.needsPermissions(), new Runnable() {
			@Override
			public void run() {
				showDeviceCalendars();
			}
		});
		callback.complete();
	}

	/** The app's own calendars (see LocalCalendarSync) and the user's, the ones mirrored checked. */
	private void showDeviceCalendars() {
		final AppSettings settings = controller.getAppSettings();
		// The three fixed ids for the app's own calendars come first, so ids, names and checked
		// share one index per row; the user's calendars follow, their numeric ids turned into
		// strings.
		final List<String> ids = new ArrayList<>(Arrays.asList("MY_EVENTS", "MY_TODOS", "MY_EXAMS"));
		List<CharSequence> names = new ArrayList<>(Arrays.asList(controller.getActivity().getText(R.string.my_events),
				controller.getActivity().getText(R.string.my_due_dates), controller.getActivity().getText(R.string.my_exams)));
		// Example: with one user calendar of id 7, ids become the three fixed ones plus "7",
		// giving four rows.
		for (UserCalendar calendar : controller.getScheduleManager().getServiceData().getCalendars()) {
			ids.add(Integer.toString(calendar.id));
			names.add(calendar.name);
		}
		// The starting check state comes from the stored ids; a stored id with no row here is
		// neither shown nor changed by the OK loop.
		final boolean[] checked = new boolean[ids.size()];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = settings.getCalendarIds().contains(ids.get(i));
		}
		// Toggles change only the local array; nothing is saved unless OK is pressed, and Cancel
		// drops them.
		new AlertDialog.Builder(controller.getActivity()).setTitle(R.string.device_calendars)
				.setMultiChoiceItems(names.toArray(new CharSequence[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					// Every row is written, checked or not, so unchecking a row removes an id
					// stored earlier.
					for (int i = 0; i < checked.length; i++) {
						if (checked[i]) {
							settings.addCalendarId(ids.get(i));
						} else {
							settings.removeCalendarId(ids.get(i));
						}
					}
					// The device calendars follow the schedule once it is reloaded.
					controller.getScheduleManager().refresh();
				})
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void refreshUIRun() {
		dayTextView.setText(RETimeFormatter.dateToString(controller.getActivity(), dayStartMillis, true));
		List<ScheduleItem> items = controller.getDataSyncState().getScheduleManager().getItems(ScheduleQuery.forDay(dayStartMillis));
		// Cleared and rebuilt on every refresh, so rows never pile up across day changes.
		adapter.clearItems();
		// Counts only the rows actually added. Example: a day holding just two special items
		// leaves shown at 0 and still gets the placeholder.
		int shown = 0;
		for (final ScheduleItem item : items) {
			// Special items are left out of both the list and the count.
			if (item instanceof SpecialScheduleItem) {
				continue;
			}
			shown++;
			adapter.addItem(new UIBHomeItem.Params(controller.getActivity())
					.setCircleColor(ActivityHelper.getCalendarColor(controller.getActivity(), item.getCalendar()))
					.setTitleText(item.getTitle())
					.setHintText(UIBTimeSlotRow.getTimeText(controller.getActivity(), item, true))
					.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View view, @NonNull ClickCallback callback) {
							// The action may be null for an item with nothing to open; the click
							// still completes.
							Runnable open = UIBTimeSlotRow.getOnTimeSlotClickAction(mainView, item);
							if (open != null) {
								open.run();
							}
							callback.complete();
						}
					}));
		}
		if (shown == 0) {
			adapter.addItem(new UIBEmptyListPlaceHolder.Params(controller.getActivity()).setTitleTextResId(R.string.nothing_scheduled));
		}
		adapter.notifyDataSetChanged();
	}
}
