/*
 * Opens a web page that submits a bookstore form for a course term the user picks. start turns
 * away visitor users and repeat launches through a static flag, then runs loadAndShowTermPicker as
 * a progress task. That path reads cached course calendars and school courses, falls back to two
 * server requests when no cached calendars exist, filters the calendars, and shows a term picker
 * dialog on the UI thread. Picking a term shows a new page for that calendar id; once its view is
 * added it requests bookstore data and posts the returned form into the web view. The onDone
 * runnable clears the flag when the flow finishes or loads nothing.
 */
package com.jalladex.view.campuslinks;

import app.ui.controller.AppController;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.calendarsync.EventsService;
import com.jalladex.controller.service.calendarsync.events.requests.calendars.SchoolCalendarsQuery;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.FollettBookstore;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BookstoreSubPage extends BaseWebPage {

	/**
	 * Term picked in the dialog; viewAdded sends it with the bookstore request.
	 */
	private final int calendarId;
	/**
	 * Static, so it is shared by every launch; set in start and cleared by the onDone runnable, so
	 * a second tap does nothing while a picker is loading.
	 */
	private static boolean loadInProgress = false;

	private BookstoreSubPage(@NonNull final MainView mainView, final int p_calendarId) {
		super(mainView);
		calendarId = p_calendarId;
	}

	public static void start(@NonNull final MainView mainView, @Nullable final CampusLink campusLink) {
		final AppController appController = mainView.getAppController();

		if (appController.handleVisitorRestriction()) {
			return;
		}

		// Unlocked check skips the lock in the common case; the check is repeated inside the lock
		// so two callers that both pass here cannot both set the flag.
		if (loadInProgress) {
			return;
		}

		// ensure reentrancy safe.
		synchronized (BookstoreSubPage.class) {
			if (loadInProgress) {
				return;
			}
			loadInProgress = true;
		}

		final AppController.ProgressTaskOptions pOptions = new AppController.ProgressTaskOptions();
		pOptions.setDelay(300);
		pOptions.setAction(new Runnable() {

			@Override
			public void run() {
				// loadAndShowTermPicker blocks on request results and posts its dialog work back
				// with runOnUiThread.
				loadAndShowTermPicker(appController, mainView, campusLink, new Runnable() {

					@Override
					public void run() {
						// Clearing the flag lets start run again.
						loadInProgress = false;
					}
				});
			}
		});

		appController.showProgressDialogOnUi(pOptions);
	}

	/**
	 * Must run on the UI thread; viewAdded wraps its call in runOnUiThread.
	 */
	private void postForm(final @NonNull String url, final @NonNull byte[] postData) {
		webView.postUrl(url, postData);
	}

	@Nullable
	private static Pair<List<UserCalendar>, List<SchoolCourse>> loadCalendarData(@NonNull final AppController appController) {
		// Only an empty cached calendar list triggers the network path; cached calendars with an
		// empty course list are returned as they are. Null comes only from a failed network path.
		final Pair<List<UserCalendar>, List<SchoolCourse>> cached = fetchCachedCalendars(appController);
		if (cached.getFirst().isEmpty()) {
			return fetchResourceLists(appController);
		}
		return cached;
	}

	@Nullable
	private static Pair<List<UserCalendar>, List<SchoolCourse>> fetchResourceLists(@NonNull final AppController appController) {
		// Both requests are started before either wait, so they run together; the waits then block
		// the calling thread. A missing resource from either one gives null.
		final GetRequestCallBack<ResourcesListResource> callBack1 = new GetRequestCallBack<>();
		final GetRequestCallBack<ResourcesListResource> callBack2 = new GetRequestCallBack<>();
		appController.getRequestController().requestUserCalendars(callBack1);
		appController.getRequestController().requestSchoolCourses(callBack2);
		final ResourcesListResource calendarResource = (ResourcesListResource) SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(callBack1.waitAndGetResult());
		final ResourcesListResource schoolCoursesResource = (ResourcesListResource) SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(callBack2.waitAndGetResult());

		if (calendarResource == null || schoolCoursesResource == null) {
			return null;
		} else {
			return new Pair<>(calendarResource.resourcesList, schoolCoursesResource.resourcesList);
		}
	}

	private static void loadAndShowTermPicker(@NonNull final AppController appController, @NonNull final MainView mainView, @Nullable final CampusLink campusLink, @NonNull final Runnable onDone) {
		final Pair<List<UserCalendar>, List<SchoolCourse>> calendarData = loadCalendarData(appController);

		// No data: clear the flag without showing any dialog.
		if (calendarData == null) {
			onDone.run();
			return;
		}

		// Filtering runs before the hop to the UI thread, so the UI runnable only builds the
		// dialog.
		final List<UserCalendar> calendars = filterCalendars(calendarData);

		appController.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showTermPicker(appController, mainView, campusLink, calendars, onDone);
			}
		});
	}

	@UiThread
	private static void showTermPicker(@NonNull final AppController appController, @NonNull final MainView mainView, @Nullable final CampusLink campusLink, @NonNull final List<UserCalendar> calendars, @NonNull final Runnable onDone) {
		// Calendars may exist but none survive filterCalendars, which also lands here.
		if (calendars.isEmpty()) {
			DialogUtils.showMessageDialog(appController.getActivity(), R.string.bookstore_no_terms_error_message);
			onDone.run();
			return;
		}

		final DialogUtils.DialogBuilder pBuilder = new DialogUtils.DialogBuilder(appController.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		pBuilder.setTitle(R.string.select_term);
		for (final UserCalendar cal : calendars) {
			final DialogUtils.DialogItem item = pBuilder.addItem(AnalyticsAction.ROW_SELECTION);
			item.setLabel(cal.name);
			item.setValue(cal.id);
			item.setAction(new Runnable() {

				@Override
				public void run() {
					// Anonymous subclass so the page title shows the campus link's name when one
					// was passed; otherwise the base title is kept.
					mainView.showPage(new BookstoreSubPage(mainView, cal.id) {

						@Override
						protected String getTitleString() {
							if (campusLink == null) {
								return super.getTitleString();
							} else {
								return campusLink.name;
							}
						}
					});
				}
			});
		}
		DialogUtils.showDialog(pBuilder);

		// The flag clears 300 ms after the dialog is shown, not when it is dismissed, so start can
		// run again while this dialog is still open.
		appController.getPageManager().getPagesContainer().postDelayed(new Runnable() {

			@Override
			public void run() {
				onDone.run();
			}
		}, 300L);
	}

	// keeps active course calendars that have courses scheduled in them, sorted by start
	@NonNull
	private static ArrayList<UserCalendar> filterCalendars(final Pair<List<UserCalendar>, List<SchoolCourse>> calendarData) {
		final List<UserCalendar> calendars = calendarData.getFirst();
		final List<SchoolCourse> schoolCourses = calendarData.getSecond();

		// Ids of every calendar that at least one course time refers to.
		final Set<Integer> cids = new TreeSet<Integer>();
		for (final SchoolCourse sc : schoolCourses) {
			for (final SchoolCourseTime sct : sc.time_info) {
				cids.add(sct.calendar_id);
			}
		}

		final ArrayList<UserCalendar> filtered = new ArrayList<>();
		// Ids already kept, so a calendar id appearing twice keeps only its first entry.
		final Set<Integer> add = new TreeSet<Integer>();
		// Seconds, matching active_until; -1 means no end. With now = 1000, active_until 1000 is
		// kept and 999 is dropped.
		final long now = System.currentTimeMillis() / 1000L;
		for (final UserCalendar calendar : calendars) {
			if (calendar != null && UserCalendar.isCoursesCalendar(calendar.type) && !add.contains(calendar.id) && cids.contains(calendar.id) &&
					(calendar.active_until == -1 || calendar.active_until >= now)) {
				filtered.add(calendar);
				add.add(calendar.id);
				// Sorting after each insert gives the same order as sorting once at the end.
				Collections.sort(filtered, UserCalendar.ASCENDING_START_COMPARATOR);
			}
		}
		return filtered;
	}

	@NonNull
	private static Pair<List<UserCalendar>, List<SchoolCourse>> fetchCachedCalendars(@NonNull final AppController appController) {
		final EventsService eService = appController.getDataSyncState().getEventsService();
		final SchoolCalendarsQuery params = new SchoolCalendarsQuery();
		params.setCoursesOnly(true);
		final List<UserCalendar> calendars = eService.getCalendars(params);
		final List<SchoolCourse> courses = appController.getDataSyncState().getEventsService().getSchoolCourses();
		return new Pair<>(calendars, courses);
	}

	@Override
	protected void onPageLoaded(final String url) {
		super.onPageLoaded(url);
		// Hides the wait view once the posted page finishes loading.
		setWaitViewVisible(false);
	}

	@Override
	protected int getWebViewId() {
		return R.id.subpage_webapp_webview;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.FOLLETT_BOOKSTORE;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.buy_books;
	}

	@Override
	protected void initComponents(final View view) {
		super.initComponents(view);
		final LinearLayout controlsLayout = (LinearLayout) view.findViewById(R.id.subpage_webapp_webview_container);
		final UIBWebBrowserNavControls navControls = getNavControls();
		// The nav controls go at the end of the web view container, full width and wrapped height,
		// with the browser button hidden.
		navControls.setBrowserButtonVisibleRun(false);
		controlsLayout.addView(navControls.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// A null bookstore closes the page with the HTTP status; post data that
		// StringUtils.toBytes turns into null closes it plainly; otherwise the form is posted on
		// the UI thread.
		controller.getRequestController().requestFollettBookstore(calendarId, new GetRequestCallBack<FollettBookstore>() {

			@Override
			protected void requestResult(@Nullable final FollettBookstore fBookstore, final int statusCode, final String responseBody) {
				if (fBookstore == null) {
					closeSubPageWithHttpErrorCode(statusCode);
				} else {
					final byte[] postData = StringUtils.toBytes(fBookstore.post_data);

					if (postData == null) {
						closeSubPage();
					} else {
						controller.getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								postForm(fBookstore.url, postData);
							}
						});
					}
				}
			}
		});
	}
}
