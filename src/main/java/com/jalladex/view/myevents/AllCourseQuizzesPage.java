/*
 * Reuses QuizEventsPage for the given course ids, changing only the analytics context it reports.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;

import java.util.Set;

/**
 * The quizzes of the user's courses, opened beside their assignments (AllCourseAssignmentsPage).
 */
public class AllCourseQuizzesPage extends QuizEventsPage {

    public AllCourseQuizzesPage(final MainView main_view, @NonNull final Set<Integer> course_ids) {
        super(main_view, course_ids);
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        // This context is the only difference from QuizEventsPage.
        return AnalyticsContext.MY_COURSES_QUIZZES;
    }
}
