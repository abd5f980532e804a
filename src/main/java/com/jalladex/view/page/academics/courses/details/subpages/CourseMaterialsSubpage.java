/*
 * Lists the materials of one course through two chained requests: the course is fetched by id,
 * then its materials by the course's code. Either failure also ends in show, which runs on the UI
 * thread, replaces the list and the adapter rows together, toggles the empty text and calls
 * runAfter. Row positions line up with the materials list, and the click handler relies on that to
 * find a row's link. The list is fetched again each time the view is added.
 */
package com.jalladex.view.page.academics.courses.details.subpages;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ItemClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import android.widget.AdapterView;

import java.util.Collections;
import java.util.List;

/**
 * Course materials (books and other required items) of one course, read by the course's code. A
 * material with a link opens it.
 */
public class CourseMaterialsSubpage extends SubPage {

	private final int courseId;
	private ArrayAdapter<String> adapter;
	/**
	 * Starts empty, so a click before the first load finds nothing. It is kept in the same order
	 * as the adapter rows.
	 */
	private List<SchoolCourseMaterial> materials = Collections.emptyList();
	private TextView emptyTextView;

	public CourseMaterialsSubpage(@NonNull MainView mainView, int courseId) {
		super(mainView);
		this.courseId = courseId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.COURSE_MATERIAL_LIST;
	}

	@Override
	public String getPageUniqueID() {
		return super.getPageUniqueID() + courseId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_text_list;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.course_materials;
	}

	@Override
	protected void initComponents(View v) {
		ListView listView = v.findViewById(R.id.subpage_text_list_listview);
		emptyTextView = v.findViewById(R.id.subpage_text_list_empty_textview);
		emptyTextView.setText(R.string.school_course_material_empty_state_text);
		// The empty text stays hidden until a load ends with no materials.
		emptyTextView.setVisibility(View.GONE);
		adapter = new ArrayAdapter<>(controller.getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickAction(AnalyticsAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				// Because of the bound check and the link check, a click on a row with no link, or
				// beyond the list, only completes the callback.
				if (position < materials.size() && !StringUtils.isNullOrEmpty(materials.get(position).url)) {
					controller.openLinkInApp(materials.get(position).url);
				}
				callback.complete();
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		setWaitViewVisible(true);
		controller.getRequestController().getSchoolCourse(courseId, new GetRequestCallBack<SchoolCourse>() {
			@Override
			public void requestResult(@Nullable SchoolCourse course) {
				if (course == null) {
					// A missing course shows the empty state rather than closing the page.
					show(null, runAfter);
					return;
				}
				// The course code is sent as a one-element set.
				controller.getRequestController().requestCourseMaterials(Collections.singleton(course.course_code), new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {
					@Override
					public void requestResult(@Nullable ResourcesListResource<SchoolCourseMaterial> result) {
						show(result == null ? null : result.resourcesList, runAfter);
					}
				});
			}
		});
	}

	private void show(@Nullable final List<SchoolCourseMaterial> list, @NonNull final Runnable runAfter) {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null list from either failed request becomes the empty list, so the empty text
				// shows.
				materials = list == null ? Collections.<SchoolCourseMaterial>emptyList() : list;
				adapter.clear();
				for (SchoolCourseMaterial material : materials) {
					// Row text is the title, with the description on a second line when there is
					// one; title "Reader" and description "Required" give "Reader\nRequired".
					adapter.add(StringUtils.isNullOrEmpty(material.description) ? material.title : material.title + "\n" + material.description);
				}
				adapter.notifyDataSetChanged();
				emptyTextView.setVisibility(materials.isEmpty() ? View.VISIBLE : View.GONE);
				setWaitViewVisible(false);
				// runAfter runs only after the rows, the empty text and the wait view are updated.
				runAfter.run();
			}
		});
	}
}
