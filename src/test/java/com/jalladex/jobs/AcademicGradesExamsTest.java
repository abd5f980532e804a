/*
 * Seeds grades, exam times and course materials for the student and checks what the grades, exam
 * and materials pages show. It also checks the user_event the exam page writes when an exam time
 * is added, and its removal. exam() stores every exam time as a two-hour slot, and stored() reads
 * the API's tables back after the taps.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.view.examtimes.ExamTimesSubpage;
import com.jalladex.view.grades.GradesPage;
import com.jalladex.view.page.academics.courses.details.subpages.CourseMaterialsSubpage;
import com.jalladex.view.schoolcourse.list.CourseMaterialListPage;
import com.jalladex.view.schoolcourse.list.ExamTimeListPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Grades (list and details), exams (the user's courses with exam times, a text search, and exam
 * times added to and removed from the schedule) and course materials.
 */
public class AcademicGradesExamsTest extends AcademicRecordsJobBase {

	/**
	 * Each exam ends 7200 seconds after its start, so a start of now + 10 days ends two hours
	 * later; location, instructor and the A–M name range are the same for every row.
	 */
	private JSONObject exam(int id, int courseId, String code, String name, String section, long start) throws Exception {
		return add("school_course_exam_time", json("id", id, "school_id", 1, "school_course_id", courseId, "course_code", code,
				"course_name", name, "section_name", section, "start_time", start, "end_time", start + 7200, "location", "Gym",
				"instructor_name", "Dr. Lee", "name_start", "A", "name_end", "M"));
	}

	@Test
	public void gradesListTheUsersGradesAndOpenDetails() throws Exception {
		// Grade data is switched on for the integration, and user 1 gets an academic account on
		// it.
		seed.getJSONArray("integration_data").getJSONObject(0).put("has_grade_data", true);
		add("academic_account", json("id", 1, "integration_id", 1, "user_id", 1));
		add("user_event", json("id", 50, "user_id", 1, "type", 8, "title", "Midterm", "description", "Chapters 1-4", "extra_id", 1));
		add("user_event", json("id", 51, "user_id", 1, "type", 8, "title", "Lab quiz", "extra_id", 1));
		// Grades join to events through user_event_id; the course 9 grade "C" reuses event 51 but
		// is expected not to appear.
		add("grade", json("user_id", 1, "course_id", 1, "user_event_id", 50, "grade", "A-"));
		add("grade", json("user_id", 1, "course_id", 1, "user_event_id", 51, "grade", "B+"));
		add("grade", json("user_id", 1, "course_id", 9, "user_event_id", 51, "grade", "C"));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My grades");

		assertTrue(top() instanceof GradesPage);
		String page = shown();
		assertTrue(page, page.contains("BIO 101") && page.contains("Midterm") && page.contains("A-") && page.contains("Lab quiz") && page.contains("B+"));
		// Checking for "C\n" or a trailing C avoids matching the letter inside other words.
		assertFalse(page, page.contains("C\n") || page.endsWith("C"));

		tap("Midterm");
		// The details page shows course, title, grade and the event's description, which Lab quiz
		// does not have.
		assertEquals("Back\nGrade details\nBIO 101\nMidterm\nA-\nChapters 1-4", shown());
		activity.onBackPressed();
		idle();
		tap("Lab quiz");
		assertFalse(shown(), shown().contains("Chapters"));
	}

	@Test
	public void gradeDetailsOfAGradeWhoseEventIsGoneClose() throws Exception {
		seed.getJSONArray("integration_data").getJSONObject(0).put("has_grade_data", true);
		add("academic_account", json("id", 1, "integration_id", 1, "user_id", 1));
		// Event 77 does not exist, so tapping this grade is expected to leave GradesPage on top.
		add("grade", json("user_id", 1, "course_id", 1, "user_event_id", 77, "grade", "B"));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My grades");
		tap("B");
		assertTrue(top() instanceof GradesPage);
	}

