/*
 * Loads everything from the schedule manager: each loadResources call gets the user's calendars
 * and courses, rebuilds the header of terms and course-work buttons, and hands one slice of the
 * courses to the list. The header is a vertical LinearLayout added above the list, and a schedule
 * change calls refreshUI. Rows and buttons open other pages through openPage, passing mainView and
 * either ids or the term.
 */
package com.jalladex.view.page.schedule.courses.user.list;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;
import com.jalladex.view.coursetime.CourseInfoPage;
import com.jalladex.view.myevents.AllCourseAssignmentsPage;
import com.jalladex.view.myevents.AllCourseQuizzesPage;
import com.jalladex.view.search.BaseResourceListPage;
import com.jalladex.view.semester.edit.SemesterContentPage;
import com.jalladex.view.semester.edit.SemesterEditPage;
import com.jalladex.view.uicomponents.ListItemFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The courses in the signed-in user's schedule; a tap opens the course. Above them, the user's
 * terms (each opens its contents), "New term", and the assignments and quizzes of the courses.
 */
public class MyCoursesPage extends BaseResourceListPage<SchoolCourse> {

	private LinearLayout termsView;

	public MyCoursesPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSES;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_courses;
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	public void initComponents(View rootView) {
		termsView = new LinearLayout(controller.getActivity());
		termsView.setOrientation(LinearLayout.VERTICAL);
		super.initComponents(rootView);
		addHeaderView(termsView);
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
		setResourceClickListener(new ItemSelectionListener<SchoolCourse>() {
			@Override
			public void onItemSelected(@Nullable SchoolCourse course, @NonNull ClickCallback callback) {
				if (course == null) {
					return;
				}
				// The course page is opened by id, and the click is reported with that same id.
				openPage(new CourseInfoPage(mainView, course.id));
				callback.completeWithItemId(course.id);
			}
		});
	}

	@Override
	protected void loadResources(final int offset, final int limit, @NonNull String searchText, @NonNull final ListResultCallback<SchoolCourse> callback) {
		controller.getScheduleManager().load(new ResultCallback2<ServiceData>() {
			@Override
			public void result(@NonNull ServiceData data) {
				// Every page load rebuilds the header from this data, not only the first one.
				List<SchoolCourse> courses = data.getCourses();
				showTerms(data.getCalendars(), courses);
				// from is kept within 0..size: with 5 courses, offset 0 and limit 30 give items 0
				// to 4, and an offset past the end gives an empty list, not an exception. The
				// slice is copied because subList is only a view of the schedule's list.
				int from = Math.min(Math.max(0, offset - 1), courses.size());
				callback.onItemsLoaded(new ArrayList<>(courses.subList(from, Math.min(courses.size(), from + limit))));
			}
		});
	}

	@Override
	protected int getResourceId(@NonNull SchoolCourse course) {
		return course.id;
	}

	@Override
	protected String getResourceTitle(@NonNull SchoolCourse course) {
		return course.course_code;
	}

	@Nullable
	@Override
	protected ImageSource getResourceImage(@NonNull SchoolCourse course) {
		return new ImageSource(R.drawable.ic_profile_courses);
	}

	@Override
	protected String getResourceDescription(@NonNull SchoolCourse course) {
		return course.course_name;
	}

	private void showTerms(@NonNull final List<UserCalendar> calendars, @NonNull List<SchoolCourse> courses) {
		// Course ids are collected before posting to the UI thread; both course-work buttons share
		// this one set.
		final Set<Integer> courseIds = new HashSet<>();
		for (SchoolCourse course : courses) {
			courseIds.add(course.id);
		}
		// Views are changed only inside runOnUiThread, whatever thread delivers the schedule data.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps repeated loads from stacking up duplicate rows.
				termsView.removeAllViews();
				List<UserCalendar> terms = new ArrayList<>();
				for (UserCalendar calendar : calendars) {
					// Only course calendars count as terms, earliest start first; the New term row
					// always follows them, then the course-work row.
					if (UserCalendar.isCoursesCalendar(calendar.type)) {
						terms.add(calendar);
					}
				}
				Collections.sort(terms, UserCalendar.ASCENDING_START_COMPARATOR);
				for (UserCalendar term : terms) {
					addTermRow(term.name, term);
				}
				addTermRow(controller.getActivity().getString(R.string.new_term), null);
				LinearLayout courseWork = new LinearLayout(controller.getActivity());
				addCourseWorkButton(courseWork, R.string.assignments, false, courseIds);
				addCourseWorkButton(courseWork, R.string.quizzes, true, courseIds);
				termsView.addView(courseWork);
			}
		});
	}

	/**
	 * A term row opens the term's contents; the row without a term creates one.
	 */
	private void addTermRow(String title, @Nullable final UserCalendar term) {
		ListItemData data = new ListItemData();
		data.setTitle(title);
		data.setImage(new ImageSource(R.drawable.flat_icon_term));
		View row = ListItemFactory.create(controller, null, termsView, data);
		// The analytics action tells the New term row apart from a term row.
		row.setOnClickListener(new ClickAction(term == null ? AnalyticsAction.ADD_BUTTON : AnalyticsAction.VIEW_ALL_TERMS) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openPage(term == null ? new SemesterEditPage(mainView, null) : new SemesterContentPage(mainView, term));
				callback.complete();
			}
		});
		termsView.addView(row);
	}

	/** A button, half the row wide, opening the assignments or the quizzes of the user's courses. */
	private void addCourseWorkButton(@NonNull LinearLayout row, int titleResId, final boolean quizzes, @NonNull final Set<Integer> courseIds) {
		Button button = new Button(controller.getActivity());
		button.setText(titleResId);
		button.setOnClickListener(new ClickAction(AnalyticsAction.VIEW_ALL_DEADLINES) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// quizzes picks which page opens; both get the course ids of the load that built
				// the button.
				openPage(quizzes ? new AllCourseQuizzesPage(mainView, courseIds) : new AllCourseAssignmentsPage(mainView, courseIds));
				callback.complete();
			}
		});
		// Width 0 with weight 1 is what splits the row evenly between the buttons; a third button
		// added the same way would get a third of the row.
		row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}
}
