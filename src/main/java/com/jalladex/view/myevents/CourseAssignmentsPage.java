/*
 * Assignment list for one course: keeps schedule items whose course id equals the constructor's id
 * and hands that id as the extra value when the + button creates a new type-8 event.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.data.model.ScheduleUserEvent;
import com.jalladex.view.MainView;

public class CourseAssignmentsPage extends AbstractAssignmentListPage {
    /**
     * Course that this page shows
     */
    private final int courseId;

    @Override
    protected int getEmptyTextResId() {
        return R.string.assignments_empty_placeholder_text;
    }

    @Override
    protected Integer getAddEventExtra() {
        // Passed as the extra argument to UserEventEditSubPage, so the edit page for a new event
        // receives this course id.
        return courseId;
    }

    @Override
    protected Integer getAddEventType() {
        // Assignment event type
        return 8;
    }

    @Override
    protected boolean matchesFilter(@NonNull final ScheduleUserEvent item) {
        // Items with no course are excluded before the id check, so a null course never matches.
        return item.course != null && item.course.id == courseId;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.MY_COURSE_ASSIGNMENTS;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.assignments;
    }

    public CourseAssignmentsPage(final MainView main_view, int courseId) {
        super(main_view);
        this.courseId = courseId;
    }
}
