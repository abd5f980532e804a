/*
 * Base for list pages that show a user's events in upcoming, ongoing and past sections.
 * refreshUIImpl asks the subclass's loadItems for items and keeps those passing matchesFilter. It
 * sorts each item into a group by comparing its start time with the current time, or with the
 * start of today for date-only items, then sorts each group and rebuilds the list adapter on the
 * UI thread. Subclasses supply the item type T and, through the abstract hooks, its UserEvent,
 * times, category text and empty-state resources. initComponents must run before any refresh,
 * because it creates the adapter and footer that updateSections fills.
 */
package com.jalladex.view.myevents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import app.ui.controller.AppController;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.data.courses.entries.CourseEntry;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.jalladex.view.uicomponents.BlockListAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitleWithRawCount;
import com.jalladex.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMyEventsPage<T> extends SubPage {

    /**
     * Compares the UserEvents the items map to through toUserEvent, using
     * UserEvent.NAME_THEN_ID_COMPARATOR; both time comparators fall back to it on ties.
     */
    private final Comparator<T> nameComparator = new Comparator<T>() {
        @Override
        public int compare(final T event1, final T event2) {
            return UserEvent.NAME_THEN_ID_COMPARATOR.compare(toUserEvent(event1), toUserEvent(event2));
        }
    };

    /**
     * Orders the upcoming section, delegating to UserEvent.DEFAULT_COMPARATOR on the mapped
     * UserEvents.
     */
    private final Comparator<T> defaultComparator = new Comparator<T>() {
        @Override
        public int compare(final T event1, final T event2) {
            return UserEvent.DEFAULT_COMPARATOR.compare(toUserEvent(event1), toUserEvent(event2));
        }
    };

    /**
     * Sorts newest edit first. Example: edit times 100 and 200 give a difference of -100, so
     * compare returns 1 and the item edited at 200 sorts ahead; equal times fall back to
     * nameComparator.
     */
    private final Comparator<T> lastEditComparator = new Comparator<T>() {
        @Override
        public int compare(final T event1, final T event2) {
            final long lastEditComparisonRes = getLastEditTime(event1) - getLastEditTime(event2);

            if (lastEditComparisonRes < 0L) {
                return 1;
            }
            if (lastEditComparisonRes > 0L) {
                return -1;
            }

            // Resorting to name comparator
            return nameComparator.compare(event1, event2);
        }
    };

    /**
     * Sorts latest start first, so the past section lists the most recent events at the top; equal
     * start times fall back to nameComparator.
     */
    private final Comparator<T> startTimeComparator = new Comparator<T>() {
        @Override
        public int compare(final T event1, final T event2) {
            final long startTimeComparisonRes = getStartTime(event1) - getStartTime(event2);

            if (startTimeComparisonRes < 0L) {
                return 1;
            }
            if (startTimeComparisonRes > 0L) {
                return -1;
            }

            // Resorting to name comparator
            return nameComparator.compare(event1, event2);
        }
    };

    /**
     * Both are null until initComponents creates them, so updateSections must not run before the
     * view is initialised.
     */
    private UIBEmptyStateListFooter emptyFooter;
    private BlockListAdapter adapter;

    AbstractMyEventsPage(final MainView main_view) {
        super(main_view);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_my_events_listing;
    }

    /**
     * Whether the page should show the + button
     * @return the user event type for the event to create. Null to not show the + button
     */
    @Nullable
    protected abstract Integer getAddEventType();

    /**
     * Default extra value handed to UserEventEditSubPage when the + button creates an event;
     * subclasses may return a value to pass along.
     */
    Integer getAddEventExtra() {
        return null;
    }

    @Override
    protected void actionAddButton(@NonNull final ClickCallback click_callback) {
        // With no add type there is nothing to create, matching initComponents hiding the + button
        // in that case; otherwise the edit page opens with no event id and the subclass's type and
        // extra.
        Integer add_type = getAddEventType();
        if (add_type == null) {
            return;
        }

        openPage(new UserEventEditSubPage(mainView, null, add_type, getAddEventExtra()));
        click_callback.complete();
    }

    /**
     * Optional title for the empty-state footer; null is passed straight to setHintTitleText.
     */
    @Nullable
    @StringRes
    Integer getEmptyTextTitleResId() {
        return null;
    }

    @StringRes
    protected abstract int getEmptyTextResId();

    @DrawableRes
    protected abstract int getEmptyIconResId();

    // region Items Processing

    protected abstract boolean matchesFilter(@NonNull T item);

    /**
     * Returns a new list, so the loaded list is not modified; a null input yields an empty list
     * rather than failing.
     */
    @NonNull
    private List<T> filterMatching(@Nullable final List<T> items) {
        List<T> filtered = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (matchesFilter(item)) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    /**
     * The three sort helpers sort the given list in place, one per section.
     */
    private void sortByLastEdit(@NonNull final List<T> items) {
        Collections.sort(items, lastEditComparator);
    }

    private void sortByStartTime(@NonNull final List<T> items) {
        Collections.sort(items, startTimeComparator);
    }

    private void sortByDefaultOrder(@NonNull final List<T> items) {
        Collections.sort(items, defaultComparator);
    }

    // endregion

    // region Section Updates

    private void addSectionTitle(@StringRes final int title_string_res, final List<T> items) {
        // The title row shows the size of the section's list, so the count matches the rows added
        // after it.
        adapter.add(new UIBListSectionTitleWithRawCount.Params(controller.getActivity()).setTitleTextResId(title_string_res).setCount(items.size()));
    }

    /**
     * Builds one clickable row per item, in list order, so callers must sort before calling.
     */
    private void addItems(final List<T> items) {
        for (final T item : items) {
            final UserEvent ue = toUserEvent(item);

            final String extra;
            final long startTimeMillis = getStartTime(item);

            // -1000 marks an event without a start time, shown as ongoing
            if (startTimeMillis == -1000L) {
                extra = controller.getActivity().getString(R.string.ongoing);
            } else {
                // When showsTime is false the date is formatted by courseAssignmentDateToString
                // and isDateOnly is not consulted.
                extra = showsTime() ?
                        RETimeFormatter.dateTimeToString(controller.getActivity(),
                                RETimeFormatter.Timestamp.fromMillis(startTimeMillis),
                                isDateOnly(item))
                        :
                        RETimeFormatter.courseAssignmentDateToString(controller.getActivity(),
                                RETimeFormatter.Timestamp.fromMillis(startTimeMillis));
            }

            adapter.add(new UIBMyEventsListItem.Params(controller.getActivity())
                    .setCategoryText(getCategoryText(item))
                    .setDateText(extra)
                    .setTitleText(ue.title)
                    .setDescriptionText(ue.description)
                    .setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
                        @Override
                        public void onClickImpl(final View v, @NonNull final ClickCallback click_callback) {
                            // Each row's listener captures its own ue, so a click opens the edit
                            // page for that event's id and type.
                            openPage(new UserEventEditSubPage(mainView, ue.id, ue.type));
                            click_callback.complete();
                        }
                    }));
        }
    }

    /**
     * Rebuilds the whole list from scratch in fixed order: upcoming, ongoing, past. Empty groups
     * get no title row, and the footer is shown only when all three are empty.
     */
    @UiThread
    private void updateSections(@NonNull final List<T> upcoming, @NonNull final List<T> ongoing, @NonNull final List<T> past) {
        adapter.clear();

        if (!upcoming.isEmpty()) {
            addSectionTitle(R.string.upcoming_adjective, upcoming);
            addItems(upcoming);
        }

        if (!ongoing.isEmpty()) {
            addSectionTitle(R.string.ongoing, ongoing);
            addItems(ongoing);
        }

        if (!past.isEmpty()) {
            addSectionTitle(R.string.past_adjective, past);
            addItems(past);
        }

        emptyFooter.setVisible(upcoming.isEmpty() && ongoing.isEmpty() && past.isEmpty());

        // Notifying once after all adds makes the list redraw a single time with the finished
        // content.
        adapter.notifyDataSetChanged();
    }
    // endregion

    // region Implementation hooks

    protected abstract void loadItems(ResultCallback2<List<T>> callback);

    @NonNull
    protected abstract UserEvent toUserEvent(@NonNull T item);

    protected abstract boolean isDateOnly(@NonNull T item);

    protected abstract String getCategoryText(@NonNull T item);

    protected abstract long getStartTime(@NonNull T item);

    protected abstract long getLastEditTime(@NonNull T item);

    /**
     * @return whether to show the time in the UI
     */
    boolean showsTime() {
        return true;
    }

    // endregion

    // region View

    @Override
    protected void initComponents(final View root) {
        // Keeps the + button in step with actionAddButton, which does nothing when getAddEventType
        // is null.
        setAddButtonVisible(getAddEventType() != null);

        final ListView listview = root.findViewById(R.id.subpage_my_events_listing_main_listview);

        // Empty footer
        {
            // The footer is attached below the list and starts hidden until the first
            // updateSections decides whether it is needed.
            emptyFooter = UIBlocksContainer.createUIBlock(controller.getActivity(),
                    new UIBEmptyStateListFooter.Params(controller.getActivity())
                            .setParentListView(listview)
                            .setHintTitleText(getEmptyTextTitleResId())
                            .setHintBodyText(getEmptyTextResId())
                            .setIconImageResId(getEmptyIconResId()));
            listview.addFooterView(emptyFooter.getInflatedView());
            emptyFooter.setVisible(false);
        }

        //Adapter
        {
            // The adapter is told the two params classes it will hold, section titles and event
            // rows; getItemView lets UIBlocksContainer reuse convertView when possible.
            adapter = new BlockListAdapter(controller.getActivity(), UIBListSectionTitleWithRawCount.Params.class, UIBMyEventsListItem.Params.class) {
                @NonNull
                @Override
                public View getItemView(final int position,
                                        final View convertView,
                                        final ViewGroup parent) {
                    AbstractUIBParams abstract_uib_params = (AbstractUIBParams) getItem(position);
                    return UIBlocksContainer.getAsViewHolder(controller.getActivity(), abstract_uib_params, convertView).getInflatedView();
                }

                @Override
                protected boolean isItemEnabled(final int position) {
                    // Only event rows react to taps; section title rows are disabled.
                    return (AbstractUIBParams) getItem(position) instanceof UIBMyEventsListItem.Params;
                }
            };

            listview.setAdapter(adapter);
        }
    }

    @Override
    protected void refreshUIImpl(@NonNull final Runnable refresh_ui_complete_callback) {
        setWaitViewVisible(true);

        loadItems(new ResultCallback2<List<T>>() {
            @Override
            public void result(@NonNull final List<T> items) {
                // A date-only item counts as upcoming for the whole of its day. Example: an item
                // starting exactly at todayHours is upcoming while it is date-only, but would be
                // past in the afternoon if it were timed.
                long currentTime = System.currentTimeMillis();
                long todayHours = StringUtils.getDayStart(currentTime);
                boolean isUpcoming;

                // Separate events into upcoming, ongoing, past
                final List<T> upcoming = new ArrayList<>();
                final List<T> ongoing = new ArrayList<>();
                final List<T> past = new ArrayList<>();

                List<T> filtered = filterMatching(items);
                for (final T item : filtered) {
                    long startTime = getStartTime(item);
                    if (isDateOnly(item)) {
                        isUpcoming = todayHours <= startTime;
                    } else {
                        isUpcoming = currentTime <= startTime;
                    }
                    // The ongoing marker -1000 is below both thresholds, so such items are never
                    // upcoming and land in ongoing; every other non-upcoming item goes to past.
                    if (isUpcoming) {
                        upcoming.add(item);
                    } else if (startTime == -1000L) {
                        ongoing.add(0, item);
                    } else {
                        past.add(0, item);
                    }
                }

                // Each section has its own order: the default order for upcoming, newest edit
                // first for ongoing, latest start first for past.
                sortByDefaultOrder(upcoming);
                sortByLastEdit(ongoing);
                sortByStartTime(past);

                // updateSections changes the adapter and is marked for the UI thread, so the
                // rebuild is posted there regardless of which thread delivers the result.
                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSections(upcoming, ongoing, past);
                    }
                });

                // The completion callback and hiding the wait view run right after the rebuild is
                // posted.
                refresh_ui_complete_callback.run();
                setWaitViewVisible(false);
            }
        });
    }

    // endregion

    @Override
    public void viewAdded() {
        // A schedule change reloads the whole list, and the first refresh runs once the listener
        // is registered.
        super.viewAdded();

        addScheduleListener(new ScheduleListener() {
            @Override
            public void onScheduleChanged() {
                refreshUI();
            }
        });

        refreshUI();
    }

    /**
     * Caches the display name (course code, or course name when there is no code) of the given courses
     */
    static final class CourseNameCache {
        private final AppController controller;
        @NonNull
        private final Set<Integer> course_ids;
        private final Map<Integer, String> course_names = new HashMap<>();

        CourseNameCache(final MainView main_view, @NonNull final Set<Integer> course_ids) {
            this.controller = main_view.getAppController();
            this.course_ids = course_ids;
        }

        /**
         * Returns null for ids outside course_ids, ids not found in the schedule data, or before
         * loadCourses has completed; the filters rely on that null to drop items.
         */
        String getCourseName(int courseId) {
            return course_names.get(courseId);
        }

        /**
         * Scans every course entry of the loaded schedule data and stores a name only for the
         * requested ids; entries are added or overwritten, never removed, across repeated loads.
         */
        void loadCourses(@NonNull final ResultCallback<Void> callback) {
            controller.getDataSyncState().getScheduleManager().load(new ResultCallback2<ServiceData>() {
                @Override
                public void result(@NonNull final ServiceData fullCoursesData) {
                    for (final CourseEntry oci : CourseEntry.entriesOf(fullCoursesData)) {
                        final SchoolCourse course = oci.course;
                        if (course != null && course_ids.contains(course.id)) {
                            // Example: a course with an empty course_code and course_name
                            // "Biology" is stored as "Biology"; with a code, the code is stored
                            // instead.
                            course_names.put(course.id, StringUtils.isNullOrEmpty(course.course_code) ? course.course_name : course.course_code);
                        }
                    }

                    // Called with null once all entries have been scanned, signalling that
                    // getCourseName is ready to use.
                    callback.result(null);
                }
            });
        }
    }
}
