/*
 * Base for pages that show the user's schedule courses as one list split into calendar sections;
 * subclasses decide what a tap opens and which rows may be tapped. loadItems turns the schedule
 * data into CourseEntry objects. After the inherited filtering, filterItems groups them by
 * calendar id into a flat list where each calendar name String is followed by its SchoolCourse
 * rows. The adapter tells these apart by type: names are drawn as plain text headers and courses
 * with bindCourseRow, and only course rows that pass isCourseSelectable are enabled. Schedule
 * changes trigger a UI refresh.
 */
package com.jalladex.view.schoolcourse.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.data.courses.entries.CourseEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.searchlist.SearchListPage;
import com.jalladex.view.uicomponents.ListItemFactory;
import app.ui.utils.ImageSources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SchoolCourseListPage extends SearchListPage<Object, SchoolCourse> {

    /**
     * Package-private, so only pages in this package can extend it.
     */
    SchoolCourseListPage(MainView mainView) {
        super(mainView);
    }

    /**
     * Binds a SchoolCourse to display in a ListItemData view
     */
    public static void bindCourseRow(@NonNull ListItemData listItemData, @NonNull SchoolCourse course) {
        // Rows use the course icon and no chevron. The title is always the course code, while
        // subtitle and description are set only when the course has a non-empty name or
        // description.
        listItemData.setStyle(ListItemView.Style.VERY_BIG_ROW_ROUND);
        listItemData.setImage(new ImageSources.ImageSource(R.drawable.flat_course_icon_0));
        listItemData.setChevronVisible(false);

        //set main title of row
        listItemData.setTitle(course.course_code);
        if (!StringUtils.isEmpty(course.course_name)) {
            listItemData.setSubtitle(course.course_name);
        }

        //set description of row
        if (!StringUtils.isEmpty(course.course_description)) {
            listItemData.setDescription(course.course_description);
        }
    }


    /**
     * Called only for SchoolCourse rows, which onItemClick picks out from the mixed list.
     */
    protected abstract void onCourseClicked(SchoolCourse course, ClickCallback clickCallback);

    /**
     * Decides whether a course row is enabled; the adapter calls it only for course rows, so it
     * never sees header strings.
     */
    protected abstract boolean isCourseSelectable(@NonNull Object item);

    @Override
    protected boolean matchesFilter(@NonNull Object item) {
        // Every item passes; subclasses narrow the list through isCourseSelectable, which disables
        // rows rather than hiding them.
        return true;
    }

    @Override
    protected void loadItems(final ResultCallback<List<Object>> result) {
        // The list handed on holds CourseEntry objects even though the page is typed on
        // Object. filterItems relies on this and casts them back.
        controller.getDataSyncState().getScheduleManager().load(new ResultCallback2<ServiceData>() {
            @Override
            public void result(@NonNull ServiceData response) {

                // Entries are copied into a List<Object> to match the page's item type.
                List<CourseEntry> courseCalendarItems = CourseEntry.entriesOf(response);
                List<Object> results = new ArrayList<>();
                results.addAll(courseCalendarItems);

                result.result(results);
            }
        });
    }

    @Override
    protected void onItemClick(@NonNull Object item, ClickCallback clickCallback) {
        // Section headers are Strings and are ignored here; only courses reach onCourseClicked.
        if (item instanceof SchoolCourse) {
            onCourseClicked((SchoolCourse) item, clickCallback);
        }
    }

    @Override
    protected void filterItems(List<Object> items, final ResultCallback<List<Object>> result) {
        super.filterItems(items, new ResultCallback<List<Object>>() {
            @Override
            public void result(@Nullable List<Object> items) {
                // Keyed by calendar id; each value pairs the calendar's name, used as the section
                // header, with its courses in entry order.
                Map<Integer, Pair<String, List<SchoolCourse>>> map = new HashMap<>();
                if (items != null) {
                    // Items are assumed to still be CourseEntry here, as produced by
                    // loadItems.
                    for (CourseEntry courseCalendarItem : (List<CourseEntry>) (List<?>) items) {
                        UserCalendar calendar = courseCalendarItem.calendar;
                        SchoolCourse schoolCourse = courseCalendarItem.course;
                        // Entries lacking either a calendar or a course cannot be placed in a
                        // section and are left out.
                        if (calendar == null || schoolCourse == null) {
                            continue;
                        }
                        Pair<String, List<SchoolCourse>> pair = map.get(calendar.id);
                        if (pair == null) {
                            // A section is created on the first course of its calendar. Entries (1
                            // Fall, A), (2 Winter, B), (1 Fall, C) give 1 -> (Fall, [A, C]) and 2
                            // -> (Winter, [B]).
                            pair = new Pair<>(calendar.name, new ArrayList<SchoolCourse>());
                            map.put(calendar.id, pair);
                        }
                        pair.getSecond()
                                .add(schoolCourse);
                    }
                }
                // then filter out all sections that are empty
                for (Integer id : map.keySet()) {
                    Pair<String, List<SchoolCourse>> pair = map.get(id);
                    if (pair == null || !pair.getSecond()
                            .isEmpty()) {
                        continue;
                    }
                    map.remove(id);
                }
                // finally, build the list
                List<Object> results = new ArrayList<>();
                // Sections come out in HashMap key order, not sorted by name or id. The example
                // above becomes a flat list such as [Fall, A, C, Winter, B], with each header
                // directly before its courses.
                for (Integer id : map.keySet()) {
                    Pair<String, List<SchoolCourse>> pair = map.get(id);
                    if (pair == null) {
                        continue;
                    }
                    results.add(pair.getFirst());
                    results.addAll(pair.getSecond());
                }
                // A null input list yields an empty result rather than null.
                result.result(results);
            }
        });
    }

    @Override
    @NonNull
    protected ItemListAdapter<Object> createAdapter() {
        return new ItemListAdapter<Object>(controller.getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            @NonNull
            public View getItemView(int position, View convertView, ViewGroup parent) {
                // Every String item is a section header and every other item is cast to
                // SchoolCourse, matching the list built by filterItems.
                Object item = getItem(position);

                if (item instanceof String) {
                    String calendarName = (String) item;

                    return ListItemView.createView(new ListItemView.Items.TextItem(controller.getActivity()).setText(calendarName), convertView, parent);
                }
                else {
                    // A fresh ListItemData for each row, so fields that bindCourseRow skips stay
                    // at their defaults instead of carrying over from another course.
                    ListItemData listItemData = new ListItemData();
                    bindCourseRow(listItemData, (SchoolCourse) item);
                    return ListItemFactory.create(controller, convertView, parent, listItemData);
                }
            }

            @Override
            protected boolean isItemEnabled(int position) {
                // Checking the view type first keeps header strings disabled and keeps them out of
                // isCourseSelectable.
                return getItemViewType(position) == 1 && isCourseSelectable(getItem(position));
            }

            @Override
            public int getItemViewType(int position) {
                // Types 0 (header) and 1 (course) must stay within getViewTypeCount so recycled
                // views are reused only for rows of the same kind.
                if (getItem(position) instanceof String) {
                    return 0;
                }
                else {
                    return 1;
                }
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
    }

    @Override
    protected void initComponents(View rootView) {
        super.initComponents(rootView);

        // Refreshes the list whenever the schedule changes, so added or removed courses show up
        // without reopening the page.
        addScheduleListener(new ScheduleListener() {
            @Override
            public void onScheduleChanged() {
                refreshUI();
            }
        });
    }
}
