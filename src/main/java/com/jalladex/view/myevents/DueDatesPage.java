/*
 * Due-dates page that lists every schedule event without filtering and offers creating type-13
 * events from the + button. Loading, sorting and category labels come from its schedule-backed
 * base class.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.data.model.ScheduleUserEvent;
import com.jalladex.view.MainView;

public class DueDatesPage extends AbstractScheduleEventsPage {

    @Override
    protected int getEmptyTextResId() {
        return R.string.due_dates_empty_placeholder_text;
    }

    @Override
    protected Integer getAddEventType() {
        // Due date event type
        return 13;
    }

    @Override
    protected boolean matchesFilter(@NonNull final ScheduleUserEvent item) {
        // Accepting every item means the sections show the schedule manager's full event list,
        // with assignments and quizzes labelled by type.
        return true;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.MY_DUE_DATES;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.due_dates;
    }

    public DueDatesPage(final MainView main_view) {
        super(main_view);
    }
}
