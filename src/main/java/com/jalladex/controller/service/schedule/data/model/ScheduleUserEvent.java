/*
 * Turns a data snapshot into a list of to-do events, each paired with its course. listFrom skips
 * events that aren't to-dos and keeps the others in the snapshot's order. For each one it scans
 * the courses for an id equal to the event's extra_id.
 */
package com.jalladex.controller.service.schedule.data.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A due date of the user's schedule (a to-do event) with the course it belongs to (its extra_id),
 * if the user takes that course.
 */
public class ScheduleUserEvent {

	@NonNull public final UserEvent userEvent;
	@Nullable public final SchoolCourse course;

	public ScheduleUserEvent(@NonNull UserEvent userEvent, @Nullable SchoolCourse course) {
		this.userEvent = userEvent;
		this.course = course;
	}

	@NonNull
	public static List<ScheduleUserEvent> listFrom(@NonNull ServiceData data) {
		List<ScheduleUserEvent> result = new ArrayList<>();
		for (UserEvent event : data.getEvents()) {
			if (!UserEvent.UserEventType.isTodo(event.type)) {
				continue;
			}
			SchoolCourse course = null;
			// Only the first matching course is used. When nothing matches, course stays null and
			// the event is still listed; it is not dropped.
			for (SchoolCourse c : data.getCourses()) {
				if (c.id == event.extra_id) {
					course = c;
					break;
				}
			}
			result.add(new ScheduleUserEvent(event, course));
		}
		return result;
	}
}
