/*
 * Lists the schools the controller offers, with a single-choice check on the signed-in user's
 * current school. A click on another school opens a yes/cancel dialog. Yes sends the school change
 * and, on success, stores the new school in the app settings and shows a fresh home page. The user
 * is read once, when the views are built, so the check and the click test both use that snapshot.
 */
package com.jalladex.view.page.account.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.page.SubPage;

import app.ui.utils.DialogUtils;

/**
 * Moves the signed-in user to another campus of the same client. The current campus is checked;
 * picking another one asks first, then moves the account and opens the home page of the new campus.
 */
public class ChangeCampusPage extends SubPage {
	
	public ChangeCampusPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CHANGE_CAMPUS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_change_campus;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_campus;
	}
	
	@Override
	protected void initComponents(View v) {
		// Read once. With no signed-in user, no row is checked and clicks do nothing.
		final User user = controller.getUserSession().getCurrentUser();
		ListView listView = v.findViewById(R.id.subpage_change_campus_listview);
		final ArrayAdapter<SimpleSchool> adapter = new ArrayAdapter<SimpleSchool>(controller.getActivity(), android.R.layout.simple_list_item_single_choice, controller.getAvailableSchools()) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				SimpleSchool school = getItem(position);
				row.setText(school.name);
				// The check comes from comparing ids and is set again on every bind, so reused
				// rows get the right state too.
				row.setChecked(user != null && user.school_id == school.id);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				SimpleSchool school = adapter.getItem(position);
				// Clicking the current school does nothing, so the change request only goes out
				// for a different school.
				if (user == null || user.school_id == school.id) {
					return;
				}
				confirmChange(school);
			}
		});
		// The list needs no loading, so the wait view is hidden at once.
		setWaitViewVisible(false);
	}
	
	private void confirmChange(@NonNull final SimpleSchool school) {
		DialogUtils.AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(controller.getActivity());
		alert.setMessage(controller.getActivity().getString(R.string.change_campus_to_x_question, school.name));
		alert.setPositiveButtonText(controller.getActivity().getString(R.string.yes));
		alert.setNegativeButtonText(controller.getActivity().getString(R.string.cancel));
		alert.setPositiveAction(new Runnable() {
			@Override
			public void run() {
				// Shown while the request runs, and hidden again whether it succeeds or fails.
				setWaitViewVisible(true);
				controller.getRequestController().changeUserSchool(school.id, new PutRequestCallBack<User>() {
					@Override
					protected void requestResult(@Nullable User updated) {
						setWaitViewVisible(false);
						if (updated == null) {
							// On failure nothing is stored and the page stays open.
							DialogUtils.showErrorMessage(controller.getActivity(), R.string.generic_api_failure_message);
							return;
						}
						// the user stays signed in: the picked school follows the account, the app starts over on it
						controller.getAppSettings().setSelectedSchool(school.id, controller.getAppSettings().getSelectedClientId());
						mainView.showPage(new HomePage(mainView));
					}
				});
			}
		});
		DialogUtils.show(alert);
	}
}
