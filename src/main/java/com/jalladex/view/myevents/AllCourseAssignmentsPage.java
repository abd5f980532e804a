/*
 * Assignment list covering a given set of courses. It keeps schedule items whose course is set and
 * whose extra_id has a cached name among the given course ids. loadItems fills the course name
 * cache first and only then runs the inherited loading, so matchesFilter sees the loaded names.
 * The + button creates events of type 8.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.data.model.ScheduleUserEvent;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;

import java.util.List;
import java.util.Set;

public class AllCourseAssignmentsPage extends AbstractAssignmentListPage {
    private final AbstractMyEventsPage.CourseNameCache courseNames;

    @Override
    protected int getEmptyTextResId() {
        return R.string.assignments_empty_placeholder_text;
    }

    @Override
    protected Integer getAddEventType() {
        // Assignment event type
        return 8;
    }

    @Override
    protected boolean matchesFilter(@NonNull final ScheduleUserEvent item) {
        // Example: an item whose extra_id is not in the constructor's course_ids has no cached
        // name and is dropped, even when its course is set.
        return courseNames.getCourseName(toUserEvent(item).extra_id) != null
                && item.course != null;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.MY_COURSES_ASSIGNMENTS;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.assignments;
    }

    public AllCourseAssignmentsPage(final MainView main_view, @NonNull Set<Integer> course_ids) {
        super(main_view);
        this.courseNames = new CourseNameCache(main_view, course_ids);
    }

    @Override
    protected void loadItems(final ResultCallback2<List<ScheduleUserEvent>> callback) {
        courseNames.loadCourses(new ResultCallback<Void>() {
            @Override
            public void result(@Nullable final Void v) {
                // Runs only after the names are cached, because the filter applied to these items
                // depends on them.
                AllCourseAssignmentsPage.super.loadItems(callback);
            }
        });
    }
}
