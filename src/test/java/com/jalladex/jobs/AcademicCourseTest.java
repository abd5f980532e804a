/*
 * UI journeys for courses, built on AcademicJobBase. They cover searching the school's courses
 * and, for a course the user takes, opening its page and adding times to a term. Times can be
 * added by picking a section, by picking days in a new term, or through a term named by a
 * section's term code. The tests also cover the assignment and quiz lists tied to courses through
 * extra_id. takenCourse seeds the data shared by the course tests, and openCourse walks from the
 * profile tab to the course page. All extra seeding is done before start is called.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.view.addcourse.AddCourseSubpage;
import com.jalladex.view.coursetime.CourseInfoPage;
import com.jalladex.view.myevents.AllCourseAssignmentsPage;
import com.jalladex.view.myevents.CourseAssignmentsPage;
import com.jalladex.view.myevents.AllCourseQuizzesPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Courses: the add-course search, the course page with its sections, and adding a course's times
 * to a term by section, by class times or in a new term; the assignments and quizzes of the courses.
 */
public class AcademicCourseTest extends AcademicJobBase {

	/**
	 * The search box of the add-course page, typed into at each search step.
	 */
	private static final int SEARCH = R.id.subpage_search_add_course_search_edittext;

	@Test
	public void searchesSchoolCoursesAndOpensOne() throws Exception {
		tile("Find courses", "search_courses");
		course(10, "MATH 201", "Linear Algebra", time(1, "Fall term", "A", 1, 1, 36000, 39600, "Hall 2"));
		course(11, "MATH 101", "Calculus", time(1, "Fall term", "B", 1, 2, 36000, 39600, "Hall 3"));
		// HIST 100 gets no time, unlike the two MATH courses.
		course(12, "HIST 100", "World History");
		start("student@example.edu");
		tap("Find courses");

		assertTrue(top() instanceof AddCourseSubpage);
		// A single character is below the minimum, so the hint asking for at least 2 characters
		// shows instead of results.
		type(SEARCH, "M");
		assertTrue(shown(), shown().contains("at least 2"));
		type(SEARCH, "MATH");
		assertTrue(shown(), shown().contains("Linear Algebra") && shown().contains("Calculus"));
		assertFalse(shown(), shown().contains("World History"));
		type(SEARCH, "zzz");
		assertTrue(shown(), shown().contains("No results"));

		// Narrowing the search to MATH 2 leaves Linear Algebra alone to tap.
		type(SEARCH, "MATH 2");
		tap("Linear Algebra");
		String dialog = dialogShown();
		// The add dialog offers the course's own term, My courses and New term.
		assertTrue(dialog, dialog.contains("Add class time") && dialog.contains("Fall term") && dialog.contains("My courses") && dialog.contains("New term"));
	}

	/** The user takes MATH 201 through the academic account of an integration with course data. */
	private void takenCourse() throws Exception {
		seed.getJSONArray("integration_data").getJSONObject(0).put("has_course_data", true);
		add("academic_account", json("id", 1, "integration_id", 1, "user_id", 1));
		// Term 20 has no bounds (-1, -1); it is the term that section A is already in.
		term(20, "Fall term", -1, -1);
		// Section A has two times already in term 20, and section B has one time in no term. The
		// user_id list marks user 1 as taking the course.
		course(10, "MATH 201", "Linear Algebra",
				time(1, "Fall term", "A", 1, 1, 36000, 39600, "Hall 2").put("calendar_id", 20),
				time(2, "Fall term", "A", 1, 3, 36000, 39600, "Hall 2").put("calendar_id", 20),
				time(3, "Fall term", "B", 3, 2, 50400, 54000, "Hall 5"))
				.put("user_id", new JSONArray().put(1));
	}

	private void openCourse() throws Exception {
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My courses");
		tap("MATH 201");
		assertTrue(top() instanceof CourseInfoPage);
		assertFalse("loaded, the page stops reloading", mainView().getAppController().getScheduleManager().isLoading());
	}

	@Test
	public void addsASectionToTheTerm() throws Exception {
		takenCourse();
		openCourse();
		String page = shown();
		assertTrue(page, page.contains("Linear Algebra") && page.contains("for first-year students") && page.contains("Section A") && page.contains("Section B"));

		tapId(R.id.header_add_button);
		tapInDialog("Fall term");
		// Section A is already in the chosen term, so it is no longer offered.
		assertFalse(shown(), shown().contains("Section A"));
		tap("Section B");
		assertTrue(dialogShown(), dialogShown().contains("Section B"));
		tapInDialog("Yes");

		assertTrue(top() instanceof CourseInfoPage);
		// Index 2 is section B's time, the third in seed order.
		JSONObject sectionB = ((JSONObject) stored("school_course/10")).getJSONArray("time_info").getJSONObject(2);
		assertEquals(20, sectionB.getInt("calendar_id"));
		// Splitting on the label and subtracting one counts its occurrences. The label is expected
		// exactly twice once section B joins section A.
		assertEquals(2, shown().split("Added to your classes").length - 1);
	}

