/*
 * Lists grades for a set of class ids by filling in the grade-specific hooks of
 * AbstractResourceListingSubPage. Grades are fetched through getGrades. Each row's title comes
 * from the user event matched through the grade's user_event_id, and the grade value sits in the
 * row's date text. Selecting a row opens a GradeDetailsPage for that grade.
 */
package com.jalladex.view.grades;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Grade;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.courseitems.AbstractResourceListingSubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

import java.util.Set;

public abstract class GradeListPage extends AbstractResourceListingSubPage<Grade> {
	
	/**
	 * The class id set is handed unchanged to the base listing page.
	 */
	GradeListPage(MainView mainView, @NonNull Set<Integer> classesIds) {
		super(mainView, classesIds);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.grades;
	}
	
	@Override
	protected int getEmptyIconResId() {
		return R.drawable.ic_grades_empty;
	}
	
	@Override
	protected int getHintBodyResId() {
		return R.string.grades_empty_placeholder_text;
	}
	
	/**
	 * The grade value, not a date, fills the text slot the base page asks for as date text.
	 */
	@Override
	protected String getDateText(@NonNull Grade grade) {
		return grade.grade;
	}
	
	@Override
	protected int getCourseId(@NonNull Grade grade) {
		return grade.course_id;
	}
	
	@Override
	protected String getTitleText(@NonNull ListingData<Grade> datas, @NonNull Grade grade) {
		// A grade whose user event is not found among the loaded data gets an empty title instead
		// of null.
		UserEvent e = getUserEvent(datas, grade);
		
		if (e == null) {
			return "";
		}
		
		return e.title; 
	}

	@Override
	protected void fetchResources(@NonNull Set<Integer> coursesIds, GetRequestCallBack<ResourcesListResource<Grade>> callback) {
		controller.getRequestController().getGrades(coursesIds, callback);
	}
	
	@Override
	protected @Nullable ItemSelectionListener<AbstractUIBParams> getItemTemplate() {
		return new ItemSelectionListener<AbstractUIBParams>() {
			@Override
			public void onItemSelected(@Nullable AbstractUIBParams pattern, @NonNull ClickCallback clickCallback) {
				// The row's associated object is cast to Grade; when it is null the method returns
				// early and the click callback is not completed.
				Grade grade = (Grade) AbstractUIBParams.getAssociatedObject(pattern);
				
				if (grade == null) {
					return;
				}
				
				openPage(new GradeDetailsPage(mainView, grade));
				
				clickCallback.complete(); 
			}
		};
	}
	
	/**
	 * This same user_event_id is what GradeDetailsPage later fetches for the event title and
	 * description.
	 */
	@Override
	protected int getEventId(@NonNull Grade grade) {
		return grade.user_event_id;
	}

	/**
	 * Declared final, so every subclass reports the same analytics context.
	 */
	@Override
	public final @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSES_GRADES;
	}
}
