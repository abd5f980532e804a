/*
 * Collects three passwords, checks them locally with checkPasswords, and only then sends the
 * current and new password to the server through the request controller. initComponents binds the
 * three fields that actionValidateButton later reads, so it must run before save is pressed. The
 * server's answer comes back in a callback that hides the wait view and then either shows an error
 * or confirms and closes the page.
 */
package com.jalladex.view.profile.edit;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import app.ui.utils.DialogUtils;

/**
 * Changes the account password: the current password, then the new one twice. The new password
 * needs 6 characters or more, as at sign-up.
 */
public class ChangePasswordPage extends SubPage {
	
	/**
	 * Compared with the untrimmed length, so spaces count: "12345" (5) fails and "123456" (6)
	 * passes.
	 */
	static final int MIN_PASSWORD_LENGTH = 6;
	
	private EditText currentPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	
	public ChangePasswordPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CHANGE_PASSWORD;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_change_password;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.change_password;
	}
	
	@Override
	protected void initComponents(View v) {
		currentPassword = v.findViewById(R.id.subpage_change_password_current_edittext);
		newPassword = v.findViewById(R.id.subpage_change_password_new_edittext);
		confirmPassword = v.findViewById(R.id.subpage_change_password_confirm_edittext);
		setValidateButtonVisible(true);
		setWaitViewVisible(false);
	}
	
	/**
	 * The message for what is wrong with the typed values, or 0 when they can be sent.
	 */
	static int checkPasswords(@NonNull String current, @NonNull String newValue, @NonNull String confirmation) {
		// Checks run in this order and the first failure wins: with current "x", new "abc" and
		// confirmation "abd", the answer is password_too_short, not the mismatch.
		if (current.isEmpty()) {
			return R.string.enter_current_password;
		}
		if (newValue.length() < MIN_PASSWORD_LENGTH) {
			return R.string.password_too_short;
		}
		if (!newValue.equals(confirmation)) {
			return R.string.passwords_do_not_match;
		}
		return 0;
	}
	
	@Override
	protected void actionValidateButton(@NonNull ClickCallback callback) {
		String current = currentPassword.getText().toString();
		String newValue = newPassword.getText().toString();
		int error = checkPasswords(current, newValue, confirmPassword.getText().toString());
		if (error != 0) {
			DialogUtils.showErrorMessage(controller.getActivity(), error);
			// A failed check completes the click at once and sends nothing.
			callback.complete();
			return;
		}
		setWaitViewVisible(true);
		controller.getRequestController().changePassword(current, newValue, new PutRequestCallBack<User>() {
			@Override
			public void requestResult(@Nullable User user, int responseCode, String errorMessage) {
				setWaitViewVisible(false);
				if (user == null) {
					// Status 403 is reported as a wrong current password; any other failing answer
					// gets the generic message.
					DialogUtils.showErrorMessage(controller.getActivity(), responseCode == 403 ? R.string.wrong_current_password : R.string.generic_api_failure_message);
					return;
				}
				DialogUtils.showToast(controller.getActivity(), R.string.password_changed);
				closeSubPage();
			}
		});
		// The click completes as soon as the request is sent, not when it answers; the wait view
		// covers the page until then.
		callback.complete();
	}
}
