/*
 * Builds the home tab as one recycler list that is cleared and rebuilt on every refresh. The list
 * holds featured campus guide tiles and favorites, then today's schedule, due dates and current
 * courses as the persona enables them, then up to three unread notifications. loadHomeData reads
 * schedule data from the schedule manager, trims it with the filter methods, and stores it in
 * three nullable fields, where null means still loading and shows a wait indicator. Listeners
 * registered in initComponents call loadHomeData or refreshUIRun again, and the search flag and
 * favorites page index carry UI state across rebuilds.
 */
package com.jalladex.view.home;

import app.ui.controller.AppController;
import app.ui.ActivityHelper;
import app.ui.model.listener.CampusListener;
import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.DividerDecoration;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.schedule.model.calendar.DueDateItem;
import com.jalladex.controller.service.schedule.model.calendar.ScheduleQuery;
import com.jalladex.controller.service.schedule.data.ServiceData;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ReadyItem;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.ScheduleItem;
import com.jalladex.controller.service.schedule.model.calendar.timeslot.SpecialScheduleItem;
import com.jalladex.controller.service.data.courses.entries.CourseEntry;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;
import com.jalladex.view.page.campusguide.CampusGuideHelper;
import com.jalladex.view.page.campusguide.SearchResultPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.TabRootPage;
import com.jalladex.view.pages.home.favorites.FavoritesEditPage;
import com.jalladex.view.pages.notifications.NotificationsPage;
import com.jalladex.view.pages.checkin.CheckinPage;
import com.jalladex.view.pages.schedule.SchedulePage;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.jalladex.view.pages.schedule.events.courses.detail.ExamTimesPage;
import com.jalladex.view.addcourse.AddCourseSubpage;
import com.jalladex.view.pages.schedule.events.courses.list.CourseComparators;
import com.jalladex.view.myevents.DueDatesPage;
import com.jalladex.view.uicomponents.RecyclerAdapter2;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSearchField;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyListPlaceHolder;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItems;
import com.jalladex.view.uicomponents.uiblock.UIBHomeCourseItem;
import com.jalladex.view.uicomponents.uiblock.UIBHomeItem;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator3dp;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBSearchHeaderHome;
import com.jalladex.view.uicomponents.uiblock.UIBTimeSlotRow;
import com.jalladex.view.uicomponents.uiblock.UIBUserFavorites;
import com.jalladex.view.uicomponents.uiblock.UIBUserNotification;
import com.jalladex.view.uicomponents.uiblock.UIBWaitIndicator;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Uses inherited members such as controller, mainView, view, openPage and the QR and security
 * button setters; every section below is built from these.
 */
public class HomePage extends TabRootPage {
	
	/**
	 * Created in initComponents. It receives the header state on each rebuild and the scroll
	 * offset from the list's scroll listener.
	 */
	private HomeHeaderController headerController;
	
	/**
	 * refreshUIRun refills it each time: it is cleared, items are added in section order, and it
	 * is notified once at the end.
	 */
	private RecyclerAdapter2 adapter;
	/**
	 * Null before the first load and while a reload is pending, which shows a wait indicator. An
	 * empty list shows the "no due dates" placeholder instead.
	 */
	@Nullable
	private List<DueDateItem> dueDates = null;
	/**
	 * Follows the same null-versus-empty rule as dueDates and is filled from selectUpcomingItems.
	 */
	@Nullable
	private List<ScheduleItem> todaysEvents = null;
	/**
	 * Null and empty both hide the courses section completely, so it never shows a wait indicator.
	 */
	@Nullable
	private List<CourseEntry> courses = null;
	
	private RERecyclerView recyclerView;
	
	/**
	 * True while the search subpage is open. It goes into the header state on each rebuild and is
	 * reset by that subpage's closeSubPage.
	 */
	private boolean searchActive = false;
	
	
	
