package com.jalladex.view.page.schedule.courses.user.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;
import com.jalladex.view.coursetime.CourseInfoPage;
import com.jalladex.view.search.BaseResourceListPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses in the signed-in user's schedule; a tap opens the course.
 */
public class MyCoursesPage extends BaseResourceListPage<SchoolCourse> {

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
		super.initComponents(rootView);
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
				List<SchoolCourse> courses = data.getCourses();
				int from = Math.min(offset, courses.size());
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
}
