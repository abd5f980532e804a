package com.jalladex.controller.service.calendarsync;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback;

/**
 * A part of the schedule that works on the schedule manager's data.
 */
public abstract class SyncComponent {

	@NonNull protected final ServiceManager service;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected SyncComponent(@NonNull ServiceManager service) {
		this.service = service;
	}

	/**
	 * Sends the request for the signed-in user in the schedule's queue (nothing is sent for a
	 * guest), hands the answer to onSent there, reloads the schedule, then gives the answer to the
	 * request's callback on the main thread.
	 */
	protected void submit(@NonNull final CalendarRequest<?> request, @Nullable final ResultCallback<AbstractResource> onSent) {
		final User user = service.getRestService().getUserSessionService().getUser();
		final SLMAPIWebServiceCaller caller = service.getRestService().createWebServiceCaller();
		service.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final AbstractResource result = user == null ? null : request.send(caller, user.id, service.getServiceData());
				ResultCallback.result(onSent, result);
				service.reloadNow();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						request.done(result);
					}
				});
			}
		});
	}
}