	/**
	 * Kept across rebuilds through the favorites block's callback, so the block reopens on the
	 * page last shown instead of returning to 0.
	 */
	private int favoritesPageIndex = 0;
	
	
	/**
	 * The scroll to position 0 is posted so it runs after the current layout pass and brings the
	 * header into view. The flag is set and the list rebuilt before openPage, so the header
	 * already shows the active state when search opens.
	 */
	private final View.OnClickListener searchClickListener = new ClickAction(AnalyticsAction.OPEN_SEARCH_CLICK) {
		
		@Override
		public void onClickImpl(View v, @NonNull ClickCallback callback) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					recyclerView.smoothScrollToPosition(0);
				}
			});
			
			searchActive = true;
			refreshUIRun();
			
			// The search page uses the home header's search field and takes this page's system bar
			// color and lightness, so the bar does not change when search opens.
			openPage(new SearchResultPage(mainView) {
				@NonNull
				@Override
				protected AbstractUIBSearchField createSearchField() {
					return UIBlocksContainer.createUIBlock(controller.getActivity(), UIBSearchHeaderHome.class);
				}
				
				@Override
				public void closeSubPage() {
					// The flag is cleared only after the base close has run, and the home page is
					// then rebuilt so its header leaves the active state.
					super.closeSubPage();
					
					searchActive = false;
					HomePage.this.refreshUIRun();
				}
				
				@Override
				protected int getSystemBarColor() {
					return HomePage.this.getSystemBarColor();
				}
				
				@Override
				protected boolean isSystemBarColorLight() {
					return HomePage.this.isSystemBarColorLight();
				}
				
			});
			callback.complete();
		}
	};
	
	
	
	
	public HomePage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	
	
	
	/**
	 * Both bounds are exclusive, so an item starting exactly on a bound stays in range. With
	 * bounds 1000 and 2000, starts of 1000 and 2000 are kept, while 999 and 2001 are outside.
	 */
	private static boolean isOutsideDateRange(@NonNull DueDateItem item, long dayStart, long calendarTimeMillis) {
		return item.event.getStartTimeEpochMillis() > calendarTimeMillis || item.event.getStartTimeEpochMillis() < dayStart;
	}
	
	/**
	 * Removes, in place, each due date that starts before now or after local midnight at the start
	 * of the day seven days ahead, and returns the same list. Walking from the end keeps the
	 * indices still to be visited valid after a removal.
	 */
	@NonNull
	private static List<DueDateItem> filterDueDatesForWeek(@NonNull List<DueDateItem> items) {
		GregorianCalendar gc = new GregorianCalendar();
		long currentTime = System.currentTimeMillis();
		gc.setTimeInMillis(currentTime);
		
		int tmpYear = gc.get(Calendar.YEAR);
		int tmpMonth = gc.get(Calendar.MONTH);
		int tmpDay = gc.get(Calendar.DATE);
		
		gc.clear();
		gc.set(Calendar.YEAR, tmpYear);
		gc.set(Calendar.MONTH, tmpMonth);
		gc.set(Calendar.DATE, tmpDay);
		
		// The upper bound uses a fresh calendar. clear() zeroes the time fields and the date is
		// set to today plus 7. A lenient GregorianCalendar rolls an overflowing day into the next
		// month: January 28 plus 7 gives day 35, which resolves to February 4 at 00:00.
		gc = new GregorianCalendar();
		gc.clear();
		gc.set(Calendar.YEAR, tmpYear);
		gc.set(Calendar.MONTH, tmpMonth);
		gc.set(Calendar.DATE, tmpDay + 7);
		
		
		for (int i = items.size() - 1; i >= 0; i--) {
			DueDateItem item = items.get(i);
			// The lower bound passed here is currentTime, not the start of the day, so due dates
			// already past when the data is loaded are removed.
			if (isOutsideDateRange(item, currentTime, gc.getTimeInMillis())) {
				items.remove(i);
			}
		}
		
		return items;
	}
	
	/**
	 * Shape shared with the other schedule sections: a title row with a "view all" action, then
	 * one body state (waiting, empty or items), then a 3dp separator.
	 */
	@UiThread
	private void addDueDatesSection() {
		
		
		adapter.addItem(new UIBListSectionTitle.Params(controller.getActivity())
				.setTitleTextResId(R.string.due_dates)
				.setActionButtonText(R.string.view_all)
				.setActionButtonAction(new ClickAction(AnalyticsAction.VIEW_ALL_DEADLINES) {

					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						openPage(new DueDatesPage(mainView));
						callback.complete();
					}
					
				}));
		// Null means not loaded yet. Empty means loaded with nothing to show, and that case offers
		// an add action.
		if (dueDates == null) {
			adapter.addItem(new UIBWaitIndicator.Params(controller.getActivity()));
		} else if (dueDates.isEmpty()) {
			adapter.addItem(new UIBEmptyListPlaceHolder.Params(controller.getActivity())
					.setTitleTextResId(R.string.no_due_dates)
					.setActionButtonText(R.string.add)
					.setActionButtonAction(new ClickAction(AnalyticsAction.HOME_EMPTY_ADD_NEW_DUE_DATE) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							openPage(new UserEventEditSubPage(mainView, null, 13, null));
							callback.complete();
						}
					}));
		} else {
			long currentTime = System.currentTimeMillis();
			// Shows at most the first three due dates, in the order the filtered list holds them.
			for (int i = 0; i < dueDates.size() && i < 3; ++i) {
				final DueDateItem item = dueDates.get(i);
				int calendarColor = ActivityHelper.getCalendarColor(controller.getActivity(), item.calendar);
				UIBHomeItem.Params homeItemParams = new UIBHomeItem.Params(controller.getActivity())
						.setCircleColor(calendarColor)
						.setTitleText(item.event.title)
						.setOnClickListener(new ClickAction(AnalyticsAction.HOME_DUE_DATE_CLICK) {

							@Override
							public void onClickImpl(View v, @NonNull ClickCallback callback) {
								openPage(new UserEventEditSubPage(mainView, item.event.id, 13));
								callback.complete();
							}
						});
				// Compared against the time of this rebuild, not the load time. An item kept as
				// upcoming at load is labelled overdue in red once its start passes and the list
				// is rebuilt.
				if (item.event.getStartTimeEpochMillis() < currentTime) {
					homeItemParams.setHintText(controller.getActivity().getString(R.string.overdue));
					homeItemParams.setHintTextColorRes(R.color.red);
				} else {
					homeItemParams.setHintText(
							RETimeFormatter.readyHomeDueDateTimeToString(controller.getActivity(),
									RETimeFormatter.Timestamp.fromMillis(item.event.getStartTimeEpochMillis())));
				}
				adapter.addItem(homeItemParams);
				
			}
		}
		adapter.addItem(new UIBHorizontalSeparator3dp.Params(controller.getActivity()));
	}
	
	/**
	 * Returns the pinned ReadyItem entries in their original order, topped up to three with other
	 * entries where possible, and mutates the input list as it goes. Example: [A pinned, B
	 * special, C ended, D, E]. Pass one drops B and moves A to the result, leaving [C, D, E]. Pass
	 * two drops C because 1 + 3 > 3, then stops at 1 + 2. The result is [A, D, E].
	 */
	@NonNull
	private List<ScheduleItem> selectUpcomingItems(@NonNull List<ScheduleItem> items) {
		List<ScheduleItem> result = new ArrayList<>();
		
		for (int i = items.size() - 1; i >= 0; i--) {
			ScheduleItem item = items.get(i);
			// Special schedule items are never shown on the home page, pinned or not.
			if (item instanceof SpecialScheduleItem) {
				items.remove(i);
				continue;
			}
			// Only pinned ReadyItem instances are promoted. Inserting at index 0 while walking
			// backwards keeps them in their original relative order.
			if (!(item instanceof ReadyItem) || !item.isPinned()) {
				continue;
			}
			
			result.add(0, item);
			items.remove(i);
		}
		
		// With three or more pinned items, all of them are returned, even beyond three, and no
		// unpinned item is added.
		if (result.size() >= 3) {
			return result;
		}
		
		long currentTime = System.currentTimeMillis();
		// Ended items are removed from the front only while the combined count exceeds three.
		// Ended items can therefore still fill the slots when there are not enough later ones, and
		// the final list can be longer than three.
		for (int i = 0; i < items.size() && result.size() + items.size() > 3; ) {
			ScheduleItem item = items.get(i);
			if (item.getEndTimeMillis() < currentTime) {
				items.remove(i);
			} else {
				i++;
			}
		}
		result.addAll(items);
		return result;
	}
	
	/**
	 * Lists every current course in the courses field, sorted by name, without a three-item cap.
	 * The "view all" action opens the add-course subpage.
	 */
	@UiThread
	private void addCoursesSection() {
		if (courses == null || courses.isEmpty()) {
			return;
		}
		
		adapter.addItem(new UIBListSectionTitle.Params(controller.getActivity())
				.setTitleTextResId(R.string.my_courses)
				.setActionButtonText(R.string.view_all)
				.setActionButtonAction(new ClickAction(AnalyticsAction.VIEW_ALL_COURSES) {
					
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						openPage(new AddCourseSubpage(mainView));
						callback.complete();
					}
					
				}));
		
		for (CourseEntry entry : courses) {
			final SchoolCourse course = entry.course;
			// An entry with no course is skipped instead of producing a blank row.
			if (course == null) {
				continue;
			}
			
			int color = ActivityHelper.getCalendarColor(controller.getActivity(), entry.calendar);
			@DrawableRes
			int iconResId = (course.isOnGoing() ? R.drawable.ic_globe : R.drawable.ic_profile_courses);
			adapter.addItem(new UIBHomeCourseItem.Params(controller.getActivity())
					.setIconResId(iconResId)
					.setIconColor(color)
					.setTitleText(course.course_name)
					.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
						
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							// Opens the exam times page for this course id through
							// mainView.showPage directly.
							mainView.showPage(new ExamTimesPage(mainView, course.id));
							callback.complete();
						}
					}));
		}
		
		
		adapter.addItem(new UIBHorizontalSeparator3dp.Params(controller.getActivity()));
	}
	
	/**
	 * Returns a new list of entries whose calendar is active now, keeping at most one entry per
	 * course id. Null input gives an empty list. The input is sorted by name in place first, so
	 * among entries sharing an id, the first active one in name order wins.
	 */
	@NonNull
	private List<CourseEntry> filterCurrentCourses(@Nullable List<CourseEntry> items) {
		List<CourseEntry> result = new ArrayList<>();
		if (items == null) {
			return result;
		}
		Collections.sort(items, CourseComparators.BY_NAME);
		
		Set<Integer> alreadyAdded = new TreeSet<>();
		// Now in epoch seconds, the unit the calendar's active_from and active_until bounds are
		// compared in.
		long maxEndTime = System.currentTimeMillis() / 1000;
		for (CourseEntry item : items) {
			SchoolCourse course = item.course;
			// An id is marked only once its entry is added, so an inactive entry does not block a
			// later active entry for the same course.
			if (course == null || item.calendar == null || alreadyAdded.contains(course.id)) {
				continue;
			}
			
			// -1 marks an open bound of the calendar's active period (epoch seconds)
			if ((item.calendar.active_from == -1 && item.calendar.active_until == -1)
					|| (item.calendar.active_from == -1 && item.calendar.active_until >= maxEndTime)
					|| (item.calendar.active_from < maxEndTime && item.calendar.active_until == -1)
					|| (item.calendar.active_from < maxEndTime && item.calendar.active_until > maxEndTime)) {
				// With now at 1000: (-1, -1) is kept. (-1, 1000) is kept, because the open start
				// uses >=. (500, 1000) is dropped, because the closed range needs until > now.
				// (1000, -1) is dropped, because from must be strictly before now.
				result.add(item);
				alreadyAdded.add(item.course.id);
			}
		}
		return result;
	}
	
	
	/**
	 * Shows up to three items from todaysEvents, which selectUpcomingItems has already ordered
	 * with pinned items first.
	 */
	@UiThread
	private void addTodaysScheduleSection() {
		
		
		adapter.addItem(new UIBListSectionTitle.Params(controller.getActivity())
				.setTitleTextResId(R.string.todays_schedule)
				.setActionButtonText(R.string.view_all)
				.setActionButtonAction(new ClickAction(AnalyticsAction.VIEW_ALL_SCHEDULE) {

					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						openPage(new SchedulePage(mainView));
						callback.complete();
					}
					
				}));
		if (todaysEvents == null) {
			adapter.addItem(new UIBWaitIndicator.Params(controller.getActivity()));
		} else if (todaysEvents.isEmpty()) {
			adapter.addItem(new UIBEmptyListPlaceHolder.Params(controller.getActivity())
					.setTitleTextResId(R.string.nothing_scheduled)
					.setActionButtonText(R.string.add)
					.setActionButtonAction(new ClickAction(AnalyticsAction.HOME_EMPTY_ADD_NEW_EVENT) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							openPage(new UserEventEditSubPage(mainView, null));
							callback.complete();
						}
					}));
		} else {
			GregorianCalendar gc = new GregorianCalendar();
			long currentTime = System.currentTimeMillis();
			gc.setTimeInMillis(currentTime);
			
			int tmpYear = gc.get(Calendar.YEAR);
			int tmpMonth = gc.get(Calendar.MONTH);
			int tmpDay = gc.get(Calendar.DATE);
			
			gc.clear();
			gc.set(Calendar.YEAR, tmpYear);
			gc.set(Calendar.MONTH, tmpMonth);
			gc.set(Calendar.DATE, tmpDay);
			
			gc.set(Calendar.DATE, tmpDay + 1);
			
			for (int i = 0; i < todaysEvents.size() && i < 3; ++i) {
				final ScheduleItem item = todaysEvents.get(i);
				
				// The hint text comes from the same time formatting the schedule rows use, and the
				// circle color comes from the item's calendar.
				String dateAndTitle = UIBTimeSlotRow.getTimeText(controller.getActivity(), item, true);
				int color = ActivityHelper.getCalendarColor(controller.getActivity(), item.getCalendar());
				
				adapter.addItem(new UIBHomeItem.Params(controller.getActivity())
						.setCircleColor(color)
						.setTitleText(item.getTitle())
						.setHintText(dateAndTitle)
						.setOnClickListener(new ClickAction(AnalyticsAction.HOME_TODAY_EVENT_CLICK) {
							
							@Override
							public void onClickImpl(View v, @NonNull ClickCallback callback) {
								// The click action comes from UIBTimeSlotRow for this item. When
								// none exists, the click does nothing.
								Runnable r = UIBTimeSlotRow.getOnTimeSlotClickAction(mainView, item);
								if (r == null) {
									return;
								}
								r.run();
								callback.complete();
							}
						}));
			}
		}
		adapter.addItem(new UIBHorizontalSeparator3dp.Params(controller.getActivity()));
	}
	
	/**
	 * Called on view add and on each schedule change. The first post runs before the manager is
	 * read and can switch empty sections to a wait state. The second post stores the filtered data
	 * and rebuilds, so the fields are assigned only inside these UI-thread runnables.
	 */
	private void loadHomeData() {
		// Read before the first post, so the runnable sees the loading state as it was when this
		// call started.
		final boolean sandboxed = controller.getDataSyncState().getScheduleManager().isLoading();
		
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// While the schedule is still loading, an empty list is set back to null so its
				// section shows a wait indicator, not an empty placeholder that new data might
				// replace. A non-empty list stays on screen until the new data arrives.
				if (sandboxed) {
					if (todaysEvents != null && todaysEvents.isEmpty()) {
						todaysEvents = null;
					}
					if (dueDates != null && dueDates.isEmpty()) {
						dueDates = null;
					}
				}
				
				refreshUIRun();
			}
		});
		
		// These reads run on the calling thread. Only the filtering, field writes and rebuild
		// happen on the UI thread.
		ScheduleQuery scheduleQuery = controller.getDataSyncState().getScheduleManager().getCurrentQuery();
		final List<ScheduleItem> scheduleItems = controller.getDataSyncState().getScheduleManager().getItems(scheduleQuery);
		final List<DueDateItem> dueDates = controller.getDataSyncState().getScheduleManager().getDueDates();
		final ServiceData allItems = controller.getDataSyncState().getScheduleManager().getServiceData();
		
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// selectUpcomingItems and filterDueDatesForWeek remove entries from the lists
				// passed in here. The local dueDates shadows the field, and it is the local list
				// that gets filtered.
				HomePage.this.todaysEvents = selectUpcomingItems(scheduleItems);
				
				HomePage.this.dueDates = filterDueDatesForWeek(dueDates);
				
				HomePage.this.courses = filterCurrentCourses(CourseEntry.entriesOf(allItems));
		
				refreshUIRun();
			}
		});
	}
	
	
	
	/**
	 * Sets both the page's QR and security buttons and the header's buttons from the same two
	 * checks. Traversal order is reapplied afterwards so it matches the buttons now visible.
	 */
	private void updateAccessibilityButtons() {
		boolean isHelpShown = AppController.isAccountOptionEnabled(controller);
		boolean isGuardianShown = AppController.isSecurityTileShown(controller);
		setQRButtonVisible(isHelpShown);
		setSecurityButtonVisible(isGuardianShown);
		headerController.setHeaderButtonsVisible(isHelpShown, isGuardianShown);
		applyAccTravOrder();
	}
	
	@Override
	protected void actionQRButton(@NonNull ClickCallback callback) {
		openPage(new CheckinPage(mainView));
		callback.complete();
	}
	
	@Override
	protected void actionSecurityButton(@NonNull ClickCallback callback) {
		controller.showCampusPage();
		callback.complete();
	}
	
	
	
	@Override
	protected int getAccFirstViewId() {
		return R.id.component_home_page_header_search_box_button;
	}
	
	@NonNull
	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.page_home_main_listview;
	}
	
	/**
	 * Traversal order: QR button, header title text, title image, security button, search box,
	 * then the list. The two fixed ids are added directly, and the header views go through the
	 * base helper.
	 */
	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> added_view_ids) {
		BasePage.addViewToInitAccTravOrder(added_view_ids, view.findViewById(R.id.header_qr_button));
		BasePage.addViewToInitAccTravOrder(added_view_ids, view.findViewById(R.id.component_home_page_header_title_textview));
		BasePage.addViewToInitAccTravOrder(added_view_ids, view.findViewById(R.id.component_home_page_header_title_imageview));
		BasePage.addViewToInitAccTravOrder(added_view_ids, view.findViewById(R.id.header_security_button));
		added_view_ids.add(R.id.component_home_page_header_search_box_button);
		added_view_ids.add(R.id.page_home_main_listview);
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.HOME_PAGE;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.page_home;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getSystemBarColor() {
		// Uses the theme color with 1f passed as alpha, the same color the header background gets
		// in refreshUIRun.
		return DialogUtils.withAlpha(ThemeColors.getThemeColor(controller.getActivity()), 1f);
	}
	
	@Override
	protected void initComponents(View rootView) {
		
		
		recyclerView = rootView.findViewById(R.id.page_home_main_listview);
		
		
		// Inflated without a parent, then installed as the adapter's header. The header controller
		// gets this view and the root view.
		View headeerView = DialogUtils.getLayoutInflater(controller.getActivity()).inflate(R.layout.component_home_page_dummy_header, null);
		headerController = new HomeHeaderController(controller, rootView, headeerView);
		
		
		
		// Lists the params class of each block type that refreshUIRun and the section methods add,
		// plus a few more.
		adapter = new RecyclerAdapter2(controller.getActivity(),
				UIBEmptyListPlaceHolder.Params.class,
				UIBFeaturedItem.Params.class,
				UIBFeaturedItems.Params.class,
				UIBHomeItem.Params.class,
				UIBListSectionTitle.Params.class,
				UIBSearchHeaderHome.Params.class,
				UIBUserFavorites.Params.class,
				UIBWaitIndicator.Params.class,
				UIBHorizontalSeparator3dp.Params.class,
				UIBHomeCourseItem.Params.class);
		adapter.setHeaderView(headeerView);
		// No divider decoration is set here. Sections are separated by explicit 3dp separator
		// blocks instead.
		adapter.setDividerDecoration((DividerDecoration)null);
		recyclerView.setAdapter(adapter);
		
		// A schedule change triggers a full reload, not just a rebuild, because the filtered
		// fields must be recomputed.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				loadHomeData();
			}
		});
		// School, user, favorites and notification changes rebuild from current state on the UI
		// thread. Configuration and permission changes update only the buttons, without a rebuild.
		addModelListener(new CampusListener() {
			@Override
			public void onSchoolChanged() {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
			
			@Override
			public void onUserChanged() {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
			
			@Override
			public void onFavoritesChanged() {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
			
			@Override
			public void onNotificationsChanged() {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
			
			@Override
			public void onAppConfigurationChanged() {
				updateAccessibilityButtons();
			}
			
			@Override
			public void onPermissionsChanged() {
				updateAccessibilityButtons();
			}
		});
		// Called once at setup so the buttons are correct before any listener fires.
		updateAccessibilityButtons();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				RecyclerView.LayoutManager mgr = HomePage.this.recyclerView.getLayoutManager();
				if (!(mgr instanceof LinearLayoutManager)) {
					return;
				}
				
				LinearLayoutManager layoutManager = (LinearLayoutManager)mgr;
				int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
				if (firstItemPosition != 0) {
					headerController.setScrollOffset(null);
					return;
				}
				
				View firstItem = layoutManager.findViewByPosition(0);
				// Row 0 can be reported first visible before its view is laid out. In that case
				// the previous offset is kept.
				if (firstItem == null) {
					return;
				}
				
				int top = firstItem.getTop();
				headerController.setScrollOffset(-top);
				
			}
		});
	}
	
	@Override
	protected boolean isSystemBarColorLight() {
		return false;
	}
	
	/**
	 * Rebuilds every section from current state in a fixed order and calls notifyDataSetChanged
	 * once at the end. Section click handlers open subpages through openPage, apart from the
	 * course rows, which use mainView.showPage.
	 */
	@Override
	@UiThread
	protected void refreshUIRun() {
		HomePageHelper.onHomeRefresh(mainView);
		adapter.clearItems();
		
		School school = controller.getAccountManager().getSchoolData().getSchool();
		AppConfiguration configuration = controller.getAccountManager().getSchoolData().getAppConfiguration();
		SchoolPersona persona = controller.getAppSettings().getPersona();
		// Empty unless both school and configuration are loaded. Otherwise it is the school's
		// short_name, despite the variable name.
		String schoolFullName = (school == null || configuration == null ? "" : school.short_name);
		int headerBackgroundColor = ThemeColors.getThemeColor(controller.getActivity());
		headerController.setHeaderState(new HomeHeaderController.HeaderState(schoolFullName,
				configuration == null ? null : configuration.school_name_logo_url,
				headerBackgroundColor, searchClickListener, searchActive));
		
		// Without a configuration, the featured tiles and favorites blocks are both left out.
		if (configuration != null ) {
			
			
			List<CampusGuideTile> featuredTiles = configuration.getFeaturedTiles();
			// The featured block and its separator are added only when there is at least one tile.
			if (!featuredTiles.isEmpty()) {
				List<UIBFeaturedItem.Params> featuredItems = new ArrayList<>();
				for (final CampusGuideTile tile : featuredTiles) {
					UIBFeaturedItem.Params param = new UIBFeaturedItem.Params(controller.getActivity())
							.setImageURL(controller.getPermissionController().resolveImageUrl(tile.img_url))
							
							.setUseBrandingColor(true)
							.setTitleText(tile.name)
							.setOnClickListener(new ClickAction(AnalyticsAction.HOME_FEATURED_TILE_CLICK) {
								
								@Override
								public void onClickImpl(View v, @NonNull ClickCallback callback) {
									// Each tile's click is handled by CampusGuideHelper, which
									// receives the callback, so this handler does not complete it.
									CampusGuideHelper.openTile(mainView, tile, callback);
								}
								
							});
					featuredItems.add(param);
				}
				adapter.addItem(new UIBFeaturedItems.Params(controller.getActivity()).setFeaturedItems(featuredItems));
				
				adapter.addItem(new UIBHorizontalSeparator3dp.Params(controller.getActivity()));
			}
			
			
			adapter.addItem(new UIBListSectionTitle.Params(controller.getActivity())
					.setTitleTextResId(R.string.favorites)
					.setActionButtonText(R.string.edit)
					.setActionButtonContentDescriptionTextResId(R.string.edit)
					.setActionButtonAction(new ClickAction(AnalyticsAction.OPEN_EDIT_FAVORITES_PAGE) {

						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							openPage(new FavoritesEditPage(mainView));
							callback.complete();
						}
						
					}));
			
			List<UserFavorite> userFavorites = controller.getAccountManager().getState().getFavorites();
			// The block receives the saved page index, and its callback writes swipes back, so the
			// next rebuild keeps the page.
			adapter.addItem(new UIBUserFavorites.Params(controller.getActivity())
					.setUserFavorites(userFavorites)
					.setMaxFavoritesCount(configuration.max_num_user_favorites)
					.setPageIndex(favoritesPageIndex)
					.setPageIndexChangedCallback(new ResultCallback2<Integer>() {
						@Override
						public void result(@NonNull Integer pageIndex) {
							favoritesPageIndex = pageIndex;
						}
					}));
			
			adapter.addItem(new UIBHorizontalSeparator3dp.Params(controller.getActivity()));
		}
		
		// Each of these three sections appears only when a persona exists and its own flag is
		// true. With no persona, none appear. Their order is fixed: schedule, due dates, courses.
		if (persona != null)
			if (persona.home_todays_schedule_enabled)
				addTodaysScheduleSection();
		if (persona != null)
			if (persona.home_due_dates_enabled)
				addDueDatesSection();
		if (persona != null)
			if (persona.home_my_courses_enabled)
				addCoursesSection();
		
		// The section appears only when there are unread notifications, and it shows at most the
		// first three.
		List<UserNotification> notifications = controller.getNotificationQueue().getUnreadNotifications();
		if (!notifications.isEmpty()) {
			
			adapter.addItem(new UIBListSectionTitle.Params(controller.getActivity())
					.setTitleTextResId(R.string.unread_notifications)
					.setActionButtonText(R.string.view_all)
					.setActionButtonAction(new ClickAction(AnalyticsAction.VIEW_ALL_NOTIFICATIONS) {

						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							openPage(new NotificationsPage(mainView));
							callback.complete();
						}
						
					}));
			
			for (int i = 0; i < notifications.size() && i < 3 ; i++) {
				final UserNotification notification = notifications.get(i);
				
				String title;
				String desciprion;
				
				// Types 301 and 302 get a red circle. Every other type gets orange.
				int circleIconRes = (notification.notification_type == 301 || notification.notification_type == 302) ? R.color.red : R.color.orange;
				// For these types, one text is split at its first newline. "A\nB" gives title "A"
				// and description "B". Text with no newline gives a null title and the whole text
				// as description. A type 301 title gets a prefix when extra_obj_id is 0 or 1, and
				// an empty prefix otherwise.
				if (notification.notification_type == -3 || notification.notification_type == 301 || notification.notification_type == 302 || notification.notification_type == 201) {
					
					CharSequence text = UIBUserNotification.getUserNotificationText(controller.getActivity(), notification);
					String full = text.toString();
					int idx = full.indexOf('\n');
					if (idx == -1) {
						title = null;
						desciprion = full;
					} else {
						String prefix = "";
						if (notification.notification_type == 301) {
							if (notification.extra_obj_id == 0) {
								prefix = controller.getActivity().getString(R.string.notification_emergency_prefix);
							} else if (notification.extra_obj_id == 1) {
								prefix = controller.getActivity().getString(R.string.notification_urgent_prefix);
							}
						}
						title = prefix + full.substring(0, idx);
						desciprion = full.substring(idx + 1);
					}
				} else {
					// Other types take the title and the full text from two separate calls, with
					// no splitting.
					title = NotificationsPage.getNotificationTitle(controller.getActivity(), notification);
					desciprion = UIBUserNotification.getUserNotificationText(controller.getActivity(), notification).toString();
				}
				// The update time is read as epoch seconds and shown as a past-message time.
				String time = RETimeFormatter.pastMessageTimeToString(controller.getActivity(),
						RETimeFormatter.Timestamp.fromEpochSeconds(notification.content_updated_time_epoch));
				
				UIBHomeItem.Params notificationParams = new UIBHomeItem.Params(controller.getActivity())
						.setCircleColor(DialogUtils.getColor(controller.getActivity(), circleIconRes))
						.setTitleText(title)
						.setDescriptionText(desciprion)
						.setHintText(time)
						.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {
							
							@Override
							public void onClickImpl(View v, @NonNull ClickCallback callback) {
								NotificationsPage.openNotification(controller, notification);
								callback.complete();
							}
							
						});
				
				adapter.addItem(notificationParams);
			}
			
			adapter.addItem(new UIBHorizontalSeparator3dp.Params(controller.getActivity()));
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reloads schedule data each time the view is added, and the first post inside loadHomeData
	 * triggers an immediate rebuild.
	 */
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		loadHomeData();
	}
}
