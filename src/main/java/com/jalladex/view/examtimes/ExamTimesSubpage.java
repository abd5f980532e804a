/*
 * Lists the exam times of one course and lets the user add each to, or remove it from, their
 * schedule. Each row shows an add or a remove button depending on whether the exam's id is among
 * the extra_id values of the cached user events. refreshUI() reloads those events asynchronously,
 * rebuilds addedIds on the UI thread and redraws the list. Adding or removing goes through
 * calendar sync and then calls refreshUI(), so buttons flip only after the cache reload.
 */
package com.jalladex.view.examtimes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.calendar.sync.events.builders.SectionEventBuilder;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ExamTimesSubpage extends SubPage {

	@NonNull
	private final List<SchoolCourseExamTime> examTimes;

	/**
	 * Holds the extra_id of every cached user event. It is rebuilt only on the UI thread in
	 * refreshUI() and read by isAdded() while rows are bound.
	 */
	private final Set<Integer> addedIds = new TreeSet<Integer>();

	private ItemListAdapter<SchoolCourseExamTime> adapter;

	/**
	 * Caches the row's child views and is stored as the row's tag, so a recycled row skips
	 * findViewById lookups.
	 */
	private static final class ExamTimeViewHolder {
		final TextView titleText;
		final TextView sectionText;
		final TextView detailsText;
		final TextView timeText;
		final TextView locationText;
		final View addButton;
		final View removeButton;

		ExamTimeViewHolder(View itemView) {
			titleText = itemView.findViewById(R.id.subpage_school_course_exam_time_list_element_title_text);
			sectionText = itemView.findViewById(R.id.subpage_school_course_exam_time_list_element_section_text);
			detailsText = itemView.findViewById(R.id.subpage_school_course_exam_time_list_element_details_text);
			timeText = itemView.findViewById(R.id.subpage_school_course_exam_time_list_element_time_text);
			locationText = itemView.findViewById(R.id.subpage_school_course_exam_time_list_element_location_text);

			addButton = itemView.findViewById(R.id.subpage_school_course_exam_time_list_element_add_button);
			removeButton = itemView.findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button);
		}
	}

	public ExamTimesSubpage(MainView mainView, @NonNull List<SchoolCourseExamTime> examTimes) {
		super(mainView);
		this.examTimes = examTimes;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_COURSE_EXAM_TIMES;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course_exam_times;
	}

	@Override
	public void initComponents(final View rootView) {
		// The title uses the first exam's course code, which assumes all entries share one course.
		// An empty list gives an empty name.
		String name = examTimes.isEmpty() ? "" : examTimes.get(0).course_code;
		setTitleComponentText(controller.getMainActivity().getString(R.string.x_exams, name));
		final ListView listview = rootView.findViewById(R.id.subpage_school_course_exam_times_listview);
		adapter = createAdapter();
		listview.setAdapter(adapter);

		refreshUI();
	}

	@Override
	public void refreshUI() {
		// The wait view stays up until the events arrive and the list is redrawn.
		setWaitViewVisible(true);
		controller.getScheduleManager().getUserEventsCache().getUserEvents(new ResultCallback2<List<UserEvent>>() {
			@Override
			public void result(@NonNull final List<UserEvent> events) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing first means events removed since the last load no longer count
						// as added.
						addedIds.clear();
						for (UserEvent event : events) {
							addedIds.add(event.extra_id);
						}
						adapter.notifyDataSetChanged();
						setWaitViewVisible(false);
					}
				});
			}
		});
	}

	private boolean isAdded(int examTimeId) {
		return addedIds.contains(examTimeId);
	}

	private ItemListAdapter<SchoolCourseExamTime> createAdapter() {
		return new ItemListAdapter<SchoolCourseExamTime>(controller.getMainActivity(), android.R.layout.simple_list_item_1, examTimes) {
			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {
				// Recycled rows keep their old visibility and listeners, so every bind sets both
				// buttons' visibility and attaches a fresh listener tied to this row's exam.
				final SchoolCourseExamTime st = getItem(position);

				if (convertView == null) {
					convertView = DialogUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.subpage_school_course_exam_time_list_element, parent, false);
					convertView.setTag(new ExamTimeViewHolder(convertView));
				}
				ExamTimeViewHolder vh = (ExamTimeViewHolder) convertView.getTag();
				vh.titleText.setText(st.course_name);
				vh.sectionText.setText(controller.getMainActivity().getString(R.string.section_x_exam, st.section_name));
				vh.detailsText.setText(formatDetails(st));

				// end_time of -1 means no end time, so no range suffix is shown. Otherwise seconds
				// are turned into milliseconds; 3600 becomes 3,600,000.
				String endDateText = st.end_time == -1 ? "" : " - " + RETimeFormatter.timeOfDayToString(controller.getMainActivity(), st.end_time * 1000L);
				vh.timeText.setText(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromEpochSeconds((long) st.start_time)) + endDateText);
				// A null or empty location shows a placeholder string instead of a blank line.
				if (StringUtils.isNullOrEmpty(st.location)) {
					vh.locationText.setText(controller.getMainActivity().getString(R.string.location_not_available));
				} else {
					vh.locationText.setText(st.location);
				}

				if (isAdded(st.id)) {
					vh.addButton.setVisibility(View.GONE);
					vh.removeButton.setVisibility(View.VISIBLE);
					vh.removeButton.setOnClickListener(new ClickAction(AnalyticsAction.REMOVE_BUTTON) {
						@Override
						public void onClickImpl(View view, @NonNull final ClickCallback callback) {
							removeFromSchedule(st);
							callback.complete();
						}
					});
				} else {
					vh.addButton.setVisibility(View.VISIBLE);
					vh.addButton.setOnClickListener(new ClickAction(AnalyticsAction.EXAM_TIME_ADD_BUTTON) {
						@Override
						public void onClickImpl(View view, @NonNull final ClickCallback callback) {
							addToSchedule(st);
							callback.complete();
						}
					});
					vh.removeButton.setVisibility(View.GONE);
				}
				return convertView;
			}
		};
	}

	/**
	 * Builds a calendar event from the exam, with times converted from seconds to milliseconds.
	 * The extra id is the exam id, the same value isAdded() looks for among the events' extra_id.
	 */
	private void addToSchedule(SchoolCourseExamTime st) {
		String title = controller.getMainActivity().getString(R.string.x_exams, st.course_code);
		String description = controller.getMainActivity().getString(R.string.section) + " " + st.section_name + " | " +formatDetails(st);
		// Casting before multiplying keeps the product in long arithmetic.
		long startAt = ((long) st.start_time) * 1000L;
		// Without an end time the event lasts 60 seconds
		long endStamp = st.end_time != -1 ? st.end_time : st.start_time + 60;
		// For start_time 1000 and end_time -1, endStamp is 1060 and endAt is 1,060,000.
		long endAt = endStamp * 1000L;
		controller.getScheduleManager().getCalendarSync().addEvent(
				new SectionEventBuilder(36, title, startAt, endAt)
						.setDescription(description)
						.setLocation(st.location)
						.setLatitude(st.latitude)
						.setLongitude(st.longitude)
						.setExtraId(st.id)
						.setSchoolCourseId(st.school_course_id));
		DialogUtils.showToast(controller.getMainActivity(), R.string.added_to_schedule);
		refreshUI();
	}

	private void removeFromSchedule(SchoolCourseExamTime st) {
		// The event is removed by the exam's id, the same id the add path stores as the extra id.
		controller.getScheduleManager().getCalendarSync().removeEvent(st.id);
		DialogUtils.showToast(controller.getMainActivity(), R.string.removed_from_schedule);
		refreshUI();
	}

	/**
	 * Shared by the row's details line and the added event's description, so both show the same
	 * instructor text.
	 */
	private String formatDetails(SchoolCourseExamTime st) {
		return controller.getMainActivity().getString(R.string.instructor_x_names_y_z, st.instructor_name, st.name_start, st.name_end);
	}

}
