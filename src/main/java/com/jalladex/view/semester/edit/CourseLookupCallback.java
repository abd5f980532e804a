/*
 * Takes the looked-up course, or null, and chooses the text for the course button. It then posts
 * one call to populateWithCourse on the main looper.
 */
package com.jalladex.view.semester.edit;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback;

/**
 * Answers the course lookup of UserEventEditSubPage: the course button shows the found course's
 * code, or the "associate a course" text when the course is unknown, and the event fields are
 * filled on the UI thread.
 */
class CourseLookupCallback implements ResultCallback<SchoolCourse> {

	@NonNull
	private final UserEventEditSubPage page;
	private final String noCourseText;
	@Nullable
	private final UserEvent event;

	CourseLookupCallback(@NonNull UserEventEditSubPage page, String noCourseText, @Nullable UserEvent event) {
		this.page = page;
		this.noCourseText = noCourseText;
		this.event = event;
	}

	@Override
	public void result(@Nullable SchoolCourse course) {
		// The text is chosen here, on the calling thread. The course object itself is not passed
		// on, only its code.
		final String courseText = course == null ? noCourseText : course.course_code;
		// A new Handler on the main looper is created for each result, so this callback may be
		// answered from any thread and the page is still updated on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				page.populateWithCourse(event, courseText);
			}
		});
	}
}
