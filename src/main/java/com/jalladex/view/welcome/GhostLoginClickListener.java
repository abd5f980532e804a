/*
 * Opens a hidden reviewer login once four clicks land on one view within four seconds. onClick
 * keeps a sliding window of click times, and promptForPassword asks for a password in a dialog.
 * startReviewerLogin takes ids from the client's production data and runs attemptReviewerLogin as
 * a progress task. That method posts two logins in turn, blocking on each result, records the
 * first one that succeeds and shows a generic failure dialog if both fail. The timestamp list is
 * the only state kept between clicks.
 */
package com.jalladex.view.welcome;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.WlOverrides;
import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

class GhostLoginClickListener implements View.OnClickListener{
	
	@NonNull
	private final AppController controller;
	
	/**
	 * Click times in arrival order; onClick trims it to the newest four and empties it once the
	 * prompt opens, so a fifth quick tap does not reopen the dialog.
	 */
	@NonNull
	private final List<Long> clickTimestamps = new ArrayList<>();
	
	GhostLoginClickListener(@NonNull AppController controller){
		this.controller = controller;
	}
	
	private void promptForPassword() {
		DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(this.controller.getActivity());
		builder.setTitleRes(R.string.login_password_input_hint);
		// Combining the text class with the password variation masks the typed characters.
		builder.setInputType(Integer.valueOf(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD));
		builder.setHintRes(R.string.login_password_input_hint);
		builder.setNegativeRes(R.string.cancel);
		builder.setPositiveRes(R.string.log_in);
		builder.setInputCallback(new ResultCallback<String>() {
			
			@Override
			public void result(@Nullable String password) {
				// A null or empty password, such as blank input, ends here without sending any
				// request.
				if(StringUtils.isEmpty(password)) {
					return;
				}
				
				startReviewerLogin(password);
			}
			
		});
		DialogUtils.show(builder);
	}
	
	/**
	 * Each tryLoginWithEmail call blocks on its response, so the two attempts run one after the
	 * other. The first account gets the password with the app version code appended: password
	 * "abc" and version code 42 send "abc42".
	 */
	private void attemptReviewerLogin(int client_id, int school_id, @NonNull String password) {
		//try the Android reviewer account first, then the shared reviewer account
		
		if(tryLoginWithEmail(
				client_id,
				school_id,
				"reviewer+android" + "@app-vendor.example",
				password + WlOverrides.getVersionCode(controller.getActivity())
				)
				){
			// Success on the first account skips the second attempt and the error dialog.
			return;
		}
		
		if(tryLoginWithEmail(
				client_id,
				school_id,
				"reviewer" + "@app-vendor.example",
				password
				)
				){
			return;
		}
		
		// show error message
		DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(this.controller.getActivity());
		builder.setTitleRes(R.string.generic_api_failure_title);
		builder.setMessageRes(R.string.generic_api_failure_message);
		DialogUtils.show(builder);
	}
	
	
	/**
	 * Returns silently, with no dialog and no progress task, when the client, its production
	 * school group or its production school list is missing or empty.
	 */
	private void startReviewerLogin(@NonNull String password) {
		final Client client = this.controller.getAccountManager().getSchoolData().getClient();
		if(client == null) {
			return;
		}
		SchoolGroup schoolGroup = client.getFirstProdSchoolGroup();
		if(schoolGroup == null) {
			return;
		}
		List<SimpleSchool> schools = client.getProdSchools();
		if(schools == null || schools.isEmpty()) {
			return;
		}
		
		// The id sent as client_id is the school group's id, not the client's, and the school is
		// the first production school.
		final int client_id = schoolGroup.id;
		final int school_id = schools.get(0).id;
		
		AppController.ProgressTaskOptions options = new AppController.ProgressTaskOptions();
		options.setMessageRes(R.string.loading);
		options.setAction(new Runnable() {
			
			@Override
			public void run() {
				attemptReviewerLogin(client_id, school_id, password);
			}
		});
		this.controller.showProgressDialogOnUi(options);
		
		
	}
	
	/**
	 * Returns true only when the callback yields a result with a non-null resource. On success it
	 * records the login with the same ids, email and the password as actually sent, so the
	 * version-code suffix is kept for the first account.
	 */
	private boolean tryLoginWithEmail(int client_id, int school_id, @NonNull String email, @NonNull String pwd) {
		PostRequestCallBack callback = new PostRequestCallBack<>();
		this.controller.getRequestController().postReviewerLogin(client_id, school_id, email, pwd, callback);
		
		SLMAPIWebServiceCaller.SLMAPIRequestResult result = callback.waitAndGetResult();
		if(result == null || result.resource == null) {
			return false;
		}
		
		this.controller.getRequestController().recordLogin(Integer.valueOf(client_id), Integer.valueOf(school_id), null, email, pwd);
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Example: clicks at 0, 1, 2 and 3.5 s keep four entries and 0 > 3500 - 4000, so the
		// prompt opens; clicks at 0, 1, 2 and 5 s fail since 0 > 1000 is false, and the next click
		// drops the oldest entry.
		long now = System.currentTimeMillis();
		this.clickTimestamps.add(now);
		
		if(this.clickTimestamps.size() < 4) {
			return;
		}
		
		// Only the newest four remain, so index 0 is the fourth most recent click.
		while(this.clickTimestamps.size() > 4) {
			this.clickTimestamps.remove(0);
		}
		// make sure the last 4 clicks happened within 4 seconds
		if(this.clickTimestamps.get(0) > now - 4 * 1000) {
			// activate reviewer only login
			this.clickTimestamps.clear();
			promptForPassword();
		}
	}
}
