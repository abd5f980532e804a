/*
 * Holds one school course as the course info views see it, and builds it in a chain of callbacks.
 * The events service resolves the id, the web service fetches the course, and a forced calendar
 * sync returns the calendars; only then is the state filled and handed to the caller on the UI
 * thread. setCourse groups the school times into sections and setCalendars keeps the course
 * calendars. Both end by recomputing addedTimeIds, so either may be called again in any order and
 * the added marks stay in step.
 */
package com.jalladex.view.coursetime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.jalladex.controller.service.schedule.sync.request.refresh.CalendarSyncRequest;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.edit.CourseTimeScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * What the course info page, its section picker and the add-course search share about one school
 * course: the course, its school sections (grouped by CourseTimeKey, with the course time code of
 * each group), the user's course calendars and the ids of the times already in those calendars.
 */
public class CourseInfoState {

	/**
	 * Both ids start as the id given to load and become the found course's id when the events
	 * service resolves one.
	 */
	int courseId;
	int lookupId;
	@Nullable
	SchoolCourse course;
	String courseCode;
	String courseName;
	String courseDescription;

	final List<List<SchoolCourseTime>> sectionGroups = new ArrayList<>();
	/** Parallel to sectionGroups: the course time code of each group. */
	final List<String> sectionNames = new ArrayList<>();
	final List<UserCalendar> calendars = new ArrayList<>();
	/**
	 * Ids of section times whose calendar is one of calendars; rebuilt by updateAddedTimeIds.
	 */
	final Set<Integer> addedTimeIds = new TreeSet<>();

	/**
	 * Loads the course (resolved through the events service, then fetched from the web service)
	 * and the user's calendars after a forced calendar sync. The callback runs on the UI thread,
	 * with null when the course cannot be loaded.
	 */
	public static void load(@NonNull final AppController controller, final int courseId, @NonNull final ResultCallback<CourseInfoState> callback) {
		final CourseInfoState state = new CourseInfoState();
		state.courseId = courseId;
		state.lookupId = courseId;
		controller.getScheduleManager().getEventsService().findSchoolCourse(courseId, new ResultCallback<SchoolCourse>() {
			@Override
			public void result(@Nullable SchoolCourse found) {
				// When findSchoolCourse gives null, lookupId keeps the id passed in, and the web
				// request uses that id.
				if (found != null) {
					state.courseId = found.id;
					state.lookupId = found.id;
				}
				controller.getRequestController().getSchoolCourse(state.lookupId, new GetRequestCallBack<SchoolCourse>() {
					@Override
					public void requestResult(@Nullable final SchoolCourse schoolCourse) {
						// A missing course ends the chain here: no calendar sync runs and the
						// caller gets null.
						if (schoolCourse == null) {
							deliver(controller, callback, null);
							return;
						}
						CalendarSyncRequest params = new CalendarSyncRequest();
						params.setForced(true);
						controller.getScheduleManager().getEventsService().syncCalendars(params, new ResultCallback<List<UserCalendar>>() {
							@Override
							public void result(@Nullable List<UserCalendar> userCalendars) {
								// setCalendars runs last, so its updateAddedTimeIds sees both the
								// sections and the calendars; a null list leaves calendars empty
								// and nothing marked added.
								state.setCourse(schoolCourse);
								state.setCalendars(userCalendars);
								deliver(controller, callback, state);
							}
						});
					}
				});
			}
		});
	}

	private static void deliver(@NonNull AppController controller, @NonNull final ResultCallback<CourseInfoState> callback, @Nullable final CourseInfoState state) {
		// Every result, null included, reaches the callback through runOnUiThread.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.result(state);
			}
		});
	}

	/**
	 * Keeps the course and rebuilds the section groups from its school times (times added by a
	 * user are not sections).
	 */
	void setCourse(@NonNull SchoolCourse schoolCourse) {
		course = schoolCourse;
		courseCode = schoolCourse.course_code;
		courseName = schoolCourse.course_name;
		courseDescription = schoolCourse.course_description;

		sectionGroups.clear();
		sectionNames.clear();
		// Times that share a CourseTimeKey form one section. The keys' natural order sets the
		// order of sectionGroups and sectionNames, which keep the same length and match index by
		// index.
		Map<CourseTimeScheduler.CourseTimeKey, List<SchoolCourseTime>> groups = new HashMap<>();
		for (SchoolCourseTime t : schoolCourse.time_info) {
			if (t.added_user_id != 0) {
				continue;
			}
			CourseTimeScheduler.CourseTimeKey key = new CourseTimeScheduler.CourseTimeKey(t);
			List<SchoolCourseTime> group = groups.get(key);
			if (group == null) {
				group = new ArrayList<>();
				groups.put(key, group);
			}
			group.add(t);
		}
		List<CourseTimeScheduler.CourseTimeKey> keys = new ArrayList<>(groups.keySet());
		Collections.sort(keys);
		for (CourseTimeScheduler.CourseTimeKey key : keys) {
			sectionGroups.add(groups.get(key));
			sectionNames.add(key.courseCode);
		}
		updateAddedTimeIds();
	}

	/**
	 * Keeps the course calendars (type 1), sorted by start, and recomputes the added time ids.
	 */
	void setCalendars(@Nullable List<UserCalendar> userCalendars) {
		calendars.clear();
		if (userCalendars != null) {
			for (UserCalendar c : userCalendars) {
				if (c.type == 1) {
					calendars.add(c);
				}
			}
		}
		Collections.sort(calendars, UserCalendar.ASCENDING_START_COMPARATOR);
		updateAddedTimeIds();
	}

	/**
	 * A school time counts as added when it is assigned to one of the user's calendars.
	 */
	void updateAddedTimeIds() {
		// Only times inside section groups are checked, so a user-added time never counts. A time
		// whose calendar_id is null, or names a calendar not in calendars, is left out.
		addedTimeIds.clear();
		Set<Integer> calendarIds = new TreeSet<>();
		for (UserCalendar c : calendars) {
			calendarIds.add(c.id);
		}
		for (List<SchoolCourseTime> group : sectionGroups) {
			for (SchoolCourseTime t : group) {
				if (t.calendar_id != null && calendarIds.contains(t.calendar_id)) {
					addedTimeIds.add(t.id);
				}
			}
		}
	}
}
