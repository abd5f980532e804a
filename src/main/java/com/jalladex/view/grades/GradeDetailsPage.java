/*
 * Shows the details of one grade, which is fixed when the page is built. When the page is added,
 * refreshUI leads to refreshUIImpl. It hands a task to the controller that starts the course and
 * user-event requests together, then blocks on each result in turn. A missing resource closes the
 * page with that response's HTTP code. Otherwise the results are posted to the UI thread, where
 * populateViews fills the text views and hides the wait view.
 */
package com.jalladex.view.grades;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.Grade;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

class GradeDetailsPage extends SubPage {
	
	/**
	 * Supplies the course id and user event id for both requests, and the grade value shown on
	 * screen.
	 */
	private final Grade grade;
	
	private TextView courseCodeText;
	private TextView gradeTitleText;
	private TextView gradeValueText;
	private TextView descriptionText;

	GradeDetailsPage(@NonNull MainView mainView, @NonNull Grade grade) {
		super(mainView);
		this.grade = grade;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.grade_details;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_grade_details;
	}
	
	@Override
	protected void initComponents(View subPage) {
		// populateViews writes to these views, so initComponents must have run before any refresh
		// delivers results.
		courseCodeText = subPage.findViewById(R.id.subpage_grade_details_course_code_text);
		gradeTitleText = subPage.findViewById(R.id.subpage_grade_details_grade_title_text);
		gradeValueText = subPage.findViewById(R.id.subpage_grade_details_grade_value_text);
		descriptionText = subPage.findViewById(R.id.subpage_grade_details_grade_description_text);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onRefreshUICompleteCallback) {
		// The two waitAndGetResult calls block, so they run inside this task rather than in the
		// caller of refreshUIImpl.
		controller.executeTask(new Runnable() {
			@Override
			public void run() {
				// Both requests are started before waiting on either result
				GetRequestCallBack<SchoolCourse> courseCallBack = new GetRequestCallBack<>();
				controller.getRequestController().getSchoolCourse(grade.course_id, courseCallBack);
				
				GetRequestCallBack<UserEvent> userEventCallBack = new GetRequestCallBack<>();
				controller.getRequestController().getUserEvent(grade.user_event_id, userEventCallBack);
				

				// The course result is checked first, so if it fails the page closes with the
				// course's HTTP code and the user event result is never read.
				SLMAPIRequestResult<SchoolCourse> courseResult = courseCallBack.waitAndGetResult();
				SchoolCourse schoolCourse = SLMAPIRequestResult.getResource(courseResult);
				if (schoolCourse == null) {
					closeSubPageWithHttpErrorCode(SLMAPIRequestResult.getHttpResponseCode(courseResult));
					return;
				}
				SLMAPIRequestResult<UserEvent> userEventResult = userEventCallBack.waitAndGetResult();
				UserEvent userEvent = SLMAPIRequestResult.getResource(userEventResult);
				if (userEvent == null) {
					closeSubPageWithHttpErrorCode(SLMAPIRequestResult.getHttpResponseCode(userEventResult));
					return;
				}
				
				postDetails(schoolCourse, userEvent);
				
				// runOnUiThread posts the work when called off the UI thread, so this callback can
				// run before populateViews has filled the views.
				onRefreshUICompleteCallback.run();
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Each time the view is added, the course and user event are fetched again.
		refreshUI();
	}
	
	private void postDetails(@NonNull final SchoolCourse course, @NonNull final UserEvent userEvent) {
		final Runnable runOnUi = new Runnable() {
			@Override
			public void run() {
				populateViews(course, userEvent);
			}
		};
		// Text views may only be changed on the UI thread, so the view updates are posted there.
		controller.getMainActivity().runOnUiThread(runOnUi);
	}
	
	@UiThread
	private void populateViews(@NonNull final SchoolCourse course, @NonNull final UserEvent userEvent) {
		courseCodeText.setText(course.course_code);
		gradeTitleText.setText(userEvent.title);
		gradeValueText.setText(grade.grade);
		// A null or empty description hides the view entirely with GONE. Setting VISIBLE in the
		// other branch restores a view that an earlier refresh may have hidden.
		if (StringUtils.isNullOrEmpty(userEvent.description)) {
			descriptionText.setVisibility(View.GONE);
		}
		else {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText(userEvent.description);
		}
		
		// The wait view is hidden only after a successful fill; each failure path closes the page
		// instead.
		setWaitViewVisible(false);
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.GRADE_DETAILS;
	}
}
