/*
 * Shows a one-to-five star rating and a comment box for an attendance, and switches to a read-only
 * thank-you state once the attendance already has a positive feedback rating. The constructor ties
 * the Send button's enabled state to the rating bar. bindAttendance sets up either state and
 * installs the Send action, which passes the rounded rating and the trimmed comment to the
 * attendance controller. Send stays disabled while the controller works, and the runnable handed
 * to the controller turns it back on.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.EventAttendance;
import com.oohlala.uclasol.R;

/**
 * Rating (1 to 5) and comment of a checked-in user about the event; once given, the rating shows
 * with a thank-you.
 */
public class UIBAttendanceFeedback extends AbstractUIBAttendance<UIBAttendanceFeedback.Params> {

	@NonNull
	private final TextView titleTextView;
	@NonNull
	private final RatingBar ratingBar;
	@NonNull
	private final EditText commentEditText;
	@NonNull
	private final Button sendButton;

	public UIBAttendanceFeedback(@NonNull Context context) {
		super(context);
		titleTextView = findView(R.id.uib_attendance_feedback_title);
		ratingBar = findView(R.id.uib_attendance_feedback_rating);
		commentEditText = findView(R.id.uib_attendance_feedback_comment);
		sendButton = findView(R.id.uib_attendance_feedback_send);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				// fromUser is ignored, so setRating calls in bindAttendance fire this too; zero
				// stars disables Send, and one star or more enables it.
				sendButton.setEnabled(rating >= 1);
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_attendance_feedback;
	}

	@Override
	protected boolean bindAttendance(@NonNull final EventAttendanceController attendanceController, @NonNull final EventAttendance attendance) {
		// A rating of 0 or less means no feedback yet; for example, a stored 4 gives the thank-you
		// title and a read-only bar showing four stars.
		boolean given = attendance.feedback_rating > 0;
		titleTextView.setText(given ? R.string.event_feedback_thanks : R.string.event_feedback_question);
		// In indicator mode the bar only displays the rating, so feedback already given cannot be
		// changed.
		ratingBar.setIsIndicator(given);
		ratingBar.setRating(attendance.feedback_rating);
		sendButton.setEnabled(attendance.feedback_rating > 0);
		commentEditText.setVisibility(given ? View.GONE : View.VISIBLE);
		sendButton.setVisibility(given ? View.GONE : View.VISIBLE);
		// The listener is replaced on every bind, so it always closes over the attendance and
		// controller of the latest bind.
		sendButton.setOnClickListener(new ClickAction(AnalyticsAction.SAVE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// A comment that is blank after trimming is sent as null instead of an empty
				// string.
				String comment = commentEditText.getText().toString().trim();
				sendButton.setEnabled(false);
				// The rating is rounded to a whole number, so a bar left at 3.5 sends 4;
				// callback.complete runs straight after this call and does not wait for the send
				// to finish.
				attendanceController.sendFeedback(attendance, Math.round(ratingBar.getRating()), comment.isEmpty() ? null : comment, new Runnable() {
					@Override
					public void run() {
						sendButton.setEnabled(true);
					}
				});
				callback.complete();
			}
		});
		return true;
	}

	public static class Params extends AbstractUIBParams<UIBAttendanceFeedback, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
