/*
 * Shows a fixed check-in result built from the icon, message and extra line passed to the
 * constructor. Nothing is loaded, so initComponents fills the views directly. The done button ends
 * in closeSubPage, just as back and close do in SubPage.
 */
package com.jalladex.view.page.attendance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

/**
 * Full page result of a check-in: an icon (success or failure), the message and an optional extra
 * line. "Done" closes it; callers override closeSubPage to learn when the user acknowledged it.
 */
public class AttendanceResultSubPage extends SubPage {

	@DrawableRes
	private final int iconRes;
	@NonNull
	private final String message;
	@Nullable
	private final String extra;

	public AttendanceResultSubPage(@NonNull MainView mainView, @DrawableRes int iconRes, @NonNull String message, @Nullable String extra) {
		super(mainView);
		this.iconRes = iconRes;
		this.message = message;
		this.extra = extra;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ATTENDANCE_RESULT;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_attendance_result;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.check_in;
	}

	@Override
	protected void initComponents(View v) {
		ImageView iconView = v.findViewById(R.id.subpage_attendance_result_icon);
		TextView messageView = v.findViewById(R.id.subpage_attendance_result_message);
		TextView extraView = v.findViewById(R.id.subpage_attendance_result_extra);
		iconView.setImageResource(iconRes);
		messageView.setText(message);
		// A null extra hides its line, so no empty text view is left in the layout.
		if (extra == null) {
			extraView.setVisibility(View.GONE);
		} else {
			extraView.setText(extra);
		}
		// Recorded under the back/close action, like the SubPage buttons, since it ends in the
		// same closeSubPage call.
		v.findViewById(R.id.subpage_attendance_result_done_button).setOnClickListener(new ClickAction(AnalyticsAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
	}
}
