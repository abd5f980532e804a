/*
 * Narrows the schedule events loaded by the base page to assignments before passing them on.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.schedule.data.model.ScheduleUserEvent;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the assignment lists: the schedule's assignments (user events of type 8), which the
 * subclasses then filter by course.
 */
public abstract class AbstractAssignmentListPage extends AbstractScheduleEventsPage {

    AbstractAssignmentListPage(final MainView main_view) {
        super(main_view);
    }

    @Override
    protected void loadItems(final ResultCallback2<List<ScheduleUserEvent>> callback) {
        // The base loader runs unchanged; this wrapper only filters its result.
        super.loadItems(new ResultCallback2<List<ScheduleUserEvent>>() {
            @Override
            public void result(@NonNull final List<ScheduleUserEvent> events) {
                final List<ScheduleUserEvent> assignments = new ArrayList<>();
                for (final ScheduleUserEvent event : events) {
                    // Only events whose user event type is 8 pass; the original order is kept, and
                    // an empty input gives an empty list.
                    if (event.userEvent.type == 8) {
                        assignments.add(event);
                    }
                }
                // The subclass callback always gets a new list, never the base page's own.
                callback.result(assignments);
            }
        });
    }
}
