/*
 * Shows the blocked users in a plain list and lets the user unblock one after confirming.
 * refreshUIImpl reloads the whole list from the server, showing the wait view meanwhile and
 * setting the empty text by what the adapter then holds. Confirming an unblock sends the request
 * with the wait view up. On success the list is reloaded from the server, which hides the wait
 * view; on failure the wait view is hidden and an error is shown.
 */
package com.jalladex.view.profile.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;

import app.ui.utils.DialogUtils;

/**
 * The users the signed-in user has blocked. Tapping one offers to unblock them.
 */
public class BlockedUsersPage extends SubPage {
	
	/**
	 * Starts empty and is filled only by refreshUIImpl.
	 */
	private ArrayAdapter<User> adapter;
	/**
	 * Visible only when the adapter holds no users after a load.
	 */
	private View emptyView;
	
	public BlockedUsersPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.BLOCKED_USERS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_blocked_users;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.blocked_users;
	}
	
	@Override
	protected void initComponents(View v) {
		ListView listView = v.findViewById(R.id.subpage_blocked_users_listview);
		emptyView = v.findViewById(R.id.subpage_blocked_users_empty_textview);
		adapter = new ArrayAdapter<User>(controller.getActivity(), android.R.layout.simple_list_item_1, new ArrayList<User>()) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// Rows show the username instead of the item's default text.
				row.setText(getItem(position).username);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				confirmUnblock(adapter.getItem(position));
			}
		});
		// Starts the first load through refreshUIImpl.
		refreshUI();
	}
	
	private void confirmUnblock(@NonNull final User user) {
		DialogUtils.AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(controller.getActivity());
		// The username fills the placeholder in the question.
		alert.setMessage(controller.getActivity().getString(R.string.unblock_x_question, user.username));
		alert.setPositiveButtonText(controller.getActivity().getString(R.string.unblock));
		alert.setNegativeButtonText(controller.getActivity().getString(R.string.cancel));
		alert.setPositiveAction(new Runnable() {
			@Override
			public void run() {
				// On success it stays visible until the reload started below hides it.
				setWaitViewVisible(true);
				controller.getRequestController().unblockUser(user.id, new PutRequestCallBack<User>() {
					@Override
					protected void requestResult(@Nullable User result) {
						// A null result means the unblock failed, and the list is left as it was.
						if (result == null) {
							setWaitViewVisible(false);
							DialogUtils.showErrorMessage(controller.getActivity(), R.string.generic_api_failure_message);
							return;
						}
						// Reloads the list instead of removing the row locally, so the page shows
						// the server's list.
						refreshUI();
					}
				});
			}
		});
		DialogUtils.show(alert);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		setWaitViewVisible(true);
		controller.getRequestController().getBlockedUsers(new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<User> result) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						// On failure the old rows stay, and the empty text reflects them.
						if (result != null) {
							adapter.clear();
							adapter.addAll(result.resourcesList);
						}
						emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
						// Runs last on both paths, success or failure, so the refresh is always
						// reported as done.
						runAfter.run();
					}
				});
			}
		});
	}
}
