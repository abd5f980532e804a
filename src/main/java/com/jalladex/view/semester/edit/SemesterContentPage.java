/*
 * Lists the courses that belong to one semester calendar under a single header row, and opens a
 * course's exam times when it is tapped. refreshUI is started at the end of initComponents and
 * loads schedule data; populateContent then rebuilds the adapter on the UI thread from the entries
 * tied to this calendar. The adapter holds mixed items: header strings are drawn as plain text and
 * SchoolCourse objects as full rows, and only course rows can be clicked. The settings action
 * opens the edit page for the same calendar.
 */
package com.jalladex.view.semester.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickAction;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.data.courses.entries.CourseEntry;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.schedule.events.courses.detail.ExamTimesPage;
import com.jalladex.view.schoolcourse.list.SchoolCourseListPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the content of the semester e.g. contains the course list in a semester
 */
public class SemesterContentPage extends SubPage {

	private final UserCalendar calendar;

	/**
	 * Holds header strings and SchoolCourse objects together, hence the Object type; created in
	 * initComponents.
	 */
	private ItemListAdapter <Object> adapter;

	public SemesterContentPage(@NonNull MainView mainView, @NonNull UserCalendar calendar) {
		super(mainView);
		this.calendar = calendar;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SEMESTER_CONTENT;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_semester_content;
	}

	@Override
	protected String getTitleString() {
		return calendar.name;
	}

	@Override
	protected void initComponents(View view) {
		final ListView listView = (ListView) view.findViewById(R.id.subpage_semester_content_listview);
		adapter = new ItemListAdapter <Object>(controller.getActivity(), android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {
				Object entry = getItem(position);
				
				if (entry instanceof SchoolCourse) {
					ListItemData data = new ListItemData();
					
					SchoolCourse course = (SchoolCourse) entry;
					SchoolCourseListPage.bindCourseRow(data, course);
					
					return ListItemView.getView((Context) controller.getActivity(), convertView, parent, data);
				} else {
					ListItemView.Items.TextItem header = new ListItemView.Items.TextItem(controller.getActivity());
					// Any item that is not a course, here the formatted header string, is shown by
					// its toString value.
					header.setText(entry.toString());
					
					return ListItemView.createView(header, convertView, parent);
				}
			}
			
			@Override
			protected boolean isItemEnabled(int position) {
				// Only course rows, which are view type 1, are clickable; header rows are
				// disabled.
				int type = getItemViewType(position);
				if (type == 1) {
					return true;
				}
				
				return false;
			}
			
			// 1 for course rows, 0 for header rows
			@Override
			public int getItemViewType(int position) {
				Object entry = getItem(position);
				if (entry instanceof SchoolCourse) {
					return 1;
				} else {
					return 0;
				}
			}
			
			@Override
			public int getViewTypeCount() {
				// Must match the two values getItemViewType returns, so that ListView recycles
				// each kind of row separately.
				return 2;
			}
		};
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new ItemClickAction(AnalyticsAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
				final Object entry = listView.getItemAtPosition(position);
				// Headers are disabled, but this type check also makes a tap on any non-course
				// item do nothing.
				if (entry instanceof SchoolCourse) {
					openPage(new ExamTimesPage(mainView, ((SchoolCourse) entry).id));
					clickCallback.complete();
				}
			}
			
		});
		
		// Fills the list only after the adapter and click listener exist, because populateContent
		// writes to the adapter.
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		controller.getDataSyncState().getScheduleManager().load(new ResultCallback2<ServiceData>() {
			
			@Override
			public void result(@NonNull final ServiceData result) {
				controller.getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Filling the list is posted to the UI thread, and onDone runs right after
						// the post, so onDone can run before the list is filled.
						populateContent(CourseEntry.entriesOf(result));
					}
				});
				onDone.run();
			}
		});
	}
	
	private void populateContent(@Nullable List <CourseEntry> entries) {
		// Clears the adapter first so that each refresh replaces the rows instead of adding to
		// them.
		adapter.clear();
		
		List <SchoolCourse> courses = new ArrayList <SchoolCourse>();
		if (entries != null) {
			for (CourseEntry entry : entries) {
				// Keeps only entries that have a course and are linked to a calendar whose id
				// equals this page's calendar id.
				if (entry.course != null &&
						entry.calendar != null &&
						entry.calendar.id == calendar.id) {
					courses.add(entry.course);
				}
			}
		}
		
		// With no matching course the list stays empty, with no header either.
		if (!courses.isEmpty()) {
			adapter.add(StringUtils.formatHeader(controller.getActivity().getString(R.string.courses)));
			for (SchoolCourse course : courses) {
				adapter.add(course);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback clickCallback) {
		openPage(new SemesterEditPage(mainView, calendar));
		clickCallback.complete();
	}
	
}
