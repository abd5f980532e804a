/*
 * Lists the user's upcoming events by asking the schedule's events service for them instead of
 * calling the web API directly. The service's plain list is wrapped as a completed web request, so
 * the parent page's request-based loading can consume it unchanged. The page also refreshes itself
 * whenever the schedule reports a change.
 */
package com.jalladex.view.campusevents;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.calendarsync.EventsService;
import com.jalladex.controller.service.schedule.calendarsync.request.params.EventsRequestParams;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.EventInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;

import java.util.List;

public class MyUpcomingEventsPage extends MyEventsPage {
	
	public MyUpcomingEventsPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected void loadEvents(GetRequestCallBack<ResourcesListResource<? extends EventInterface>> callback) {
		// The filter below is passed as is to the service, which answers asynchronously through
		// the callback.
		EventsService service = controller.getScheduleManager().getEventsService();
		EventsRequestParams filter = new EventsRequestParams();
		// Only this one interval type code is requested; setUpcomingOnly then limits the query to
		// upcoming events.
		filter.setIntervalTypes(new int[]{3});
		filter.setUpcomingOnly(true);
		service.fetchEvents(filter, new ResultCallback2<List<UserEvent>>() {
			
			@Override
			public void result(@NonNull List<UserEvent> list) {
				// The service yields a bare list, so it is wrapped in a ResourcesListResource with
				// a response built from 0 and null and no error. The parent callback can then
				// treat it like an ordinary API result.
				callback.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(new ResourcesListResource<UserEvent>(list), new SLMAPIHTTPRequestResponse(0, null), null));
			}
		});
	}
	
	@Override
	protected int getEmptyIconId() {
		return R.drawable.ic_events_empty;
	}
	
	@Override
	protected @NonNull String getEmptyText() {
		// Resolved through the main activity each call, so it follows the current locale.
		return controller.getMainActivity().getString(R.string.no_events);
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_UPCOMING_EVENTS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_upcoming_events;
	}
	
	@Override
	protected void initComponents(View view) {
		// Called first so the parent's components exist before the listener can trigger refreshUI.
		super.initComponents(view);
		// Any schedule change reloads the list, keeping it in step with events added or removed
		// elsewhere.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
	}
}
