/*
 * Starts hidden and becomes visible only after EventAttendanceController has fetched the user's
 * attendance for its event and the subclass's bindAttendance accepts it. The nested controller
 * wraps AppController requests: loadAttendance passes the fetched attendance, or null, to its
 * callback. sendFeedback sends a rating and text, then on success fetches the event again and
 * passes it to onEventChanged. bind does nothing, so setting params alone never shows this block.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.EventAttendance;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

/**
 * A block about the signed-in user's check-in at a campus event; hidden while there is none.
 */
public abstract class AbstractUIBAttendance<P extends AbstractUIBParams<?, P>> extends AbstractUIBlock<P> {

	protected AbstractUIBAttendance(@NonNull Context context) {
		super(context);
		// Hidden until locallySetAttendanceDataRun gets an attendance that the subclass accepts.
		setVisible(false);
	}

	/**
	 * Empty: the block's content comes only from bindAttendance.
	 */
	@Override
	protected void bind(@NonNull P params) {
	}

	/**
	 * Loads the user's check-in at the controller's event and shows it.
	 */
	public void locallySetAttendanceDataRun(@NonNull final EventAttendanceController attendanceController) {
		attendanceController.loadAttendance(new ResultCallback<EventAttendance>() {
			@Override
			public void result(@Nullable EventAttendance attendance) {
				// bindAttendance is skipped for a null result, so subclasses always get a non-null
				// attendance; a false return hides the block again.
				setVisible(attendance != null && bindAttendance(attendanceController, attendance));
			}
		});
	}

	/**
	 * @return whether the block shows for this check-in
	 */
	protected abstract boolean bindAttendance(@NonNull EventAttendanceController attendanceController, @NonNull EventAttendance attendance);

	/**
	 * The attendance requests of one event. After feedback is sent, the event is fetched again and
	 * handed to the page's callback.
	 */
	public static class EventAttendanceController {

		@NonNull
		private final AppController controller;
		@NonNull
		public final Event event;
		/**
		 * Receives the event fetched again after feedback succeeds.
		 */
		@NonNull
		private final ResultCallback<Event> onEventChanged;

		public EventAttendanceController(@NonNull AppController controller, @NonNull Event event, @NonNull ResultCallback<Event> onEventChanged) {
			this.controller = controller;
			this.event = event;
			this.onEventChanged = onEventChanged;
		}

		/**
		 * Null for no check-in or a failed request.
		 */
		public void loadAttendance(@NonNull final ResultCallback<EventAttendance> callback) {
			controller.getRequestController().getEventAttendance(event.id, new GetRequestCallBack<EventAttendance>() {
				@Override
				protected void requestResult(@Nullable EventAttendance attendance) {
					callback.result(attendance);
				}
			});
		}

		/**
		 * @param onFailure run after the error is shown
		 */
		public void sendFeedback(@NonNull EventAttendance attendance, int rating, @Nullable String text, @NonNull final Runnable onFailure) {
			controller.getRequestController().sendEventFeedback(attendance.id, rating, text, new PutRequestCallBack<EventAttendance>() {
				@Override
				protected void requestResult(@Nullable EventAttendance result, int code, String message) {
					// A null result counts as failure: the error for the response code is shown,
					// onFailure runs, and the event is not fetched again.
					if (result == null) {
						controller.showApiError(code);
						onFailure.run();
						return;
					}
					// The event is fetched again only after the feedback request returned a
					// result.
					controller.getRequestController().getCampusEvent(event.id, new GetRequestCallBack<Event>() {
						@Override
						protected void requestResult(@Nullable Event refreshed) {
							// refreshed is null when this fetch fails; onEventChanged receives it
							// as it is.
							onEventChanged.result(refreshed);
						}
					});
				}
			});
		}
	}
}
