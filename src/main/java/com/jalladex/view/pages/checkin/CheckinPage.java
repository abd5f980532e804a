/*
 * Takes a typed check-in code, passes it to the page controller's QR handling, and after an
 * acknowledged success schedules a rating prompt. The submit button checks for input, submitCode
 * sends the code and clears the field, and the attendance result arrives later through a callback.
 */
package com.jalladex.view.pages.checkin;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.ui.controller.AppController;
import app.ui.controller.AttendanceHandler.AttendanceResult;
import app.ui.controller.RatingPrompt;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

/**
 * Check-in by code: the text of a check-in QR code (as printed under it, or read by a scanner) is
 * typed in and handed to the attendance handler, which checks in to the event, user event or
 * service provider, or opens the campus link it names. This device has no camera scanner, so the
 * code is entered by hand. A successful check-in asks for an app rating after
 * CHECKIN_TIME_TO_RATE_SECONDS (changeable from the developer console), if one is due.
 */
public class CheckinPage extends SubPage {

	/**
	 * Defaults to one hour (60 × 60 = 3600 s). It is read when a success arrives and multiplied by
	 * 1000 as a long, giving 3,600,000 ms.
	 */
	public static int CHECKIN_TIME_TO_RATE_SECONDS = 60 * 60;

	/**
	 * Set in initComponents and used by both the button and submitCode, so neither may run before
	 * it.
	 */
	private EditText codeEditText;

	public CheckinPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.QR_SCANNER;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_checkin;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.check_in;
	}

	@Override
	protected void initComponents(View v) {
		codeEditText = v.findViewById(R.id.subpage_checkin_code_edittext);
		v.findViewById(R.id.subpage_checkin_submit_button).setOnClickListener(new ClickAction(AnalyticsAction.CHECK_IN_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// Surrounding spaces are trimmed, so a code made only of spaces counts as empty.
				String code = codeEditText.getText().toString().trim();
				if (StringUtils.isEmpty(code)) {
					// Shows the error on the field and completes the click without submitting.
					codeEditText.setError(controller.getActivity().getString(R.string.checkin_enter_code));
					callback.complete();
					return;
				}
				submitCode(code);
				callback.complete();
			}
		});
	}

	private void submitCode(@NonNull String code) {
		// The page and controller are captured in finals for use inside the anonymous callbacks.
		final MainView pageManager = mainView;
		final AppController appController = controller;
		appController.getPageController().handleQrCode(code, new ResultCallback2<AttendanceResult>() {
			@Override
			public void result(@NonNull AttendanceResult result) {
				// Any other result ends here without a prompt.
				if (result != AttendanceResult.ACKNOWNLEDGED_SUCCESS) {
					return;
				}
				// Posting to the main looper runs the prompt on the UI thread whatever thread
				// delivers the result; RatingPrompt decides whether a prompt is due.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						RatingPrompt.promptForForcedRatingIfNeeded(pageManager);
					}
				}, CHECKIN_TIME_TO_RATE_SECONDS * 1000L);
			}
		});
		// The field is cleared as soon as the request is handed off, before its result is known.
		codeEditText.setText("");
	}
}
