/*
 * Binds the shared CourseInfoState to the course info layout. refresh copies the course text and
 * the section groups into a list adapter. The adapter builds each row through createSectionRow,
 * which reuses a CalendarEventViewHolder and hands the row to bindCourseTimeRow. bindCourseTimeRow
 * is static and takes the state, the title and the click action as arguments, so it needs nothing
 * from an instance. A click on a row goes to CourseInfoPage.confirmAddSection with the section's
 * course time code and section name.
 */
package com.jalladex.view.coursetime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.CourseTimeScheduler;
import com.jalladex.view.myevents.CourseAssignmentsPage;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder;

import java.util.List;

/**
 * The body of CourseInfoPage: code, name and description of the course, the button to its
 * assignments, then one row per school section. A section already in the user's calendars is
 * marked as added; tapping another one asks to add it.
 */
class CourseTimesView {

	private final MainView mainView;
	@Nullable
	private final CourseInfoPage page;
	private final CourseInfoState state;

	private final TextView codeTextView;
	private final TextView nameTextView;
	private final TextView descriptionTextView;
	private final TextView emptyTextView;
	private final ArrayAdapter<List<SchoolCourseTime>> adapter;

	CourseTimesView(@NonNull final MainView mainView, @Nullable CourseInfoPage page, @NonNull View view, @NonNull CourseInfoState state) {
		this.mainView = mainView;
		this.page = page;
		this.state = state;
		codeTextView = view.findViewById(R.id.subpage_school_course_info_code_textview);
		nameTextView = view.findViewById(R.id.subpage_school_course_info_name_textview);
		descriptionTextView = view.findViewById(R.id.subpage_school_course_info_description_textview);
		emptyTextView = view.findViewById(R.id.subpage_school_course_info_empty_textview);
		ListView listView = view.findViewById(R.id.subpage_school_course_info_sections_listview);
		// Opens the course's assignments by state.courseId, so the button follows the id that load
		// replaced with the found course's id.
		view.findViewById(R.id.subpage_school_course_info_assignments_button).setOnClickListener(new ClickAction(AnalyticsAction.VIEW_ALL_DEADLINES) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				mainView.showPage(new CourseAssignmentsPage(mainView, state.courseId));
				callback.complete();
			}
		});

		// simple_list_item_1 is only the adapter's default layout; getView is overridden, so every
		// row comes from createSectionRow.
		adapter = new ArrayAdapter<List<SchoolCourseTime>>(mainView.getAppController().getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				return createSectionRow(getItem(position), convertView, parent);
			}
		};
		listView.setAdapter(adapter);
	}

	@NonNull
	private View createSectionRow(@Nullable List<SchoolCourseTime> group, @Nullable View convertView, @NonNull ViewGroup parent) {
		final AppController controller = mainView.getAppController();
		CalendarEventViewHolder viewHolder = CalendarEventViewHolder.getViewHolder(mainView, parent, convertView);
		// A null or empty group returns the row without binding anything to it.
		if (group == null || group.isEmpty()) {
			return viewHolder.rootView;
		}
		// The group's first time supplies the title, the type name and the values passed on a
		// click.
		final SchoolCourseTime sample = group.get(0);
		String title = controller.getMainActivity().getString(R.string.section) + " " + sample.section_name;
		String typeName = CourseTimeScheduler.getSectionTypeName(controller.getMainActivity(), sample.section_type);
		bindCourseTimeRow(controller, state, viewHolder, title, typeName, group, new ClickAction(AnalyticsAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				CourseInfoPage.confirmAddSection(mainView, state, page, sample.course_time_code, sample.section_name);
				callback.complete();
			}
		});
		return viewHolder.rootView;
	}

	/**
	 * Fills one section row: title, section type with location and active dates, and the time
	 * range. A section whose times are all added gets the "added" note and no click action.
	 */
	static void bindCourseTimeRow(@NonNull AppController controller, @NonNull CourseInfoState state, @NonNull CalendarEventViewHolder viewHolder, String title, @Nullable String sectionTypeName, @NonNull List<SchoolCourseTime> options, @NonNull View.OnClickListener clickAction) {
		// Starts true only for a non-empty list and turns false at the first time not in
		// addedTimeIds. For example, with times 5 and 7 and addedTimeIds {5}, the row stays
		// clickable.
		boolean allAdded = !options.isEmpty();
		for (SchoolCourseTime t : options) {
			if (!state.addedTimeIds.contains(t.id)) {
				allAdded = false;
				break;
			}
		}

		// The subtitle is built as "type - location", then the active dates, then the added note,
		// each later part on its own line. An empty part is skipped together with its separator.
		StringBuilder description = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(sectionTypeName)) {
			description.append(sectionTypeName);
		}
		// The location is taken from the first time only.
		if (!options.isEmpty() && !StringUtils.isNullOrEmpty(options.get(0).location)) {
			if (description.length() > 0) {
				description.append(" - ");
			}
			description.append(options.get(0).location);
		}
		String activeDates = CourseTimeScheduler.formatActiveDates(controller.getMainActivity(), options);
		if (!activeDates.isEmpty()) {
			if (description.length() > 0) {
				description.append('\n');
			}
			description.append(activeDates);
		}
		if (allAdded) {
			if (description.length() > 0) {
				description.append('\n');
			}
			description.append(controller.getMainActivity().getString(R.string.section_added));
		}

		viewHolder.titleTextView.setText(title);
		viewHolder.subtitleTextView.setText(description);
		viewHolder.timeTextView.setText(CourseTimeScheduler.formatTimeRange(controller.getMainActivity(), options));
		// An added section gets no listener and is disabled, so it cannot be picked again.
		viewHolder.rootView.setOnClickListener(allAdded ? null : clickAction);
		viewHolder.rootView.setEnabled(!allAdded);
	}

	/**
	 * Redraws from the shared state; called by CourseInfoPage after each load step.
	 */
	void refresh() {
		// Recomputed first, since the calendars or sections may have changed since the rows were
		// last drawn.
		state.updateAddedTimeIds();
		codeTextView.setText(state.courseCode == null ? "" : state.courseCode);
		nameTextView.setText(state.courseName == null ? "" : state.courseName);
		descriptionTextView.setText(state.courseDescription == null ? "" : state.courseDescription);
		descriptionTextView.setVisibility(StringUtils.isNullOrEmpty(state.courseDescription) ? View.GONE : View.VISIBLE);
		// The adapter's items are replaced with state.sectionGroups; emptyTextView shows only when
		// there are no sections.
		adapter.clear();
		adapter.addAll(state.sectionGroups);
		adapter.notifyDataSetChanged();
		emptyTextView.setVisibility(state.sectionGroups.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
