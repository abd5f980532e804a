/*
 * Seeds a term with one course for the student, opens My courses from the profile tab and walks
 * the term pages. The tests view the term's courses, rename it with an empty-name check, delete it
 * and create a new term. Saved terms are read back from the API's user_calendar table.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.view.semester.edit.SemesterContentPage;
import com.jalladex.view.semester.edit.SemesterEditPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Terms, from My courses: a term's courses, editing and deleting the term, and a new term.
 */
public class AcademicTermTest extends AcademicJobBase {

	/** Spring 2027 (not yet begun), holding MATH 201; the seed's term "My courses" holds BIO 101. */
	private void openMyCourses() throws Exception {
		// Course data is switched on for the integration, and user 1 gets an academic account on
		// it.
		seed.getJSONArray("integration_data").getJSONObject(0).put("has_course_data", true);
		add("academic_account", json("id", 1, "integration_id", 1, "user_id", 1));
		term(20, "Spring term", 1800000000L, 1810000000L);
		// The meeting time joins term 20 through calendar_id, and user_id [1] lists the student on
		// MATH 201.
		course(10, "MATH 201", "Linear Algebra", time(1, "Spring term", "A", 1, 1, 36000, 39600, "Hall 2").put("calendar_id", 20))
				.put("user_id", new JSONArray().put(1));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My courses");
	}

	@Test
	public void showsATermsCoursesThenEditsAndDeletesTheTerm() throws Exception {
		openMyCourses();
		assertTrue(shown(), shown().contains("Spring term") && shown().contains("New term"));
		tap("Spring term");

		assertTrue(top() instanceof SemesterContentPage);
		assertTrue(shown(), shown().contains("Spring term") && shown().contains("MATH 201") && shown().contains("Linear Algebra"));
		// Only the tapped term's courses are listed.
		assertFalse(shown(), shown().contains("BIO 101"));

		tapId(R.id.header_settings_button);
		assertTrue(top() instanceof SemesterEditPage);
		// Opening the edit page brings up a dialog first, which Cancel dismisses.
		tapInDialog("Cancel");
		type(R.id.component_semester_info_edition_name_edittext, "");
		tap("Save");
		assertTrue(dialogShown(), dialogShown().contains("The term name cannot be empty."));
		tapInDialog("OK");
		type(R.id.component_semester_info_edition_name_edittext, "Spring 2027");
		tap("Save");
		JSONObject term = (JSONObject) stored("user_calendar/20");
		assertEquals("Spring 2027", term.getString("name"));
		// The saved dates may differ from the seeded ones by up to 86400 seconds.
		assertEquals(1800000000L, term.getLong("active_from"), 86400);
		assertEquals(1810000000L, term.getLong("active_until"), 86400);

		assertTrue(top() instanceof SemesterContentPage);
		tapId(R.id.header_settings_button);
		tapInDialog("Cancel");
		// Delete asks for confirmation, and after Yes the term is gone from the API.
		tap("Delete");
		tapInDialog("Yes");
		assertNull(stored("user_calendar/20"));
	}

	@Test
	public void createsATerm() throws Exception {
		openMyCourses();
		tap("New term");
		assertTrue(top() instanceof SemesterEditPage);
		// The name is typed into the dialog shown when the page opens, and Save then stores the
		// term.
		typeInDialogField("Summer term");
		tapInDialog("OK");
		tap("Save");

		// The query string filters user_calendar by the URL-encoded name; exactly one term is
		// expected, owned by user 1 with type 1.
		JSONArray terms = (JSONArray) stored("user_calendar?name=Summer%20term");
		assertEquals(1, terms.length());
		assertEquals(1, terms.getJSONObject(0).getInt("user_id"));
		assertEquals(1, terms.getJSONObject(0).getInt("type"));
		assertTrue(shown(), shown().contains("Summer term"));
	}
}
