/*
 * Quiz page built on plain UserEvent values fetched through the user events request rather than
 * from schedule data. loadItems first fills the course name cache for the given course ids, then
 * requests all user events and passes on only those of type 39. matchesFilter drops quizzes whose
 * extra_id has no cached course name, and that same name becomes the row's category text. No +
 * button is shown, dates appear without a time, and the start time also serves as the last edit
 * time.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class QuizEventsPage extends AbstractMyEventsPage<UserEvent> {
    private final AbstractMyEventsPage.CourseNameCache courseNames;

    // region Metadata

    @Override
    protected String getCategoryText(@NonNull final UserEvent event) {
        int courseId = event.extra_id;
        String courseName = courseNames.getCourseName(courseId);
        // Falls back to an empty label when the course name is missing; matchesFilter already
        // drops such items before rows are built.
        return courseName != null ? courseName : "";
    }

    @Nullable
    @StringRes
    @Override
    protected Integer getEmptyTextTitleResId() {
        return R.string.quizzes_empty_placeholder_text_title;
    }

    @StringRes
    @Override
    protected int getEmptyTextResId() {
        return R.string.quizzes_empty_placeholder_text_body;
    }

    @Override
    protected int getEmptyIconResId() {
        return R.drawable.empty_quizzes;
    }

    @Override
    protected boolean matchesFilter(@NonNull final UserEvent item) {
        return courseNames.getCourseName(item.extra_id) != null;
    }

    @Override
    protected boolean isDateOnly(@NonNull final UserEvent item) {
        return false;
    }

    @Nullable
    @Override
    protected Integer getAddEventType() {
        return null;
    }

    @Override
    protected long getLastEditTime(@NonNull final UserEvent event) {
        // Makes the ongoing section sort by start time, latest first, then by name.
        return getStartTime(event);
    }

    @Override
    protected long getStartTime(@NonNull final UserEvent userEvent) {
        // Scales start by 1000 so it compares with millisecond values such as
        // System.currentTimeMillis; a start of -1 becomes -1000, which the base class treats as
        // ongoing.
        return userEvent.start * 1000L;
    }

    @Override
    protected void loadItems(final ResultCallback2<List<UserEvent>> callback) {
        courseNames.loadCourses(new ResultCallback<Void>() {
            @Override
            public void result(@Nullable final Void v) {
                controller.getRequestController().getUserEvents(new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
                    @Override
                    protected void requestResult(@Nullable final ResourcesListResource<UserEvent> result, final int responseCode, final String responseString) {
                        // With no result the page closes using the response code and the callback
                        // is never called, so no sections are rebuilt.
                        if (result == null) {
                            closeSubPageWithHttpErrorCode(responseCode);
                        } else {
                            List<UserEvent> items = new ArrayList<>();
                            for (UserEvent ue : result.resourcesList) {
                                // Event type 39 is a quiz
                                if (ue.type == 39) {
                                    items.add(ue);
                                }
                            }
                            callback.result(items);
                        }
                    }
                });
            }
        });
    }

    @NonNull
    @Override
    protected UserEvent toUserEvent(@NonNull final UserEvent event) {
        return event;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.quizzes;
    }

    @Override
    protected boolean showsTime() {
        // With time hidden, the base class formats dates through courseAssignmentDateToString
        // instead of dateTimeToString.
        return false;
    }


    /**
     * The given course ids decide which courses the cache names, and so which quizzes pass the
     * filter.
     */
    QuizEventsPage(final MainView main_view, @NonNull final Set<Integer> course_ids) {
        super(main_view);
        this.courseNames = new AbstractMyEventsPage.CourseNameCache(main_view, course_ids);
    }
}
