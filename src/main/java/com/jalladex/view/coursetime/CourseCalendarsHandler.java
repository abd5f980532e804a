/*
 * Posts the calendar result to the main looper, then stores the course calendars in the page's
 * shared state and pushes a copy of them, with the course known so far, to the page. It then
 * clears loadingCourse and lets the page end its refresh if nothing else is still loading.
 */
package com.jalladex.view.coursetime;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the user's calendars from the sync that CourseInfoPage starts on each refresh. It hands
 * them to the page with the course known so far and ends the page's course load (loadingCourse),
 * on the UI thread.
 */
class CourseCalendarsHandler implements ResultCallback<List<UserCalendar>> {

	@NonNull
	private final CourseInfoPage page;

	CourseCalendarsHandler(@NonNull CourseInfoPage page) {
		this.page = page;
	}

	@Override
	public void result(@Nullable final List<UserCalendar> calendars) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				page.state.setCalendars(calendars);
				// Passes a new list, so later setCalendars calls, which clear and refill
				// state.calendars, do not change the list the page was given.
				page.setCalendarsAndCourse(new ArrayList<>(page.state.calendars), page.state.course);
				page.loadingCourse = false;
				page.finishRefreshIfIdle();
			}
		});
	}
}
