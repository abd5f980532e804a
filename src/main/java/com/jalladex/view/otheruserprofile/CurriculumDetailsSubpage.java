/*
 * Builds a read-only list of label and value rows describing one curriculum and shows it in a
 * ListView, with the page titled by the degree name. initComponents creates an adapter of (title,
 * description) pairs and appends rows in a fixed order: faculty, degree and program when
 * non-empty, then department, major and minor sections from extra_info, then type, status and year
 * of study. Helper methods turn the coded type and status values into localized text. addSection
 * folds a list of sub-curricula into a single multi-line row.
 */
package com.jalladex.view.otheruserprofile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserCurriculum;
import com.jalladex.studentlifemobileapi.resource.subresource.SubCurriculum;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.ListItemFactory;

import java.util.List;

import app.ui.utils.DialogUtils;

/**
 * {@link SubPage} that displays the details (not summary) of a {@link UserCurriculum}
 */
public class CurriculumDetailsSubpage extends SubPage {

    /**
     * Set once in the constructor; supplies the page title and every row's value.
     */
    @NonNull
    private final UserCurriculum curriculum;

    public CurriculumDetailsSubpage(MainView mainView, @NonNull UserCurriculum curriculum) {
        super(mainView);

        this.curriculum = curriculum;
    }

    /**
     * Maps 1 to the primary label and 2 to the secondary label; any other code gives an empty
     * string, so the type row still appears but with a blank value.
     */
    private String getCurriculumTypeName(int curriculum_type) {
        switch (curriculum_type) {
            case 1: {
                return controller.getMainActivity().getString(R.string.curriculum_type_primary);
            }
            case 2: {
                return controller.getMainActivity().getString(R.string.curriculum_type_secondary);
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Appends the joined concentrations in parentheses straight after the name, only when there
     * are any, so a sub-curriculum without concentrations yields just its name; concentrations
     * must be non-null for isEmpty.
     */
    private static String formatSubCurriculum(SubCurriculum subCurriculum) {

        StringBuilder sb = new StringBuilder();
        sb.append(subCurriculum.name);

        if (!subCurriculum.concentrations.isEmpty()) {
            sb.append("(");
            sb.append(StringUtils.join(subCurriculum.concentrations));
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * Calling equals on the literal means a null status falls through to an empty string instead
     * of throwing.
     */
    private String getAcademicStatusName(String academic_status) {
        if ("U".equals(academic_status)) {
            return controller.getMainActivity().getString(R.string.curriculum_status_undergraduate);
        }
        if ("G".equals(academic_status)) {
            return controller.getMainActivity().getString(R.string.curriculum_status_graduate);
        }
        if ("P".equals(academic_status)) {
            return controller.getMainActivity().getString(R.string.curriculum_status_postgraduate);
        }
        return "";
    }

    /**
     * Separates entries with newlines, none leading or trailing, so majors A and B give "A\nB";
     * callers skip empty lists, which would otherwise add a row with an empty description.
     */
    private static void addSection(ItemListAdapter<Pair<String, String>> adapter, int title_stringID, @NonNull List<SubCurriculum> subCurriculums) {

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (SubCurriculum subCurriculum : subCurriculums) {
            if (first) {
                first = false;
            } else {
                sb.append("\n");
            }
            sb.append(formatSubCurriculum(subCurriculum));
        }

        adapter.add(new Pair<String, String>(adapter.getContext().getString(title_stringID), sb.toString()));
    }

    /*
     * Analytics
     */

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.CURRICULUM_DETAILS;
    }

    /*
     * Base Subpage Implementation
     */

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_curriculum_details;
    }

    @Override
    protected String getTitleString() {
        return curriculum.degree_name;
    }

    @Override
    protected void initComponents(View root) {

        ListView listView = root.findViewById(R.id.subpage_curriculum_details_textview);

        ItemListAdapter<Pair<String, String>> adapter = new ItemListAdapter<Pair<String, String>>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

            @NonNull
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                Pair<String, String> item = getItem(position);

                ListItemData itemData = new ListItemData();
                itemData.setTitle(item.getFirst());
                itemData.setDescription(item.getSecond());

                // The factory receives convertView, so a recycled row view can be filled instead
                // of building a new one.
                ListItemView.ViewHolder holder = ListItemFactory.createListItem(controller, convertView, parent, itemData);

                // Unlimited lines let the multi-line section rows from addSection show in full.
                holder.text.setMaxLines(Integer.MAX_VALUE);

                // 8dp top and bottom padding with wrap-content height lets each row grow to fit
                // its text instead of keeping a fixed height.
                int paddingPx = (int) DialogUtils.dpToPx(controller.getMainActivity(), 8f);
                holder.rootView.setPadding(holder.rootView.getPaddingLeft(), paddingPx, holder.rootView.getPaddingRight(), paddingPx);
                ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.rootView.setLayoutParams(params);

                return holder.rootView;
            }

            // Reports every position as disabled, so the rows are display only.
            @Override
            protected boolean isItemEnabled(int position) {
                return false;
            }
        };

        // The order of the add calls below is the order the rows appear on screen.
        if (!StringUtils.isNullOrEmpty(curriculum.faculty_name)) {
            adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_faculty), curriculum.faculty_name));
        }

        if (!StringUtils.isNullOrEmpty(curriculum.degree_name)) {
            adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_degree), curriculum.degree_name));
        }

        if (!StringUtils.isNullOrEmpty(curriculum.program_name)) {
            adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_program), curriculum.program_name));
        }

        // extra_info is optional; when it is null none of the three section rows is added.
        if (curriculum.extra_info != null) {

            if (!curriculum.extra_info.departments.isEmpty()) {
                addSection(adapter, R.string.curriculum_departments, curriculum.extra_info.departments);
            }

            if (!curriculum.extra_info.majors.isEmpty()) {
                addSection(adapter, R.string.curriculum_majors, curriculum.extra_info.majors);
            }

            if (!curriculum.extra_info.minors.isEmpty()) {
                addSection(adapter, R.string.curriculum_minors, curriculum.extra_info.minors);
            }
        }

        // Type and status rows are added unconditionally, even when their mapped label is empty.
        adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_type), getCurriculumTypeName(curriculum.curriculum_type)));

        adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_status), getAcademicStatusName(curriculum.academic_status)));

        if (!StringUtils.isNullOrEmpty(Integer.toString(curriculum.year_of_study))) {
            // Year of study is shown as its decimal text, e.g. 3 becomes "3".
            adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_year_of_study), Integer.toString(curriculum.year_of_study)));
        }

        // The adapter is attached only after every row has been added.
        listView.setAdapter(adapter);
    }

}
