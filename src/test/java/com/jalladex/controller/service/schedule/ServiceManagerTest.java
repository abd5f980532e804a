/*
 * Drives ServiceManager.itemsOf, the static path that turns semesters, one-off and recurring user
 * events, and course times into the items of one queried day. A single Monday fixture covers each
 * source: a semester starting that day, a lunch event, a weekly event with a Monday and a Tuesday
 * slot, and a Monday course time in the semester.
 */
package com.jalladex.controller.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.schedule.model.calendar.ScheduleQuery;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ReadyItem;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ScheduleItem;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.SpecialScheduleItem;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class ServiceManagerTest {

	@Test
	public void dayItemsComeFromEventsRecurrencesClassesAndSemesterBounds() {
		// Monday 15 January 2024
		long monday = new GregorianCalendar(2024, 0, 15).getTimeInMillis();
		// forDay truncates to local midnight, so an instant 5000 ms into the day still gives a
		// query starting at monday.
		ScheduleQuery query = ScheduleQuery.forDay(monday + 5000);
		assertEquals(monday, query.startMillis);

		// The semester starts at monday plus 3600 seconds and has no end (-1). Its start therefore
		// falls at 01:00 and shows up as the SpecialScheduleItem ahead of the other items.
		UserCalendar semester = new UserCalendar(2, UserCalendar.TYPE_USER_SEMESTER, monday / 1000 + 3600, -1, "Winter", null, null);
		UserEvent single = new UserEvent();
		single.id = 1;
		single.title = "Lunch";
		single.start = monday / 1000 + 12 * 3600;
		single.end = single.start + 3600;
		UserEvent weekly = new UserEvent();
		weekly.id = 2;
		weekly.title = "Gym";
		weekly.is_recurring = true;
		// The recurrence runs from a week before the day to 30 days after it, so the queried
		// Monday lies inside it.
		weekly.start = monday / 1000 - 7 * 86400;
		weekly.end = monday / 1000 + 30 * 86400;
		RecurringTimeInformation onMonday = new RecurringTimeInformation();
		onMonday.recurring_day_of_week = 1;
		onMonday.recurring_start_time = 7 * 3600;
		onMonday.recurring_end_time = 8 * 3600;
		RecurringTimeInformation onTuesday = new RecurringTimeInformation();
		// The Tuesday slot must not produce an item for a Monday query.
		onTuesday.recurring_day_of_week = 2;
		weekly.recurring_time_info = Arrays.asList(onMonday, onTuesday);
		SchoolCourse course = new SchoolCourse(9, "Algebra", "MATH1", "");
		SchoolCourseTime time = new SchoolCourseTime();
		time.calendar_id = 2;
		time.day_of_week = 1;
		time.start_time = 9 * 3600;
		time.end_time = 10 * 3600;
		course.time_info = Collections.singletonList(time);

		List<ScheduleItem> items = ServiceManager.itemsOf(new ServiceData(Collections.singletonList(semester),
				Arrays.asList(single, weekly), Collections.singletonList(course)), query);

		// Four items come back in start order: the semester start at 01:00, Gym at 07:00, the
		// MATH1 class at 09:00 and Lunch at 12:00. The class item uses the course code as its
		// title and carries the course itself.
		assertEquals(4, items.size());
		assertTrue(items.get(0) instanceof SpecialScheduleItem);
		assertEquals("Gym", items.get(1).getTitle());
		assertEquals(monday + 7 * 3600_000L, items.get(1).getStartTimeMillis());
		assertEquals("MATH1", items.get(2).getTitle());
		assertEquals(course, ((ReadyItem) items.get(2)).course);
		assertEquals("Lunch", items.get(3).getTitle());
	}
}