	@Test
	public void addsClassTimesInANewTerm() throws Exception {
		takenCourse();
		openCourse();
		tapId(R.id.header_add_button);
		tapInDialog("New term");
		// Saving with no name, and then with no day, each raises a dialog that is dismissed with
		// OK before the test goes on.
		tap("Save");
		assertTrue(dialogShown(), dialogShown().contains("The term name cannot be empty."));
		tapInDialog("OK");
		type(R.id.component_semester_info_edition_name_edittext, "Summer term");
		tap("Save");
		assertTrue(dialogShown(), dialogShown().contains("at least one day"));
		tapInDialog("OK");
		tap("Mon");
		tap("Thu");
		// With Mon and Thu picked and no time entered, both new times start at 9 * 3600 seconds,
		// as checked below.
		tap("Save");

		assertTrue(top() instanceof CourseInfoPage);
		// The name is URL-encoded in the query, and exactly one term must match it.
		JSONArray terms = (JSONArray) stored("user_calendar?name=Summer%20term");
		assertEquals(1, terms.length());
		JSONArray times = ((JSONObject) stored("school_course/10")).getJSONArray("time_info");
		assertEquals(5, times.length());
		// Indexes 3 and 4 come after the three seeded times.
		for (int i = 3; i < 5; i++) {
			JSONObject time = times.getJSONObject(i);
			assertEquals(terms.getJSONObject(0).getInt("id"), time.getInt("calendar_id"));
			assertEquals(1, time.getInt("added_user_id"));
			assertEquals(9 * 3600, time.getInt("start_time"));
		}
		assertEquals(1, times.getJSONObject(3).getInt("day_of_week"));
		assertEquals(4, times.getJSONObject(4).getInt("day_of_week"));
	}

	private JSONObject work(int id, int type, String title, int courseId) throws Exception {
		// Due one day from now, in epoch seconds, with start equal to end; extra_id ties the event
		// to a course id.
		long start = System.currentTimeMillis() / 1000L + 86400;
		return add("user_event", json("id", id, "user_id", 1, "calendar_id", 0, "type", type, "title", title, "extra_id", courseId, "start", start, "end", start));
	}

	/** The course page lists the course's assignments, and + adds one to that course. */
	@Test
	public void theCoursePageListsAndAddsItsAssignments() throws Exception {
		takenCourse();
		work(70, 8, "Problem set 1", 10);
		openCourse();
		tap("Assignments");
		assertTrue(top() instanceof CourseAssignmentsPage);
		assertTrue(shown(), shown().contains("Problem set 1"));
		tapId(R.id.header_add_button);
		assertTrue(shown(), shown().contains("New assignment") && shown().contains("MATH 201"));
		// The page fixes the course, so the button for picking another course is disabled.
		assertFalse(top().getView().findViewById(R.id.new_todo_associate_school_course_button).isEnabled());
		type(R.id.subpage_user_event_title_edittext, "Problem set 2");
		tap("Save");
		// The saved assignment gets type 8 and course id 10 as its extra_id.
		JSONObject event = ((JSONArray) stored("user_event?title=Problem%20set%202")).getJSONObject(0);
		assertEquals(8, event.getInt("type"));
		assertEquals(10, event.getInt("extra_id"));
		assertTrue(top() instanceof CourseAssignmentsPage);
		assertTrue(shown(), shown().contains("Problem set 2"));
	}

	/** My courses opens the assignments and the quizzes of the courses the user takes. */
	@Test
	public void myCoursesOpenTheAssignmentsAndQuizzesOfTheirCourses() throws Exception {
		takenCourse();
		work(70, 8, "Problem set 1", 10);
		// Lab report is tied to course 99, which the user does not take, so it must not be listed.
		work(71, 8, "Lab report", 99);
		// Quiz 1 has type 39, so it belongs on the quizzes page, not the assignments page.
		work(72, 39, "Quiz 1", 10);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My courses");
		tap("Assignments");
		assertTrue(top() instanceof AllCourseAssignmentsPage);
		assertTrue(shown(), shown().contains("Problem set 1") && !shown().contains("Lab report") && !shown().contains("Quiz 1"));
		activity.onBackPressed();
		idle();
		tap("Quizzes");
		assertTrue(top() instanceof AllCourseQuizzesPage);
		assertTrue(shown(), shown().contains("Quiz 1") && shown().contains("MATH 201") && !shown().contains("Problem set 1"));
	}

	/** A section of a term the user has not: the term is made under the section's term code, and the section goes to it. */
	@Test
	public void aSectionOfATermTheUserHasNotGetsThatTerm() throws Exception {
		takenCourse();
		((JSONObject) seed.getJSONArray("school_course").get(seed.getJSONArray("school_course").length() - 1)).getJSONArray("time_info")
				.put(time(4, "Fall 2026", "C", 1, 5, 36000, 39600, "Hall 9").put("school_course_id", 10));
		openCourse();
		tapId(R.id.header_add_button);
		tapInDialog("Fall 2026");
		tap("Section C");
		// Confirming creates a term named after the term code and assigns section C's time to it.
		tapInDialog("Yes");
		JSONArray terms = (JSONArray) stored("user_calendar?name=Fall%202026");
		assertEquals(1, terms.length());
		// Index 3 is the time that was just appended.
		JSONObject sectionC = ((JSONObject) stored("school_course/10")).getJSONArray("time_info").getJSONObject(3);
		assertEquals(terms.getJSONObject(0).getInt("id"), sectionC.getInt("calendar_id"));
	}
}
