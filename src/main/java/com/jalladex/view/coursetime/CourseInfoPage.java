/*
 * Loads a school course and the user's calendars into a CourseInfoState shared with
 * CourseTimesView and ClassSectionTimePage, then lets the user add course times to an existing or
 * a new calendar. refreshUIRun starts a load guarded by three busy flags. fetchCourse then starts
 * a calendar sync and fetches the course. Each completion calls finishRefreshIfIdle, which either
 * reruns a deferred refresh or hides the wait view. The add flows are static and take the state
 * and a nullable page, so they run from this page or from the section picker. One flow goes from
 * showAddTimeDialog through routeAddTimes to the section picker or the time edit page. The other
 * goes from confirmAddSection through submitTimes, a forced sync, and onTimesSynced on the UI
 * thread.
 */
package com.jalladex.view.coursetime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.schedule.sync.CalendarSyncService;
import com.jalladex.controller.service.calendarsync.EventsService;
import com.jalladex.controller.service.schedule.sync.request.refresh.CalendarSyncRequest;
import com.jalladex.controller.service.schedule.sync.task.calendar.AssignCalendarTimesRequest;
import com.jalladex.controller.service.data.calendars.api.requests.CreateCalendarRequest;
import com.jalladex.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.CourseTimeScheduler;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/*
 * This page displays information on a school course.
 *
 * The page handles the request to retrieve course information.
 */
@SuppressLint("InflateParams")
public class CourseInfoPage extends SubPage {

	/*
	 * UI Components
	 */
	private CourseTimesView timesView;

	/**
	 * Shared by reference with CourseTimesView and ClassSectionTimePage, so changes made here show
	 * in those views.
	 */
	final CourseInfoState state = new CourseInfoState();
	/**
	 * Set when a refresh is asked for while a load or sync is running. finishRefreshIfIdle runs
	 * that refresh later.
	 */
	private boolean refreshPending = false;
	/**
	 * Package-visible so that code in this package can clear it once its part of the load is done.
	 */
	boolean loadingCourse = false;
	private boolean loadingCalendars = false;
	private boolean syncingCalendar = false;

	/*
	 * Member variables
	 */
	private String courseCode;
	private String courseName;
	/**
	 * Fixed at null, so a failed course fetch leaves the state's description null.
	 */
	private final String courseDescription;

	/*
	 * Constructor
	 */
	public CourseInfoPage(MainView mainView, int courseId) {
		super(mainView);

		// Both ids start at the given id. refreshUIRun replaces both with the id of the course
		// found.
		state.courseId = courseId;
		state.lookupId = courseId;
		this.courseCode = null;
		this.courseName = null;
		this.courseDescription = null;
	}

	/*
	 * Internal Methods
	 */

	private void updateSections(SchoolCourse schoolCourse) {
		// Rebuilds the state's sections from scratch. Times with a nonzero added_user_id are
		// skipped, and the rest are grouped by CourseTimeKey. The groups follow the keys' sorted
		// order. Index i of sectionNames holds the code of group i. A null or empty course leaves
		// both lists empty, and the view still refreshes.
		state.sectionGroups.clear();
		state.sectionNames.clear();

		Map<CourseTimeScheduler.CourseTimeKey, List<SchoolCourseTime>> courseTimesMap = new HashMap<>();

		if (schoolCourse != null && !schoolCourse.time_info.isEmpty()) {
			for (SchoolCourseTime t : schoolCourse.time_info) {
				if (t.added_user_id != 0) {
					continue;
				}
				CourseTimeScheduler.CourseTimeKey id = new CourseTimeScheduler.CourseTimeKey(t);
				List<SchoolCourseTime> val = courseTimesMap.get(id);
				if (val == null) {
					val = new ArrayList<>();
					courseTimesMap.put(id, val);
				}
				val.add(t);
			}
			List<CourseTimeScheduler.CourseTimeKey> keyList = new ArrayList<>(courseTimesMap.keySet());
			Collections.sort(keyList);
			for (CourseTimeScheduler.CourseTimeKey key : keyList) {
				List<SchoolCourseTime> times = courseTimesMap.get(key);
				state.sectionGroups.add(times);
				state.sectionNames.add(key.courseCode);
			}
		}

		refreshView();
	}

