/*
 * Shows one campus event, looked up by id, and lets the user add it to or remove it from their
 * schedule and pick a reminder. initComponents builds every block and ends with refreshUI.
 * refreshUIImpl fetches the event and stores it in the event field. loadUserEvent then looks up
 * the user's schedule entry for it into userEvent. bindEventOnUi posts bindEvent to the UI thread,
 * which fills every block from those two fields. Adding or removing goes through setInSchedule,
 * which re-runs loadUserEvent so the buttons and reminder follow the new schedule state.
 */
package com.jalladex.view.campusevents;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;
import com.jalladex.controller.service.NotificationHandler;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.sync.calendar.CalendarSync;
import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.controller.service.sync.calendar.queue.request.SetReminderRequest;
import com.jalladex.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.analytics.click.action.params.AnalyticsParams;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.store.info.StorePage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceFeedback;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBButton;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBReminder;
import com.jalladex.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;

import java.util.Collections;
import java.util.List;

/*
 * Page which displays all the information from an event,
 * It also allows students to add/remove from their schedule
 */
public class EventDetailsPage extends SubPage {
	
	/**
	 * Known from construction, before any fetch. Used for the server request, the page unique ID,
	 * the page-view extra id and the viewed-notification pair.
	 */
	private final int eventId;
	
	/**
	 * Null until the fetch in refreshUIImpl returns. bindEventOnUi and actionContextButton do
	 * nothing while it is null. The attendance controller callback can replace it with a newer
	 * copy.
	 */
	@Nullable
	private Event event = null;
	
	/**
	 * The user's schedule entry for this event, or null when the event is not in their schedule.
	 * Null shows the add button and hides the reminder block.
	 */
	@Nullable
	private UserEvent userEvent = null;
	
	/**
	 * These blocks are assigned only in initComponents, so every bind method assumes it has
	 * already run.
	 */
	private UIBReminder reminderBlock;
	private UIBDescription descriptionBlock;
	private UIBImageRowItem hostBlock;
	private UIBImageBanner bannerBlock;
	private UIBTimeTwoLines timeBlock;
	private UIBButton addToCalendarButton;
	private UIBLocation locationBlock;
	private UIBLinkPreviewsGroup linksBlock;
	private UIBLinkPreviewsGroup virtualLocationBlock;
	private UIBAttendanceTimeSpent timeSpentBlock;
	private UIBAttendanceFeedback feedbackBlock;
	
