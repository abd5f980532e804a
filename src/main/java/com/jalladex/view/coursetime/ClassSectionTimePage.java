/*
 * Shows the sections a user can still add for one course time code, so that one of them can be
 * picked. The constructor copies the given groups, drops times already added, and keeps only the
 * non-empty groups whose first time carries the selected code. initComponents puts a header string
 * before each new code and then each group into the adapter. The adapter draws strings as text
 * rows and groups as course time rows. Clicking a group row passes that group's code and section
 * name to CourseInfoPage.confirmAddSection, which asks the user to confirm before adding.
 */
package com.jalladex.view.coursetime;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.CourseTimeScheduler;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("InflateParams")
public class ClassSectionTimePage extends SubPage {
    @Nullable
    private final CourseInfoPage parentPage;
    @NonNull
    private final CourseInfoState state;
    private final List<List<SchoolCourseTime>> sectionGroups;

    ClassSectionTimePage(MainView mainView, @Nullable CourseInfoPage parentPage, @NonNull CourseInfoState state, String selectedCode, Set<Integer> addedTimeIds, List<List<SchoolCourseTime>> sectionGroups) {
        super(mainView);

        this.parentPage = parentPage;
        this.state = state;

        // Copies each inner list, so the removals below do not change the caller's lists, such as
        // the shared state's sectionGroups.
        this.sectionGroups = new ArrayList<>();
        for (List<SchoolCourseTime> group : sectionGroups) {
            this.sectionGroups.add(new ArrayList<>(group));
        }

        // drop already added times and keep only the groups of the selected course time code
		for (int i = this.sectionGroups.size() - 1; i >= 0; i--) {
			List<SchoolCourseTime> group = this.sectionGroups.get(i);

			// Walks backwards so that removing by index does not skip the next element. Ids of
			// zero or below are never treated as added.
			for (int j = group.size() - 1; j >= 0; j--) {
				SchoolCourseTime t = group.get(j);

				int id = t.id;
				if (id > 0 && addedTimeIds.contains(id)) {
					group.remove(j);
				}
			}
			// Runs after the removals, so a group whose every time was already added is now empty
			// and is dropped.
			if (group.isEmpty() || !selectedCode.equals(group.get(0).course_time_code)) {
				this.sectionGroups.remove(i);
			}
		}
    }

    // list adapter with course time code headers and section time rows
	private ItemListAdapter<Object> createSectionAdapter() {
		ItemListAdapter<Object> adapter = new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Groups use view type 0 and header strings use type 1. This must stay in line
				// with the count of 2 returned above, or recycled views may be bound to the wrong
				// row kind.
				if (getItem(position) instanceof List<?>) {
					return 0;
				}
				return 1;
			}

			@Override
			protected boolean isItemHighlighted(int position) {
				return false;
			}

			@Override
			protected boolean isItemEnabled(int position) {
				return true;
			}

			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {
				Object o = getItem(position);
				if (!(o instanceof List<?>)) {
					ListItemView.Items.TextItem item = new ListItemView.Items.TextItem(controller.getMainActivity());
					item.setText(o.toString());
					return ListItemView.createView(item, convertView, parent);
				}
				else {
					@SuppressWarnings("unchecked")
					List<SchoolCourseTime> options = (List<SchoolCourseTime>) getItem(position);

					// A null group is treated as empty. Then sampleTime is null and the click
					// passes a null code, which confirmAddSection ignores.
					if (options == null) {
						options = new ArrayList<>();
					}
					SchoolCourseTime sampleTime = options.isEmpty() ? null : options.get(0);

					CalendarEventViewHolder viewHolder = CalendarEventViewHolder.getViewHolder(mainView, parent, convertView);

					// Only the first time's code and section name are captured for the click.
					// confirmAddSection then gathers every group in the state that matches both
					// values.
					String clickCode = sampleTime == null ? null : sampleTime.course_time_code;
					String clickSection = sampleTime == null ? null : sampleTime.section_name;

					String courseTimeActionTitle = controller.getMainActivity().getString(R.string.section) + " " + ((sampleTime == null) ? null : sampleTime.section_name);
					String courseTimeSectionTypeName = sampleTime == null ? null :
							CourseTimeScheduler.getSectionTypeName(controller.getMainActivity(), sampleTime.section_type);

					CourseTimesView.bindCourseTimeRow(controller, state, viewHolder, courseTimeActionTitle, courseTimeSectionTypeName, options,
							new ClickAction(AnalyticsAction.ROW_SELECTION) {
								@Override
								public void onClickImpl(View v, @NonNull ClickCallback callback) {
									CourseInfoPage.confirmAddSection(mainView, state, parentPage, clickCode, clickSection);
									callback.complete();
								}
							});

					return viewHolder.rootView;
				}
			}
		};
		return adapter;
	}


    /** @return the analytics context of this page */
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ADD_SECTION_CLASS_TIME;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_section_time;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}

	@Override
	public void initComponents(View v) {
		ListView lv = (ListView) v.findViewById(R.id.subpage_school_course_section_time_list);
		ArrayAdapter<Object> adapter = createSectionAdapter();

		String preSection = null;
		for (List<SchoolCourseTime> group : sectionGroups) {
			// The constructor keeps only groups of the selected code, so this loop adds exactly
			// one header, before the first group, and none when no group is left.
			SchoolCourseTime t = (group == null || group.isEmpty()) ? null : group.get(0);
			String s = (t == null) ? null : t.course_time_code;
			if (s != null && !StringUtils.areEqual((Object) preSection, (Object) s)) {
				adapter.add(s);
				preSection = s;
			}
			adapter.add(group);
		}
		lv.setAdapter(adapter);
	}
}