	// called by ClassSectionTimePage selection lisntener
	static void confirmAddSection(MainView mainView, CourseInfoState state, @Nullable CourseInfoPage selfPage, String courseTimeCode, String sectionName) {
		// A null or empty code or section name makes this a no-op.
		if (courseTimeCode == null || "".equals(courseTimeCode) || sectionName == null || "".equals(sectionName)) {
			return;
		}
		final List<SchoolCourseTime> times = new ArrayList<>();
		// Merges every group whose first time matches both code and section into one flat list, so
		// a section spread over several groups is added as a whole.
		for (List<SchoolCourseTime> group : state.sectionGroups) {
			if (group.isEmpty()) {
				continue;
			}
			SchoolCourseTime t = group.get(0);
			if (courseTimeCode.equals(t.course_time_code) && sectionName.equals(t.section_name)) {
				times.addAll(group);
			}
		}
		if (times.isEmpty()) {
			return;
		}

		Activity activity = mainView.getAppController().getMainActivity();
		boolean alreadyAdded = false;
		// If any one of the times is already added, the user gets an alert and nothing is
		// submitted.
		for (SchoolCourseTime t : times) {
			if (state.addedTimeIds.contains(t.id)) {
				alreadyAdded = true;
				break;
			}
		}

		if (alreadyAdded) {
			DialogUtils.AlertDialogBuilder alertDialogBuilder = new DialogUtils.AlertDialogBuilder(activity);
			alertDialogBuilder.setMessageRes(R.string.section_already_added);
			DialogUtils.showAlertDialog(alertDialogBuilder);
			return;
		}

		// Runs only on the Yes button. It closes the top page only when that page is the section
		// picker, then syncs and assigns the times.
		final Runnable addTimesRunnable = new Runnable() {
			@Override
			public void run() {
				BasePage currentPage = mainView.getPagesContainer().getTopPage();
				if (currentPage instanceof ClassSectionTimePage) {
					currentPage.closeSubPage(); // close the section selection page
				}
				submitTimes(mainView, state, selfPage, courseTimeCode, times);
			}
		};

		DialogUtils.AlertDialogBuilder alertDialogBuilder = new DialogUtils.AlertDialogBuilder(activity);
		alertDialogBuilder.setMessage(activity.getString(R.string.add_section_to_classes_question, mainView.getAppController().getMainActivity().getString(R.string.section) + " " + sectionName));
		alertDialogBuilder.setPositiveText(activity.getString(R.string.yes));
		alertDialogBuilder.setNegativeText(activity.getString(R.string.no));
		alertDialogBuilder.setPositiveAction(addTimesRunnable);
		DialogUtils.showAlertDialog(alertDialogBuilder);
	}

