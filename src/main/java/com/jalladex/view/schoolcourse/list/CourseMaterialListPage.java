/*
 * Lists the user's courses grouped by calendar and lets only courses that have course materials be
 * tapped, which opens their materials subpage. Before the inherited grouping runs, filterItems
 * gathers the course codes of the loaded entries, requests materials for them and records which
 * codes came back. isCourseSelectable then checks each row against that set. The set is shared
 * state that is refilled on each filter pass, so selectability is only correct once the request
 * has answered.
 */
package com.jalladex.view.schoolcourse.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.data.courses.entries.CourseEntry;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.academics.courses.details.subpages.CourseMaterialsSubpage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CourseMaterialListPage extends SchoolCourseListPage {

    /**
     * Course codes for which the materials request returned at least one material; matched by code
     * rather than by course id.
     */
    private final Set<String> courseCodesWithMaterials = new TreeSet<>();

    public CourseMaterialListPage(MainView mainView) {
        super(mainView);
    }

    @Override
    protected void onCourseClicked(SchoolCourse course, ClickCallback clickCallback) {
        openPage(new CourseMaterialsSubpage(mainView, course.id));
        clickCallback.complete();
    }

    @Override
    protected void filterItems(final List<Object> items, final ResultCallback<List<Object>> result) {
        // Cleared first so codes from an earlier pass do not keep rows selectable; until the
        // request below answers, no course is selectable.
        courseCodesWithMaterials.clear();
        Set<String> codes = new TreeSet<>();
        if (items != null) {
            for (CourseEntry cci : (List<CourseEntry>) (List<?>) items) {
                SchoolCourse course = cci.course;
                if (course == null) {
                    continue;
                }
                // The TreeSet drops duplicates, so a course that appears in several calendars is
                // requested once; codes A, B, A give the request {A, B}.
                codes.add(course.course_code);
            }
        }

        controller.getRequestController()
                .requestCourseMaterials(codes, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<SchoolCourseMaterial> courseMaterialResourcesListResource) {
                        // On a null response the set stays empty, so every course is still listed
                        // but none can be tapped.
                        if (courseMaterialResourcesListResource != null) {
                            for (SchoolCourseMaterial material : courseMaterialResourcesListResource.resourcesList) {
                                courseCodesWithMaterials.add(material.course_code);
                            }
                        }
                        // The grouping into calendar sections runs only after the materials
                        // answer, so the rows and the selectable set arrive together.
                        CourseMaterialListPage.super.filterItems(items, result);
                    }
                });
    }


    @Override
    protected boolean isCourseSelectable(@NonNull Object item) {
        return item instanceof SchoolCourse &&
               courseCodesWithMaterials.contains(((SchoolCourse) item).course_code);
    }

    @Override
    @Nullable
    protected SearchProvider<SchoolCourse> createSearchProvider() {
        return null;
    }


    @Override
    protected int getEmptyStateResId() {
        return R.string.school_course_material_empty_state_text;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.COURSE_MATERIAL_LIST;
    }
}
