package com.jalladex.view.uicomponents.uiblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.controller.AppController;

import com.jalladex.JobTestBase;
import com.jalladex.StartApp;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface.AttendanceMethod;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.EventAttendance;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.oohlala.uclasol.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendance and reminder blocks of the event details page, against the API stand-in.
 */
public class EventDetailsBlocksTest extends JobTestBase {

	private SLMAPIWebServiceCaller admin;
	private AppController controller;

	private void start() throws Exception {
		start("student@example.edu");
		admin = new SLMAPIWebServiceCaller(api.getBaseUrl(), null);
		controller = activity.getAppController();
	}

	private static <T> T await(AbstractRequestCallBack<T> callback) throws InterruptedException {
		for (int i = 0; i < 200 && !callback.isCompleted(); i++) {
			StartApp.runLooper(20);
		}
		assertTrue(callback.isCompleted());
		return callback.waitAndGetResult().resource;
	}

	private <B extends AbstractUIBAttendance<?>> B bound(Class<B> type, AbstractUIBAttendance.EventAttendanceController attendance) throws InterruptedException {
		B block = UIBlocksContainer.createUIBlock(controller.getMainActivity(), type);
		block.locallySetAttendanceDataRun(attendance);
		StartApp.runLooper(300);
		return block;
	}

	private Event event(long start, long end) throws Exception {
		return admin.execute("POST", "event", null, new JSONObject().put("school_id", 1).put("title", "Talk").put("start", start).put("end", end), Event.class).resource;
	}

	@Test
	public void aCheckedInStudentSeesTimeSpentAndSendsFeedbackOnce() throws Exception {
		start();
		long now = System.currentTimeMillis() / 1000;
		Event event = event(now - 3600, now + 3600);
		final List<Event> refreshed = new ArrayList<>();
		AbstractUIBAttendance.EventAttendanceController attendance = new AbstractUIBAttendance.EventAttendanceController(controller, event, refreshed::add);
		assertFalse(bound(UIBAttendanceFeedback.class, attendance).isVisible());

		controller.getRequestController().submitEventAttendance(AttendanceMethod.QR_USER,
				String.valueOf(event.id), new GetRequestCallBack<Event>());
		StartApp.runLooper(500);
		UIBAttendanceFeedback feedback = bound(UIBAttendanceFeedback.class, attendance);
		assertTrue(feedback.isVisible());
		Button send = feedback.getInflatedView().findViewById(R.id.uib_attendance_feedback_send);
		assertFalse(send.isEnabled());
		((RatingBar) feedback.getInflatedView().findViewById(R.id.uib_attendance_feedback_rating)).setRating(4);
		((EditText) feedback.getInflatedView().findViewById(R.id.uib_attendance_feedback_comment)).setText(" Great talk ");
		send.performClick();
		for (int i = 0; i < 100 && refreshed.isEmpty(); i++) {
			StartApp.runLooper(20);
		}
		assertEquals(event.id, refreshed.get(0).id);

		AbstractRequestCallBack<EventAttendance> stored = new GetRequestCallBack<>();
		controller.getRequestController().getEventAttendance(event.id, stored);
		EventAttendance given = await(stored);
		assertEquals(4, given.feedback_rating);
		assertEquals("Great talk", given.feedback_text);
		Button sendAgain = bound(UIBAttendanceFeedback.class, attendance).getInflatedView().findViewById(R.id.uib_attendance_feedback_send);
		assertEquals(View.GONE, sendAgain.getVisibility());

		// Time spent runs from the start (for an early check-in) to the end.
		Event past = event(now - 4 * 3600, now - 3600 - 15 * 60);
		admin.execute("POST", "event_attendance", null, new JSONObject().put("event_id", past.id).put("user_id", controller.getUserId())
				.put("time", past.start - 600), EventAttendance.class);
		UIBAttendanceTimeSpent block = bound(UIBAttendanceTimeSpent.class, new AbstractUIBAttendance.EventAttendanceController(controller, past, e -> { }));
		assertTrue(block.isVisible());
		assertEquals("Time spent: 2 h 45 min", ((TextView) block.getInflatedView().findViewById(R.id.uib_attendance_time_spent_duration)).getText().toString());
	}

	@Test
	public void onlyTheUsersReminderChoiceCountsAsAChange() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UIBReminder reminder = UIBlocksContainer.createUIBlock(activity, UIBReminder.class);
		activity.setContentView(reminder.getInflatedView());
		final int[] changes = {0};
		reminder.setOnReminderValueChangedRunnable(() -> changes[0]++);
		reminder.reminderInfo.selectIndexForValue(3600000);
		StartApp.runLooper(200);
		assertEquals(0, changes[0]);
		assertEquals(3600000, reminder.getSelectedValue());

		((Spinner) reminder.getInflatedView().findViewById(R.id.uib_reminder_spinner)).setSelection(2);
		StartApp.runLooper(200);
		assertEquals(1, changes[0]);
		assertEquals(900000, reminder.getSelectedValue());
	}
}