	public EventDetailsPage(final MainView mainView, final int eventId) {
		super(mainView);
		this.eventId = eventId;
	}

	
	/**
	 * Carries the event id so that link clicks in the description and links blocks are logged
	 * against this event.
	 */
	private AnalyticsParams createAnalyticsParams(@NonNull final Event event){
		return new AnalyticsParams(event.id);
	}
	// ***************************************************
	// MANAGE DATA & ACTIONS
	// ***************************************************
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_EVENT_DETAILS;
	}
	
	@Override
	@Nullable
	protected Integer getLogEventPageViewedExtraId(){
		// Uses the constructor id rather than the fetched event, so it is available before the
		// request completes.
		return this.eventId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.event_details;
	}
	
	@Override
	protected void getViewedNotification(final List<Pair<NotificationHandler.ViewedNotification, Integer>> viewedNotifications) {
		// Adds the campus-event reminder notification type, paired with this page's event id, to
		// the list the caller supplies.
		viewedNotifications.add(new Pair<NotificationHandler.ViewedNotification, Integer>(NotificationHandler.ViewedNotification.APP_REMINDER_CAMPUS_EVENT, this.eventId));
	}
	
	/**
	 * Makes the more button and the add button mutually exclusive. With useevent = null, more is
	 * hidden and add is shown; otherwise the reverse. The listener is reset on each bind so it
	 * captures the event passed in this call.
	 */
	@UiThread
	private void updateAddToCalendarButton(@NonNull final Event event, @Nullable final UserEvent useevent){
		setMoreButtonVisible(useevent != null);
		addToCalendarButton.setVisible(useevent == null);
		
		addToCalendarButton.setOnClickListener(new ClickAction(AnalyticsAction.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
				setInSchedule(event, true);
				callback.complete();	
			}
			
		});
	}
	
	/**
	 * A visitor restriction returns early and leaves the UI unchanged. Both buttons are hidden
	 * first so the user cannot submit again while the request runs. The callback ignores its
	 * result and looks the user event up again, which rebinds the page.
	 */
	private void setInSchedule(@NonNull Event event, boolean add){
		if(controller.handleVisitorRestriction()){
			return;
		}
		setMoreButtonVisible(false);
		addToCalendarButton.setVisible(false);
		controller.getScheduleManager().getCalendarSync().setEventInSchedule(event, add, new ResultCallback<UserEvent>(){
			@Override
			public void result(@Nullable UserEvent value) {
				loadUserEvent(event);
			}
		});
	}
	
	/**
	 * This method will grab the userEvent for this page to use it if it was already set.
	 * @param callbacks if passed would be called once the user event was set or grabbed null
	 */
	private void loadUserEvent(@NonNull final Event event, @NonNull final Runnable ...callbacks){
		// Shows the wait view; bindEvent hides it again at its end. The value is stored before the
		// callbacks run, and null entries in callbacks are skipped.
		setWaitViewVisible(true);
		setMoreButtonVisible(false);
		controller.getScheduleManager().getUserEventsManager().getUserEventForCampusEvent(event.id, new ResultCallback<UserEvent>(){
			@Override
			public void result(@Nullable UserEvent value) {
				EventDetailsPage.this.userEvent = value;
				for(Runnable callback : callbacks){
					if(callback != null){
						callback.run();
					}
				}
				// Goes through bindEventOnUi because this result callback is not assumed to be on
				// the UI thread.
				bindEventOnUi();
			}});
	}
	
	
	@UiThread
	private void updateReminder(@Nullable final UserEvent event){
		// start is in epoch seconds, so it is scaled to milliseconds before the comparison with
		// the clock. A past start hides the reminder even when a user event exists.
		if(event == null || event.start * 1000L < System.currentTimeMillis()){
			reminderBlock.setVisible(false);
			return;
		}
		reminderBlock.setVisible(true);
		long alert_time = event.alert_time;
		// -1 is passed through unscaled. Any other value is seconds turned into milliseconds, e.g.
		// 900 becomes 900000, before it selects the matching option.
		if(alert_time != -1L){
			alert_time *= 1000L;
		}
		reminderBlock.reminderInfo.selectIndexForValue((int) alert_time);
	}
	
	/**
	 * The null check guards the fields read on the UI thread. The runnable reads both fields when
	 * it runs, so it binds their latest values.
	 */
	private void bindEventOnUi(){
		if(this.event == null){
			return;
		}
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindEvent(EventDetailsPage.this.event, EventDetailsPage.this.userEvent);
			}
		});
	}
	
	@UiThread
	private void bindTime(@NonNull Event event){
		// Event start and end are epoch seconds and are converted here; is_all_day is passed
		// through as-is.
		this.timeBlock.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity())
		.setStartTime(RETimeFormatter.Timestamp.fromEpochSeconds(event.start))
		.setEndTime(RETimeFormatter.Timestamp.fromEpochSeconds(event.end))
		.setAllDay(event.is_all_day));
	}
	
	/**
	 * Each call rebuilds every block from the arguments, and it finishes by hiding the wait view.
	 */
	@UiThread
	private void bindEvent(@NonNull Event event, @Nullable UserEvent usereEvent){
		String url = event.getImageUrl();
		
		this.bannerBlock.setParams(new UIBImageBanner.Params(controller.getMainActivity()).setTitleText(event.title).setImageUrl(url));
		bindHost(event);
		bindVirtualLocation(event);
		bindTime(event);
		bindLocation(event);
		updateReminder(usereEvent);
		bindLinks(event);
		bindDescription(event);
		
		updateAddToCalendarButton(event, usereEvent);
		
		// A new attendance controller is made on each bind. When attendance changes yield a
		// non-null event, that event replaces the field and the page rebinds; null is ignored.
		AbstractUIBAttendance.EventAttendanceController attendanceController = new AbstractUIBAttendance.EventAttendanceController(controller, event, new ResultCallback<Event>() {
			@Override
			public void result(@Nullable Event event) {
				if(event == null){
					return;
				}
				EventDetailsPage.this.event = event;
				bindEventOnUi();
			}
		});
		
		this.timeSpentBlock.locallySetAttendanceDataRun(attendanceController);
		this.feedbackBlock.locallySetAttendanceDataRun(attendanceController);
		setWaitViewVisible(false);
	}
	
	@UiThread
	private void bindDescription(@NonNull Event event){
		// The description block reports link clicks with the same event-id params as the links
		// block.
		this.descriptionBlock.setText(event.description);
		this.descriptionBlock.setLinkClickAnalyticsActionParams(createAnalyticsParams(event));
	}
	
	@UiThread
	private void bindHost(@NonNull final Event event){
		this.hostBlock.setParams(new UIBImageRowItem.Params(controller.getMainActivity())
		.applyFaintTitleStyle()
		.setImage(new ImageSources.ImageSource(event.getHostThumbImageUrl()))
		.setTitle(R.string.hosted_by)
		.setDescription(event.store_name)
		.setOnClickListener(new ClickAction(AnalyticsAction.STORE_ORG_LOGO_BUTTON) {			
			@Override
			public void onClickImpl(final View view, @NonNull final ClickCallback clb) {
				// open the store page unless a store page is already right below this page
				if(!(EventDetailsPage.this.mainView.getPagesContainer().getSecondTopPage() instanceof StorePage)){
					final int storeId = event.store_id;
					EventDetailsPage.this.mainView.showPage(new StorePage(EventDetailsPage.this.mainView, storeId));
					// Reports the store id with the click, while the back-navigation path
					// completes without an id.
					clb.completeWithItemId(storeId);
					return;
				}
				
				// a store page is below: go back to it
				EventDetailsPage.this.closeSubPage();
				clb.complete();
			}
			
		}));
	}
	
	@UiThread
	private void bindLinks(@NonNull final Event event){
		// Fills the link previews from the event's metadata list.
		this.linksBlock.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
				.setLinksMetadataList(event.metadata)
				.setLinkClickAnalyticsActionParams(createAnalyticsParams(event)));		
	}
	
	@UiThread
	private void bindLocation(@NonNull final Event event){
		// The location string comes from AbstractResourceWithLocation.getLocationString; the
		// coordinates are passed alongside it.
		this.locationBlock.setLocationInfo(controller, AbstractResourceWithLocation.getLocationString(event), event.latitude, event.longitude);
	}
	
	@UiThread
	private void bindVirtualLocation(@NonNull final Event event){
		// Hidden once the event has ended, meaning end converted to milliseconds is at or before
		// now. A null virtual_location_metadata gives a null list rather than a one-element list.
		if(event.end * 1000L <= System.currentTimeMillis()){
			this.virtualLocationBlock.setVisible(false);
			return;
		}
		this.virtualLocationBlock.setVisible(true);
		this.virtualLocationBlock.setParams(
				new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
				.setLinksMetadataList(event.virtual_location_metadata == null ? null : Collections.singletonList(event.virtual_location_metadata))
				.setLinkClickAnalyticsActionParams(new AnalyticsParams(event.id)));
	}
	
	@Override
	protected void actionContextButton(@NonNull final ClickCallback clb) {
		// The field is copied into a local so the dialog's action acts on this exact event even if
		// the field is replaced before the user answers. A null event returns without completing
		// clb.
		final Event event = this.event;
		if(event == null){
			return;
		}
		
		DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
		builder.setMessage(R.string.remove_from_schedule_question);
		builder.setPositiveButtonText(R.string.yes);
		builder.setNegativeButtonText(R.string.no);
		builder.setPositiveButtonAction(new Runnable() {
			
			@Override
			public void run() {
				setInSchedule(event, false);
			}
		});
		DialogUtils.showDialog(builder);
		// Completes as soon as the dialog is shown, not after the user's choice.
		clb.complete();
	}
	
	
	
	// ***************************************************
	// LAYOUT
	// ***************************************************
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_event_display;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appends the id so pages for different events get distinct IDs, e.g. the base ID followed
		// by 42 for event 42.
		return super.getPageUniqueID() + eventId;
	}
	
	@Override
	public void initComponents(final View contentView) {
		// The wait view is shown and the more button hidden until the first bind sets them from
		// the loaded data.
		setWaitViewVisible(true);
		setMoreButtonVisible(false);
		
		// Blocks added with this get a separator after them; the others are added without one.
		UIBlocksContainer.UIBAddParams separateParams = new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true);
		
		UIBlocksContainer uib_container = (UIBlocksContainer)contentView.findViewById(R.id.subpage_campus_event_display_uiblock);
		
		this.bannerBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
		this.timeSpentBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBAttendanceTimeSpent.class,separateParams);
		this.feedbackBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBAttendanceFeedback.class,separateParams);
		this.hostBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBImageRowItem.class,separateParams);
		this.virtualLocationBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class);
		this.timeBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBTimeTwoLines.class, separateParams);
		this.locationBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		this.reminderBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBReminder.class);
		// Does nothing until a user event is loaded. Otherwise it queues a SetReminderRequest for
		// that entry with the block's selected value. The variable is typed as CalendarRequest, so
		// it is cast back for queueRequest.
		this.reminderBlock.setOnReminderValueChangedRunnable(new Runnable() {
			@Override
			public void run() {
				final UserEvent userEvent = EventDetailsPage.this.userEvent;
				if(userEvent == null){
					return;
				}
				
				CalendarSync sync = controller.getScheduleManager().getCalendarSync();
				CalendarRequest<SetReminderRequest> request = new SetReminderRequest(userEvent.id);
				request.setAlertValue(reminderBlock.getSelectedValue());
				sync.queueRequest((SetReminderRequest) request);
			}
		});
		this.linksBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class, separateParams);
		this.descriptionBlock = uib_container.addUIBlockItem(controller.getMainActivity(), UIBDescription.class, separateParams);
		// Docked to the bottom rather than placed in the scrolling sequence.
		this.addToCalendarButton = uib_container.addUIBlockItem(controller.getMainActivity(), UIBButton.class, new UIBlocksContainer.UIBAddParams()
		.setBottomDocked(true));
		this.addToCalendarButton.setParams(
				new UIBButton.Params(controller.getMainActivity())
				.setText(R.string.add_to_calendar)
				.setREStyle(new RERippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, 0))
				.setButtonMarginDIP(16));
		
		// Called last, so that every block field is set before any bind can run.
		refreshUI();
	}
	
	@Override
	public synchronized void kill() {
		// Also calls UIBLocation.kill on the location block after the base page's own kill.
		super.kill();
		UIBLocation.kill(this.locationBlock);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable callback) {
		setWaitViewVisible(true);
		setMoreButtonVisible(false);
		//request the server for updated data
		controller.getRequestController().getCampusEvent(this.eventId, new GetRequestCallBack<Event>() {		
			@Override
			protected void requestResult(@Nullable final Event event, final int responseCode, final String responseMessage) {
				// A null event closes the page, passing the HTTP response code.
				if (event == null) {
					EventDetailsPage.this.closeSubPageWithHttpErrorCode(responseCode);
					return;
				}
				// callback runs here, and it is also handed to loadUserEvent, which runs it again
				// once the user event arrives.
				callback.run();
				
				EventDetailsPage.this.event = event;
				EventDetailsPage.this.loadUserEvent(event, new Runnable[] {callback});
			}
		});
	}
}