	@Test
	public void examTimesOfACourseAreAddedToAndRemovedFromTheSchedule() throws Exception {
		// The exams are ten days ahead, and section B starts one day after section A.
		long start = now + 10 * 86400;
		exam(1, 1, "BIO 101", "Introduction to Biology", "A", start);
		exam(2, 1, "BIO 101", "Introduction to Biology", "B", start + 86400);
		tile("Exams", "search_exams", null);
		start("student@example.edu");
		tap("Exams");
		assertTrue(top() instanceof ExamTimeListPage);
		assertTrue(shown(), shown().contains("My courses") && shown().contains("Introduction to Biology"));

		tap("BIO 101");
		assertTrue(top() instanceof ExamTimesSubpage);
		String page = shown();
		assertTrue(page, page.contains("BIO 101 exams") && page.contains("Section A") && page.contains("Section B") && page.contains("Dr. Lee"));
		// The end time is formatted as h:mma in US English and lowercased; for example, a 1:00 PM
		// start ends at "3:00pm", which the page is expected to show after " - ".
		String end = new SimpleDateFormat("h:mma", Locale.US).format(new Date((start + 7200) * 1000L)).toLowerCase(Locale.US);
		assertTrue(page + "\nends " + end, page.contains(" - " + end));

		// Index 0 adds section A's exam: one user_event with type 36, extra_id equal to the exam
		// time's id 1, and start equal to the exam start.
		tapNth("Add", 0);
		JSONArray events = (JSONArray) stored("user_event");
		assertEquals(events.toString(), 1, events.length());
		JSONObject event = events.getJSONObject(0);
		assertEquals(36, event.getInt("type"));
		assertEquals(1, event.getInt("extra_id"));
		assertEquals(start, event.getLong("start"));
		// Section A's button turns into Remove while B still offers Add; Remove then deletes the
		// event again.
		assertTrue(shown(), shown().contains("Remove") && shown().contains("Add"));

		tap("Remove");
		assertEquals(0, ((JSONArray) stored("user_event")).length());
		assertFalse(shown(), shown().contains("Remove"));
	}

	@Test
	public void examSearchFindsOtherCoursesExams() throws Exception {
		exam(1, 1, "BIO 101", "Introduction to Biology", "A", now + 86400);
		exam(2, 5, "CHEM 210", "Organic Chemistry", "A", now + 2 * 86400);
		tile("Exams", "search_exams", null);
		start("student@example.edu");
		tap("Exams");
		tap("Search");
		// The search covers exam times beyond the user's own courses, such as CHEM 210 of course
		// 5; a query with no match shows the no_exam_times_found message.
		type(R.id.component_search_bar_search_edittext, "Chem");
		assertTrue(shown(), shown().contains("CHEM 210"));
		tap("CHEM 210");
		assertTrue(shown(), shown().contains("Organic Chemistry") && shown().contains("CHEM 210 exams"));
		activity.onBackPressed();
		idle();
		type(R.id.component_search_bar_search_edittext, "History");
		assertTrue(shown(), shown().contains(activity.getString(R.string.no_exam_times_found)));
	}

	@Test
	public void courseMaterialsOfACourse() throws Exception {
		// Materials match courses by course_code, so BIO 101 gets two and Goggles, of CHEM 210,
		// must not appear.
		add("school_course_material", json("course_code", "BIO 101", "title", "Biology textbook", "description", "5th edition"));
		add("school_course_material", json("course_code", "BIO 101", "title", "Lab coat"));
		add("school_course_material", json("course_code", "CHEM 210", "title", "Goggles"));
		tile("Materials", "course_material_list", null);
		start("student@example.edu");
		tap("Materials");
		assertTrue(top() instanceof CourseMaterialListPage);
		// The list shows courses right away, without the minimum-length search hint.
		assertFalse(shown(), shown().contains("Type at least"));
		tap("BIO 101");
		assertTrue(top() instanceof CourseMaterialsSubpage);
		String page = shown();
		assertTrue(page, page.contains("Biology textbook\n5th edition") && page.contains("Lab coat"));
		assertFalse(page, page.contains("Goggles"));
	}
}
