/*
 * Lists the user's courses grouped by calendar, lets courses with scheduled exams be tapped to
 * open their exam times, and adds a search over exam times. filterItems collects the ids of the
 * loaded courses and requests their exam times. Through fillExamTimes it stores them per course id
 * and marks those ids as having exams, and only then does the inherited grouping run. The search
 * provider fills a second map from search results and builds course rows from the exam data
 * itself. onCourseClicked looks in the loaded map first and the search map second, so courses
 * reached either way open their exams.
 */
package com.jalladex.view.schoolcourse.list;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.data.courses.entries.CourseEntry;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.examtimes.ExamTimesSubpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class ExamTimeListPage extends SchoolCourseListPage {

    /**
     * Exam times per course id from the request for the user's own courses; refilled on each
     * filter pass.
     */
    private final Map<Integer, List<SchoolCourseExamTime>> examTimesByCourseId  = new HashMap<>();
    /**
     * Ids of courses that have at least one exam, checked by isCourseSelectable.
     */
    private final Set<Integer>                             courseIdsWithExams   = new TreeSet<>();
    /**
     * Exam times per course id from the latest search, kept apart so a search does not replace the
     * loaded courses' exams.
     */
    private final Map<Integer, List<SchoolCourseExamTime>> searchExamTimesByCourseId = new HashMap<>();

    public ExamTimeListPage(MainView mainView) {
        super(mainView);
    }

    /**
     * Groups exam times by school_course_id into map, which is cleared first. The first time an id
     * is seen, it is added to set, and a SchoolCourse built from the exam's id, name and code
     * (empty description) is added to list; either may be null to skip it. Exams with ids 5, 5, 7
     * give the map {5: [two exams], 7: [one]}, add 5 and 7 to set, and add two courses to list in
     * first-seen order. A null response leaves the map empty and set and list untouched.
     */
    private void fillExamTimes(Map<Integer, List<SchoolCourseExamTime>> map, ResourcesListResource<SchoolCourseExamTime> examTimes, @Nullable Set<Integer> set, @Nullable List<SchoolCourse> list) {
        map.clear();
        if (examTimes == null) {
            return; // early termination
        }
        for (SchoolCourseExamTime examTime : examTimes.resourcesList) {
            List<SchoolCourseExamTime> list1 = map.get(examTime.school_course_id);
            if (list1 == null) {
                list1 = new ArrayList<>();
                map.put(examTime.school_course_id, list1);
                if (set != null) {
                    set.add(examTime.school_course_id);
                }
                if (list != null) {
                    list.add(new SchoolCourse(examTime.school_course_id, examTime.course_name, examTime.course_code, ""));
                }
            }
            list1.add(examTime);
        }
    }

    @Override
    protected void onCourseClicked(SchoolCourse course, ClickCallback clickCallback) {
        if (course == null) {
            return; // early termination
        }
        // Loaded courses take priority, and a course reached from search results falls back to the
        // search map. If neither holds the id, nothing opens and the callback is not completed.
        List<SchoolCourseExamTime> list = examTimesByCourseId.get(course.id);
        if (list == null) {
            list = searchExamTimesByCourseId.get(course.id);
            if (list == null) {

                return; // early termination
            }
        }
        openPage(new ExamTimesSubpage(mainView, list));

        clickCallback.complete();
    }

    @Override
    protected void filterItems(final List<Object> argItems, final ResultCallback<List<Object>> result) {
        Set<Integer> ids = new TreeSet<>();
        for (CourseEntry cci : (List<CourseEntry>) (List<?>) argItems) {
            // Null entries and entries without a course are skipped; ids go into a TreeSet so each
            // course is requested once.
            if (cci == null) {
                continue;
            }
            SchoolCourse course = cci.course;
            if (course == null) {
                continue;
            }
            ids.add(course.id);
        }

        controller.getRequestController()
                .requestExamTimes(ids, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<SchoolCourseExamTime> examTimes) {
                        // Passes null for the list because the displayed rows already come from
                        // the schedule; only the map and the id set are filled.
                        fillExamTimes(examTimesByCourseId, examTimes, courseIdsWithExams, null);
                        ExamTimeListPage.super.filterItems(argItems, result);
                    }
                });
    }


    @Override
    protected boolean isCourseSelectable(@NonNull Object item) {
        // Selectability here is by course id, unlike CourseMaterialListPage, which matches by
        // course code.
        return item instanceof SchoolCourse &&
               courseIdsWithExams.contains(((SchoolCourse) item).id);
    }

    @Override
    @Nullable
    protected SearchProvider<SchoolCourse> createSearchProvider() {
        return new SearchProvider<SchoolCourse>() {
            @Override
            public void search(String searchText, final ResultCallback<List<SchoolCourse>> schoolCourseList) {
                controller.getRequestController()
                        .searchExamTimes(searchText, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
                            @Override
                            protected void requestResult(ResourcesListResource<SchoolCourseExamTime> examTimes) {
                                ArrayList<SchoolCourse> schoolCourses = new ArrayList<>();
                                // Search rows are made from the exam data, one per distinct course
                                // in the results, and their exams are stored so onCourseClicked
                                // can find them.
                                fillExamTimes(searchExamTimesByCourseId, examTimes, null, schoolCourses);
                                schoolCourseList.result(schoolCourses);
                            }
                        });
            }

            @Override
            public int getNoResultsResId() {
                return R.string.no_exam_times_found;
            }
        };
    }

    @Override
    protected int getEmptyStateResId() {
        return R.string.school_course_exams_empty_state_text;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.EXAM_SEARCH;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.exams;
    }
}
