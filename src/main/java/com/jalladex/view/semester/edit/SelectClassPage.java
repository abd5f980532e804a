/*
 * Shows the user's current courses as a pick list ending in a none row, and reports the choice
 * through onCourseSelected. initComponents loads schedule data asynchronously, keeps one entry per
 * course id, appends a null entry for none, and moves to the UI thread to build the list. A click
 * maps the row position straight back into that same entries list.
 */
package com.jalladex.view.semester.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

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
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectClassPage extends SubPage {
	
	private ListView listView;

	public SelectClassPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.select_class;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SELECT_FROM_CURRENT_CLASSES;
	}
	
	@Override
	public void initComponents(View view) {
		listView = (ListView) view.findViewById(R.id.subpage_select_class_listview);
		
		controller.getDataSyncState().getScheduleManager().load(new ResultCallback2<ServiceData>(){
			@Override
			public void result(@NonNull ServiceData result) {

				// Course ids already kept. List.contains compares by equals, so the first entry
				// for each id wins and later ones are skipped, as are entries with no course.
				List<Integer> uniqueCourseIds = new ArrayList<Integer>();
				final List<CourseEntry> entries = new ArrayList<CourseEntry>();
				
				for (CourseEntry entry : CourseEntry.entriesOf(result)) {
					if(entry.course != null && !uniqueCourseIds.contains(entry.course.id)) {
						uniqueCourseIds.add(entry.course.id);
						entries.add(entry);
					}
				}
				
				//add a row to allow people to say they don't want to select a class
				entries.add(null);

				// The adapter and list view are built on the UI thread through runOnUiThread
				// rather than inside the load callback.
				controller.getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						populateCourses(entries);
					}
				});
			}
		});
	}

	private void populateCourses(final List<CourseEntry> entries) {
		ItemListAdapter<CourseEntry> adapter = new ItemListAdapter<CourseEntry>(controller.getActivity(), android.R.layout.simple_list_item_1, entries){

			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {
				// Positions past the adapter's count are drawn as the none row instead of being
				// read.
				CourseEntry entry = position >= getCount() ? null : getItem(position);
				ListItemData data = new ListItemData();
				// The null sentinel appended in initComponents is drawn here with the none label.
				if (entry == null || entry.course == null) {
					// this is the "none" option
					data.setTitle(controller.getActivity().getString(R.string.none));
				}
				else {
					data.setTitle(entry.course.course_code);
					// Subtitle and description are set only when they are non-empty.
					if(!StringUtils.isEmpty(entry.course.course_name)){
						data.setSubtitle(entry.course.course_name);
					}
					if(!StringUtils.isEmpty(entry.course.course_description)){
						data.setDescription(entry.course.course_description);
					}
				}
				return ListItemView.getView((Context) controller.getActivity(), convertView, parent, data);
			}
		};

		listView.setAdapter(adapter);
		// Hides the wait view once the rows are available.
		setWaitViewVisible(false);

		listView.setOnItemClickListener(new ItemClickAction(AnalyticsAction.ROW_SELECTION){
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id,
					ClickCallback clickCallback) {
				// This is the same list given to the adapter, so the position indexes the clicked
				// row. The none row yields null and sends both a null course and a null item id.
				final CourseEntry entry = entries.get(position);
				onCourseSelected(entry == null ? null : entry.course);
				closeSubPage();
				clickCallback.completeWithItemId(entry == null ? null : (entry.course == null ? null : entry.course.id));
			}
		});
	}

	/**
	 * Receives the picked course, or null when the none row is chosen; called just before the page
	 * closes.
	 */
	protected abstract void onCourseSelected(SchoolCourse course);

}
