/*
 * Turns one check-in answer into the fields that the result page and analytics use, all final and
 * each set once in the constructor. A failure sets its fields and returns early. A success picks
 * the message and the analytics values by the resource's class.
 */
package com.jalladex.view.page.attendance;

import android.app.Activity;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface.AttendanceMethod;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;

/**
 * What the attendance result page says about one check-in answer: success (a 2xx answer with the
 * checked-in resource), the message naming what the user checked in to or why it failed, the icon,
 * a line with the check-in method and time, and what analytics records.
 */
public class AttendancePrompt {

	public final boolean success;
	@NonNull
	public final String message;
	@DrawableRes
	public final int iconRes;
	@Nullable
	public final String extra;
	@NonNull
	public final AnalyticsAction analyticsAction;
	@Nullable
	public final Integer analyticsValue;

	public AttendancePrompt(@NonNull MainView view, @NonNull AttendanceMethod method, @Nullable AbstractResource resource, int resultCode, @Nullable String resultMessage) {
		Activity activity = view.getAppController().getActivity();
		// Both a resource and a 2xx code are needed: 201 with a resource succeeds, while 200 with
		// a null resource fails.
		success = resource != null && resultCode >= 200 && resultCode < 300;

		if (!success) {
			iconRes = R.drawable.ic_failed;
			if (resultCode == 409) {
				message = activity.getString(R.string.attendance_already_checked_in);
			} else if (resultCode == 404) {
				message = activity.getString(R.string.attendance_code_not_found);
			} else {
				// Any other code, including 200 with no resource, gets the generic failure text.
				message = activity.getString(R.string.attendance_check_in_failed);
			}
			extra = null;
			analyticsAction = AnalyticsAction.ATTENDANCE_CHECK_IN_FAILED;
			// The HTTP code becomes the analytics value of a failure, such as 409.
			analyticsValue = resultCode;
			return;
		}

		iconRes = R.drawable.ic_success;
		// QR_USER gives the QR code text; every other method gives the link text.
		String methodText = activity.getString(method == AttendanceMethod.QR_USER ? R.string.attendance_method_qr_code : R.string.attendance_method_link);
		// The time comes from the device clock when the prompt is built, not from the answer.
		extra = activity.getString(R.string.attendance_x_method_at_y_time, methodText, RETimeFormatter.timeOfDayToString(activity, System.currentTimeMillis()));

		if (resource instanceof Event) {
			Event event = (Event) resource;
			message = activity.getString(R.string.attendance_checked_in_to_x, event.title);
			analyticsAction = AnalyticsAction.ATTENDANCE_CHECK_IN_CAMPUS_EVENT;
			analyticsValue = event.id;
		} else if (resource instanceof UserEvent) {
			UserEvent userEvent = (UserEvent) resource;
			message = activity.getString(R.string.attendance_checked_in_to_x, userEvent.title);
			analyticsAction = AnalyticsAction.ATTENDANCE_CHECK_IN_USER_EVENT;
			analyticsValue = userEvent.id;
		} else if (resource instanceof CampusServiceProviderScan) {
			CampusServiceProviderScan scan = (CampusServiceProviderScan) resource;
			message = activity.getString(R.string.attendance_checked_in_to_x, scan.service_provider_name);
			analyticsAction = AnalyticsAction.ATTENDANCE_CHECK_IN_SERVICE_PROVIDER;
			analyticsValue = scan.service_provider_id;
		} else {
			// Any other resource class gets a message without a name and is recorded as a
			// campus-event check-in with no value.
			message = activity.getString(R.string.attendance_checked_in);
			analyticsAction = AnalyticsAction.ATTENDANCE_CHECK_IN_CAMPUS_EVENT;
			analyticsValue = null;
		}
	}
}
