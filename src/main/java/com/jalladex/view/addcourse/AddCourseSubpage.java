/*
 * Searches the school's courses as the user types and lets them pick one to add a course time.
 * SearchInfoView watches the search field and calls search(), which asks the request controller
 * for matching courses; showResults() moves to the UI thread and showCourses() rebuilds the
 * adapter. Tapping a row loads a CourseInfoState and opens the add-time dialog from
 * CourseInfoPage. initComponents() must run before viewAdded(), which uses the search field and
 * helper it creates.
 */
package com.jalladex.view.addcourse;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.accessibility.AccessibilityUtils.AccessibilityMode;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.search.SearchInfoView;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.coursetime.CourseInfoPage;
import com.jalladex.view.coursetime.CourseInfoState;
import com.jalladex.view.uicomponents.BlockListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;

import java.util.ArrayList;
import java.util.List;

public class AddCourseSubpage extends SubPage {

	private EditText searchEditText;

	private SearchInfoView<SchoolCourse> searchHelper;

	private REAListView listView;

	private BlockListAdapter adapter;

	public AddCourseSubpage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.add_course;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SEARCH_ADD_COURSE;
	}

	@Override
	protected int getLayoutID(){
		return R.layout.subpage_search_add_course;
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected void initComponents(View rootView) {

		setWaitViewVisible(false);

		this.searchEditText = rootView.findViewById(R.id.subpage_search_add_course_search_edittext);
		// The anonymous subclass supplies the view ids and the two hooks the helper drives:
		// search() fetches data and showResults() displays it.
		this.searchHelper = new SearchInfoView<SchoolCourse>(controller.getMainActivity(), rootView, 2,
				R.id.subpage_search_add_course_search_edittext, 
				R.id.subpage_search_add_course_search_progressbar,
				R.id.subpage_search_add_course_close_search_button) {

			@Override
			protected Integer getHeaderTitleViewId() {
				return R.id.header_title_textview;
			}

			@Override
			protected Integer getListViewId() {
				return R.id.subpage_search_add_course_main_listview;
			}

			@Override
			protected void search(String searchString, ResultCallback<List<SchoolCourse>> callback) {
				controller.getRequestController().searchSchoolCourses(searchString, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCourse> result) {
						// A null result becomes an empty list, so the helper always gets a list
						// and showCourses() shows the empty state instead of failing.
						callback.result(result == null ? new ArrayList<SchoolCourse>() : result.resourcesList);
					}
				});

			}

			@Override
			protected void showResults(final List<SchoolCourse> data) {
				// showCourses() changes the adapter and list view, so it is posted to the UI
				// thread rather than run on whatever thread delivers the results.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCourses(data);
					}
				});
			}

		};

		this.listView = rootView.findViewById(R.id.subpage_search_add_course_main_listview);
		// Fixed-height spacer above the first row
		View headerView = new View(controller.getMainActivity()){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The measure specs are ignored, so the spacer is always 1 px wide and 64 dp tall,
				// whatever the list offers.
				this.setMeasuredDimension(1, (int) DialogUtils.dpToPx(controller.getMainActivity(), 64.0F));
			}
		};
		// The spacer carries no content, so screen readers skip it.
		AccessibilityUtils.setImportantForAccessibility(headerView, AccessibilityMode.NO);
		this.listView.addHeaderView(headerView);
		this.listView.setHeaderDividersEnabled(false);
		this.searchHelper.setListView(listView);
		// The adapter accepts both course rows and the empty-state footer, but isItemEnabled()
		// makes only course rows selectable, so the footer never responds to taps.
		this.adapter = new BlockListAdapter(
				controller.getMainActivity(),
				UIBLeftIconRowItem.Params.class,
				UIBEmptyStateListFooter.Params.class) {
			@Override
			protected boolean isItemEnabled(int position) {
				return getItem(position) instanceof UIBLeftIconRowItem.Params;
			} 
		};
		this.listView.setAdapter(this.adapter);

		// Show the empty state until search results arrive
		this.showCourses(null);
	}

	/**
	 * Shows the wait view while the course's info state loads. A null state hides the wait view
	 * and opens no dialog; otherwise the add-time dialog gets the click callback.
	 */
	private void openCourseSection(int course_id, ClickCallback clickCallback) {
		setWaitViewVisible(true);
		CourseInfoState.load(controller, course_id, new ResultCallback<CourseInfoState>() {
			@Override
			public void result(@Nullable CourseInfoState courseInfoState) {
				setWaitViewVisible(false);
				if (courseInfoState == null){
					return;
				}
				CourseInfoPage.showAddTimeDialog(mainView, null, courseInfoState, clickCallback);
			}
		});
	}

	/**
	 * Clears the adapter and rebuilds it. A non-empty list gives one clickable row per course with
	 * 1 px dividers. Null or empty gives a single empty-state item with no dividers.
	 */
	private void showCourses(@Nullable List<SchoolCourse> courses) {
		
		this.adapter.clear();
		if (courses != null && !courses.isEmpty()) {
			this.listView.setDividerHeight(1);
			for (final SchoolCourse course : courses) {

				// With a name, the title is the name and the code goes underneath; without one,
				// the code becomes the title and no description is shown. For example, a course
				// with an empty name and code "MATH 101" shows only "MATH 101".
				boolean hasName = !StringUtils.isNullOrEmpty(course.course_name);
				String title = hasName?course.course_name:course.course_code;
				String description = hasName?course.course_code:null;

				adapter.add(new UIBLeftIconRowItem.Params(controller.getMainActivity())
						.setTitle(title)
						.setDescription(description)
						.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
							@Override
							public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
								openCourseSection(course.id, clickCallback);
							}
						}));
			}
		}
		else {
			this.listView.setDividerHeight(0);
			
			UIBEmptyStateListFooter.Params emptyItem = new UIBEmptyStateListFooter.Params(controller.getMainActivity())
					.setParentListView(this.listView)
					.setIconImageResId(R.drawable.ic_generic_empty);
			// The hint depends on the typed text, not on why the list is empty. "a" (1 char) gets
			// the minimum-length message, while "ab" or longer gets the no-results message.
			if(searchEditText.getText().length() < 2) {
				emptyItem.setHintBodyText(controller.getMainActivity().getString(R.string.search_minimum_char_message, 2));
			}else {
				emptyItem.setHintBodyText(R.string.no_search_results);
			}
			adapter.add(emptyItem);
		}
		
		// Both branches end here, so the list redraws after either rebuild.
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Opens the keyboard on the search field once the page is on screen, then starts the
		// helper watching input.
		DialogUtils.showKeyboard(controller.getMainActivity(), searchEditText);
		this.searchHelper.start();
	}

	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> idsList) {
		// The search field and close button are appended after the entries the base class adds, so
		// they come later in traversal order.
		super.getAccTravOrderViewIds(idsList);
		
		idsList.add(R.id.subpage_search_add_course_search_edittext);
		idsList.add(R.id.subpage_search_add_course_close_search_button);
	}

	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.subpage_search_add_course_main_listview;
	}

}
