/*
 * Base for pages whose items are ScheduleUserEvent values read from the schedule manager's service
 * data. Items are loaded synchronously from data the manager already holds, and each is mapped to
 * its wrapped UserEvent for sorting and display. Items are never treated as date-only and are
 * labelled by event type. When the view is added and the session is logged in, the page also asks
 * the schedule manager to refresh.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.schedule.data.model.ScheduleUserEvent;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;

import java.util.List;

public abstract class AbstractScheduleEventsPage extends AbstractMyEventsPage<ScheduleUserEvent> {

    AbstractScheduleEventsPage(MainView main_view) {
        super(main_view);
    }

    @Override
    protected String getCategoryText(@NonNull final ScheduleUserEvent item) {
        // Event type 8 is an assignment, 39 a quiz
        int id = item.userEvent.type == 8
                ? R.string.assignment
                :
                (item.userEvent.type == 39
                        ? R.string.quiz
                        : R.string.due_date);
        return controller.getActivity().getString(id);
    }

    @Override
    protected void loadItems(ResultCallback2<List<ScheduleUserEvent>> callback) {
        // The callback runs before this method returns, using whatever schedule data the manager
        // currently holds.
        callback.result(ScheduleUserEvent.listFrom(controller.getDataSyncState().getScheduleManager().getServiceData()));
    }

    @NonNull
    @Override
    protected UserEvent toUserEvent(@NonNull final ScheduleUserEvent e) {
        return e.userEvent;
    }

    @Override
    protected int getEmptyIconResId() {
        return R.drawable.empty_assignments;
    }

    @Override
    protected long getLastEditTime(@NonNull final ScheduleUserEvent e) {
        return e.userEvent.last_edit_time;
    }

    @Override
    protected long getStartTime(@NonNull final ScheduleUserEvent e) {
        return e.userEvent.getStartTimeEpochMillis();
    }

    @Override
    protected boolean isDateOnly(@NonNull final ScheduleUserEvent e) {
        // Schedule items are always compared against the current time, never the start of today,
        // when grouping.
        return false;
    }

    @Override
    public void viewAdded() {
        // super runs first, so the listener that refreshes the list is registered before the
        // schedule refresh is requested.
        super.viewAdded();

        if (controller.getSessionService().isLoggedIn()) {
            controller.getDataSyncState().getScheduleManager().refresh();
        }
    }
}
