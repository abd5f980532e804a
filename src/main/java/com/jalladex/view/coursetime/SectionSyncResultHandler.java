/*
 * Bridges the calendar sync to CourseInfoPage.postCalendarSyncResult. A non-null list refreshes
 * the shared state's calendars, and findCalendar picks the calendar for courseTimeCode. When none
 * is found, a new term calendar is created before posting. Each path ends in
 * postCalendarSyncResult, with the calendar found, the one created, or null.
 */
package com.jalladex.view.coursetime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.calendars.api.requests.CreateCalendarRequest;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;

import java.util.List;

/**
 * Receives the user's calendars after the forced sync that follows a section pick. The section's
 * times go to the calendar named after the course time code (the on-going one when there are
 * several); with no such calendar the term is made first, under that code and over the section's
 * active dates. CourseInfoPage reports a sync problem when there is still none.
 */
class SectionSyncResultHandler implements ResultCallback<List<UserCalendar>> {

	private final String courseTimeCode;
	private final MainView mainView;
	private final CourseInfoState state;
	@Nullable
	private final CourseInfoPage selfPage;
	private final List<SchoolCourseTime> times;

	SectionSyncResultHandler(String courseTimeCode, @NonNull MainView mainView, @NonNull CourseInfoState state, @Nullable CourseInfoPage selfPage, @NonNull List<SchoolCourseTime> times) {
		this.courseTimeCode = courseTimeCode;
		this.mainView = mainView;
		this.state = state;
		this.selfPage = selfPage;
		this.times = times;
	}

	@Override
	public void result(@Nullable List<UserCalendar> calendars) {
		if (calendars != null) {
			state.setCalendars(calendars);
		}
		UserCalendar calendar = CourseInfoPage.findCalendar(courseTimeCode, calendars);
		// Creation is tried only when the sync gave a list; a null list goes straight to
		// postCalendarSyncResult with whatever findCalendar returned for null.
		if (calendar == null && calendars != null) {
			// The term spans the first time's active_from to active_until, converted from seconds
			// to milliseconds; for example, 1700000000 becomes 1700000000000. times must not be
			// empty here.
			mainView.getAppController().getScheduleManager().getCalendarSyncService().createCalendar(new CreateCalendarRequest(1, courseTimeCode)
					.setStartMillis(times.get(0).active_from * 1000L).setEndMillis(times.get(0).active_until * 1000L)
					.setCallback(new ResultCallback<UserCalendar>() {
						@Override
						public void result(@Nullable UserCalendar created) {
							CourseInfoPage.postCalendarSyncResult(mainView, state, selfPage, created, times);
						}
					}));
			return;
		}
		CourseInfoPage.postCalendarSyncResult(mainView, state, selfPage, calendar, times);
	}
}
