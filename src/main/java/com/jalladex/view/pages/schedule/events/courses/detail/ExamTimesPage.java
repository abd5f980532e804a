/*
 * Loads the exam times of one course and either shows an empty message or replaces itself with the
 * exam times list. The request asks for the one course id, and the answer is filtered again to
 * entries of that course before moving to the UI thread. There the wait view is hidden, and a page
 * killed meanwhile does nothing more. Otherwise an empty result shows the text, and a non-empty
 * one closes this page without animation and opens the list page in its place.
 */
package com.jalladex.view.pages.schedule.events.courses.detail;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.examtimes.ExamTimesSubpage;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exam times of one course. It loads them and hands over to the exam times list (where each exam
 * can be added to the schedule); a course without exams shows the empty text here instead.
 */
public class ExamTimesPage extends SubPage {

	private final int courseId;
	private View emptyView;

	public ExamTimesPage(@NonNull MainView mainView, int courseId) {
		super(mainView);
		this.courseId = courseId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EXAM_TIMES;
	}

	@Override
	public String getPageUniqueID() {
		// Appending the course id keeps the pages of different courses apart under the same base
		// id.
		return super.getPageUniqueID() + courseId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_loading_message;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.exam_times;
	}

	@Override
	protected void initComponents(View v) {
		emptyView = v.findViewById(R.id.subpage_loading_message_textview);
		// Hidden until the load ends, so only the wait view shows meanwhile.
		emptyView.setVisibility(View.GONE);
		setWaitViewVisible(true);
		controller.getRequestController().requestExamTimes(Collections.singleton(courseId), new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
			@Override
			public void requestResult(@Nullable final ResourcesListResource<SchoolCourseExamTime> result) {
				// Filled inside the request callback before switching to the UI thread; a failed
				// request leaves it empty and so shows the same text as a course without exams.
				final List<SchoolCourseExamTime> examTimes = new ArrayList<>();
				if (result != null) {
					for (SchoolCourseExamTime examTime : result.resourcesList) {
						if (examTime.school_course_id == courseId) {
							examTimes.add(examTime);
						}
					}
				}
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						// The wait view is already hidden before this check, so a killed page does
						// not leave it showing.
						if (isKilled()) {
							return;
						}
						if (examTimes.isEmpty()) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							// Closing first leaves the list page in this page's place rather than
							// on top of it.
							closeSubPageWithoutAnimation();
							mainView.showPage(new ExamTimesSubpage(mainView, examTimes));
						}
					}
				});
			}
		});
	}
}
