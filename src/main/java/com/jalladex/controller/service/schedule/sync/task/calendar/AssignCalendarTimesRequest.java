/*
 * Edits a course's class times in a read-modify-write cycle. send first GETs the course, then
 * rebuilds the time list: it drops or detaches removed times and inserts or replaces added ones.
 * It then recomputes the user_id list and sends the PUT through super.send. The added and removed
 * sets must be set before send.
 */
package com.jalladex.controller.service.schedule.sync.task.calendar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts class times of a course into the user's calendars (each time carries its calendar_id) and
 * takes others out: a school section's time loses its calendar, a time the user added goes. The
 * course's user_id list keeps the users who have times in their calendars.
 */
public class AssignCalendarTimesRequest extends CalendarRequest<AssignCalendarTimesRequest> {

	private final int courseId;
	/**
	 * The setters keep the caller's collections without copying them. send changes the added
	 * SchoolCourseTime objects in place by setting school_course_id and sometimes id.
	 */
	@NonNull private List<SchoolCourseTime> addedTimes = Collections.emptyList();
	@NonNull private Set<Integer> removedTimeIds = Collections.emptySet();

	public AssignCalendarTimesRequest(int courseId) {
		super("PUT", SLMAPIWebServiceCaller.path(SchoolCourse.class, courseId), SchoolCourse.class);
		this.courseId = courseId;
	}

	public void setAddedTimes(@NonNull List<SchoolCourseTime> addedTimes) {
		this.addedTimes = addedTimes;
	}

	public void setRemovedTimeIds(@NonNull Set<Integer> removedTimeIds) {
		this.removedTimeIds = removedTimeIds;
	}

	@Nullable
	@Override
	public AbstractResource send(@NonNull SLMAPIWebServiceCaller caller, int userId, @NonNull ServiceData data) {
		// The current course is fetched first so that the PUT builds on the server's latest times.
		// If the fetch fails, send returns null and nothing is written.
		SLMAPIRequestResult<SchoolCourse> current = caller.execute("GET", SLMAPIWebServiceCaller.path(SchoolCourse.class, courseId), null, null, SchoolCourse.class);
		if (current.resource == null) {
			return null;
		}
		List<SchoolCourseTime> times = new ArrayList<>();
		// The new ids continue after the highest existing one. For example, with ids 2 and 5 the
		// next new time gets id 6; with no times it gets id 1.
		int nextId = 1;
		for (SchoolCourseTime t : current.resource.time_info) {
			nextId = Math.max(nextId, t.id + 1);
			if (!removedTimeIds.contains(t.id)) {
				times.add(t);
			} else if (t.added_user_id == 0) {
				t.calendar_id = null;
				times.add(t);
			}
		}
		// The user's calendar ids, plus the calendars named by the added times, decide below
		// whether the user still takes the course.
		Set<Integer> myCalendars = new HashSet<>();
		for (UserCalendar c : data.getCalendars()) {
			myCalendars.add(c.id);
		}
		for (SchoolCourseTime added : addedTimes) {
			myCalendars.add(added.calendar_id);
			added.school_course_id = courseId;
			// A nonzero id that already exists replaces that time. Any other id, including 0, gets
			// a fresh id and is appended.
			int index = indexOf(times, added.id);
			if (index >= 0) {
				times.set(index, added);
			} else {
				added.id = nextId++;
				times.add(added);
			}
		}
		// True if at least one resulting time lies in one of those calendars.
		boolean taking = false;
		for (SchoolCourseTime t : times) {
			taking |= t.calendar_id != null && myCalendars.contains(t.calendar_id);
		}
		try {
			// The user_id list is rebuilt from the raw GET body. This user is removed and added
			// back only when taking is true; a missing array starts the list empty.
			JSONArray users = new JSONObject(current.rawHttpResponse.responseBody).optJSONArray("user_id");
			JSONArray userIds = new JSONArray();
			for (int i = 0; users != null && i < users.length(); i++) {
				if (users.getInt(i) != userId) {
					userIds.put(users.getInt(i));
				}
			}
			if (taking) {
				userIds.put(userId);
			}
			put("user_id", userIds);
		} catch (JSONException e) {
			// If the body can't be parsed, send returns null and no PUT is sent.
			return null;
		}
		put("time_info", times);
		return super.send(caller, userId, data);
	}

	/**
	 * Returns -1 for id 0 without scanning, so id 0 always means a new time.
	 */
	private static int indexOf(@NonNull List<SchoolCourseTime> times, int id) {
		for (int i = 0; id != 0 && i < times.size(); i++) {
			if (times.get(i).id == id) {
				return i;
			}
		}
		return -1;
	}
}
