/*
 * Collects the ids of the courses in the schedule manager's service data into a set and hands them
 * to GradeListPage. Duplicate ids collapse, and no courses gives an empty set.
 */
package com.jalladex.view.grades;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.view.MainView;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user's grades in every course of their schedule.
 */
public class GradesPage extends GradeListPage {

	public GradesPage(@NonNull MainView mainView) {
		super(mainView, userCourseIds(mainView));
	}

	@NonNull
	private static Set<Integer> userCourseIds(@NonNull MainView mainView) {
		Set<Integer> ids = new HashSet<>();
		for (SchoolCourse course : mainView.getAppController().getScheduleManager().getServiceData().getCourses()) {
			ids.add(course.id);
		}
		return ids;
	}
}