	public static void showAddTimeDialog(@NonNull final MainView mainView, @Nullable final CourseInfoPage selfPage, @NonNull final CourseInfoState state, ClickCallback callback) {
		DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(mainView.getAppController().getMainActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		builder.setTitle(R.string.add_class_time);

		// The existing-term options appear only when there are calendars or section names. Each
		// section name comes first, then each calendar whose name is not also a section name. The
		// new-term option is always added.
		if (!state.calendars.isEmpty() || !state.sectionNames.isEmpty()) {

			Set<String> calendarNames = new TreeSet<>();

			for (final String s : state.sectionNames) {
				calendarNames.add(s);
				DialogUtils.DialogItem i = builder.addItem(AnalyticsAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER);
				i.setText(s);
				i.setAction(new Runnable() {
					@Override
					public void run() {
						final List<SchoolCourseTime> times = new ArrayList<>();
						// Passes an empty times list with the section name as the code.
						// routeAddTimes then finds a section selection with no times and opens the
						// section picker.
						routeAddTimes(mainView, selfPage, state, null, s, times);
					}
				});
			}
			for (final UserCalendar c : state.calendars) {
				if (calendarNames.contains(c.name)) {
					continue;
				}
				DialogUtils.DialogItem i = builder.addItem(AnalyticsAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER);
				i.setText(c.name);
				i.setAction(new Runnable() {
					@Override
					public void run() {
						final List<SchoolCourseTime> times = new ArrayList<>();
						// Opens the edit page for this calendar with no preselected times.
						assignTimesToCalendar(mainView, state, c.id, times);
					}
				});
			}
		}

		DialogUtils.DialogItem i2 = builder.addItem(AnalyticsAction.DIALOG_OPTION_ADD_CLASS_TO_NEW_SEMESTER);
		i2.setTextRes(R.string.new_term);
		i2.setAction(new Runnable() {
			@Override
			public void run() {
				final List<SchoolCourseTime> times = new ArrayList<>();
				assignTimesToCalendar(mainView, state, null, times);
			}
		});

		DialogUtils.showDialog(builder);
		// Completes as soon as the dialog is shown, not after the user picks an option.
		callback.complete();
	}

	// Option: Add Class to an Existing Semester
	static void routeAddTimes(@NonNull MainView mainView, @Nullable CourseInfoPage selfPage, @NonNull CourseInfoState state, @Nullable Integer calendarId, String courseTimeCode, List<SchoolCourseTime> times) {
		// Opens the section picker only for a known code with no times yet. Anything else goes to
		// the edit page. For example, "LEC" with an empty list and "LEC" in sectionNames opens the
		// picker. A null code, or a non-empty list, opens the edit page.
		boolean hasSectionSelection = courseTimeCode != null && state.sectionNames.contains(courseTimeCode);
		boolean timesEmpty = times.isEmpty();

		if (hasSectionSelection && timesEmpty) {
			openSectionTimePage(mainView, selfPage, state, courseTimeCode);
		} else {
			assignTimesToCalendar(mainView, state, calendarId, times);
		}

	}

	private static void openSectionTimePage(@NonNull MainView mainView, @Nullable CourseInfoPage selfPage, @NonNull CourseInfoState state, String courseTimeCode) {
		// Hands over the state's live added ids and groups. The picker copies the groups before
		// filtering them.
		ClassSectionTimePage page = new ClassSectionTimePage(mainView, selfPage, state, courseTimeCode, state.addedTimeIds, state.sectionGroups);
		mainView.showPage(page);
	}

	/*
	 * Internal Methods
	 */
	final void setCalendarsAndCourse(List<UserCalendar> calendars, @Nullable SchoolCourse schoolCourse) {
		// Replaces the calendar list and sorts it by ascending start. A null course keeps the
		// previous code and name, but still clears state.course.
		state.calendars.clear();
		state.calendars.addAll(calendars);

		Collections.sort(state.calendars, UserCalendar.ASCENDING_START_COMPARATOR);
		state.course = schoolCourse;
		if (schoolCourse != null) {
			String courseCode = schoolCourse.course_code;
			String courseName = schoolCourse.course_name;

			this.courseCode = courseCode;
			this.courseName = courseName;
			state.courseCode = courseCode;
			state.courseName = courseName;
		}

		refreshView();
	}

	// find the course calendar which is most probably related to this course
	// if possible, we will take the one which is on-going
	// Otherwise, we will take the last matching one
	static UserCalendar findCalendar(String calendarName, List<UserCalendar> calendars) {
		// Considers only calendars with a matching name and type 1. It returns the first match
		// that is on-going, otherwise the last match in list order. For example, [past A, on-going
		// A] gives the second, and [past A1, past A2] gives A2. A null list gives null, and
		// calendarName must be non-null.
		UserCalendar oldCalendar = null;

		if (calendars == null) {
			return null;
		}

		for (UserCalendar c : calendars) {
			if (calendarName.equals(c.name) && c.type == 1) {
				if (c.isOnGoing()) {
					return c;
				}
				else {
					oldCalendar = c;
				}
			}
		}

		return oldCalendar;
	}

	// helpers
	private void refreshView() {
		// Needs initComponents to have created timesView first.
		timesView.refresh();
	}

	private static void submitTimes(final MainView mainView, final CourseInfoState state, @Nullable final CourseInfoPage selfPage, final String courseTimeCode, final List<SchoolCourseTime> times) {
		// Marking the page as syncing makes refreshUIRun defer new loads until onTimesSynced
		// clears the flag.
		if (selfPage != null) {
			selfPage.setWaitViewVisible(true);
			selfPage.syncingCalendar = true;
		}
		EventsService eventsService = mainView.getAppController().getScheduleManager().getEventsService();
		CalendarSyncRequest params = new CalendarSyncRequest();
		params.setForced(true);
		// The handler carries the code, state, page and times, so the result can be applied after
		// the forced sync.
		eventsService.syncCalendars(params, new SectionSyncResultHandler(courseTimeCode, mainView, state, selfPage, times));
	}

	private static void assignTimesToCalendar(@NonNull final MainView mainView, @NonNull final CourseInfoState state, @Nullable final Integer calendarId, List<SchoolCourseTime> schoolCourseTimes) {
		// open the class time edit page, which saves the chosen times
		AbstractClassTimeEditSubPage page = new AbstractClassTimeEditSubPage(mainView, calendarId, state.courseId, schoolCourseTimes) {

			@Override
			protected void saveClassTimes(UserCalendar calendar, List<SchoolCourseTime> newTimes, List<SchoolCourseTime> timesToRemove) {

				// Does nothing when the edit page reports no added and no removed times.
				if (!newTimes.isEmpty() || !timesToRemove.isEmpty()) {
					final List<SchoolCourseTime> addedTimes = newTimes;
					final List<SchoolCourseTime> removedTimes = timesToRemove;

					// task: assign time to calendar
					final Runnable task = new Runnable() {
						@Override
						public void run() {
							List<SchoolCourseTime> times = new ArrayList<>(addedTimes);
							// Only the removed times' ids are sent, and the set drops duplicate
							// ids.
							Set<Integer> removedTimeIds = new TreeSet<>();
							for (SchoolCourseTime t : removedTimes) {
								removedTimeIds.add(t.id);
							}

							CalendarSyncService syncService = controller.getScheduleManager().getCalendarSyncService();

							AssignCalendarTimesRequest params = new AssignCalendarTimesRequest(state.courseId);
							params.setAddedTimes(times);
							params.setRemovedTimeIds(removedTimeIds);
							syncService.assignTimes(params);

							refreshUI();
						}
					};

					// if there is no Semester chosen to assign
					if (calendarId == null) {
						// if a calendar was given, create it first
						if (calendar != null) {
							CalendarSyncService syncService = controller.getScheduleManager().getCalendarSyncService();

							// Creates a type 1 calendar, converting its second-based bounds to
							// milliseconds; for example, 3600 becomes 3600000. On success, each
							// added time gets the new calendar's id before the assign task runs. A
							// null result only refreshes the UI.
							CreateCalendarRequest params = new CreateCalendarRequest(1, calendar.name);
							params.setStartMillis(calendar.active_from * 1000L);
							params.setEndMillis(calendar.active_until * 1000L);
							params.setCallback(new ResultCallback<UserCalendar>() {
								@Override
								public void result(@Nullable UserCalendar calendar) {
									if (calendar == null) {
										refreshUI();
									}
									else {
										for (SchoolCourseTime t : addedTimes) {
											t.calendar_id = calendar.id;
										}
										task.run();
									}
								}
							});
							syncService.createCalendar(params);
						}
					}

					else {
						// An existing calendar was chosen, so the times are assigned right away.
						task.run();
					}
				}
			}

		};
		mainView.showPage(page);
	}

	private void fetchCourse() {
		// Starts a forced calendar sync; its results go to CourseCalendarsHandler. The course
		// fetch below runs alongside it.
		EventsService eventsService = controller.getScheduleManager().getEventsService();
		CalendarSyncRequest params = new CalendarSyncRequest();
		params.setForced(true);
		eventsService.syncCalendars(params, new CourseCalendarsHandler(this));

		GetRequestCallBack<SchoolCourse> callback = new GetRequestCallBack<SchoolCourse>() {
			@Override
			public void requestResult(@Nullable final SchoolCourse schoolCourse) {
				if (schoolCourse != null) {
					// Removes times with a nonzero added_user_id, walking backwards so that index
					// removal skips nothing.
					for (int i = schoolCourse.time_info.size() - 1; i >= 0; i--) {
						if (schoolCourse.time_info.get(i).added_user_id != 0) {
							schoolCourse.time_info.remove(i);
						}
					}
				}
				// Moves to the UI thread before touching the state and the views.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String courseCode;
						String courseName;
						String courseDescription;
						// A null course falls back to the page's stored code, name and
						// description.
						if (schoolCourse == null) {
							courseCode = CourseInfoPage.this.courseCode;
							courseName = CourseInfoPage.this.courseName;
							courseDescription = CourseInfoPage.this.courseDescription;
						}
						else {
							courseCode = schoolCourse.course_code;
							courseName = schoolCourse.course_name;
							courseDescription = schoolCourse.course_description;
						}
						state.courseCode = courseCode;
						state.courseName = courseName;
						state.courseDescription = courseDescription;
						updateSections(schoolCourse);
						// This completion clears loadingCalendars and then checks whether the
						// whole load is done.
						loadingCalendars = false;
						finishRefreshIfIdle();
					}
				});

			}
		};
		if (state.lookupId > 0) {
			controller.getRequestController().getSchoolCourse(state.lookupId, callback);
		}
		else {
			// With no positive lookup id, the callback is completed locally with a result built
			// from null data and a -1 response, instead of issuing a request.
			callback.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(null, new SLMAPIHTTPRequestResponse(-1, null), null));
		}
	}

	final void finishRefreshIfIdle() {
		// Acts only when no load or sync is running. A pending refresh starts a new load, which
		// keeps the wait view shown. Otherwise the wait view is hidden.
		if (!loadingCourse && !loadingCalendars && !syncingCalendar) {
			if (refreshPending) {
				refreshUIRun();
			}
			else {
				setWaitViewVisible(false);
			}
		}
	}

	static void postCalendarSyncResult(final MainView mainView, final CourseInfoState state, @Nullable final CourseInfoPage selfPage, final UserCalendar newCalendar, final List<SchoolCourseTime> times) {
		// Moves to the UI thread because onTimesSynced changes the page's flags and can show
		// dialogs.
		mainView.getAppController().getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onTimesSynced(mainView, state, selfPage, newCalendar, times);
			}
		});
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.COURSE_INFO;
	}

	private static void onTimesSynced(final MainView mainView, final CourseInfoState state, @Nullable final CourseInfoPage selfPage, UserCalendar newCalendar, List<SchoolCourseTime> times) {
		// Clears the syncing flag first, so the idle check below can finish the refresh. A null
		// calendar shows a sync error and assigns nothing.
		if (selfPage != null) {
			selfPage.syncingCalendar = false;
		}
		if (newCalendar == null) {
			if (selfPage != null) {
				selfPage.finishRefreshIfIdle();
			}
			DialogUtils.showErrorMessage(mainView.getAppController().getMainActivity(), R.string.sync_problem_please_retry);
			return;
		}
		for (SchoolCourseTime t : times) {
			// Each time is given the synced calendar's id before the assign request. Only
			// additions are sent here, never removals.
			t.calendar_id = newCalendar.id;
		}

		CalendarSyncService syncService = mainView.getAppController().getScheduleManager().getCalendarSyncService();
		AssignCalendarTimesRequest params = new AssignCalendarTimesRequest(state.courseId);
		params.setAddedTimes(times);
		syncService.assignTimes(params);
		if (selfPage != null) {
			selfPage.finishRefreshIfIdle();
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course_info;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.course_info;
	}

	@Override
	public void initComponents(View view) {
		// The add button shows only when the session has no add restriction.
		setAddButtonVisible(controller.getUserSession().getAddRestriction() == null);
		timesView = new CourseTimesView(mainView, this, view, state);
		// Any schedule change reloads the course and calendars.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});

		refreshUI();
	}

	@Override
	protected void actionAddButton(@NonNull ClickCallback callback) {
		showAddTimeDialog(mainView, this, state, callback);
	}

	// only one load runs at a time; a refresh asked for meanwhile runs once the current load is done
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		// While busy, the request is only recorded and nothing else happens.
		if (loadingCourse || loadingCalendars || syncingCalendar) {
			refreshPending = true;
			return;
		}
		// Setting the flags before the async calls makes any refresh that arrives meanwhile be
		// deferred.
		loadingCourse = true;
		loadingCalendars = true;
		refreshPending = false;
		setWaitViewVisible(true);

		controller.getScheduleManager().getEventsService().findSchoolCourse(state.courseId, new ResultCallback<SchoolCourse>() {
			@Override
			public void result(@Nullable SchoolCourse schoolCourse) {
				// A found course replaces both ids. fetchCourse runs whether or not the course was
				// found.
				if (schoolCourse != null) {
					state.lookupId = schoolCourse.id;
					state.courseId = schoolCourse.id;
				}
				fetchCourse();
			}
		});

	}
}
