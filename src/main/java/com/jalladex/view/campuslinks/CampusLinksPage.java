/*
 * Shows a paged list of campus links and turns any chosen link into an action: a web page, an
 * in-app page, an external app, an HTML5 or request-cycle integration, or an attendance check-in.
 * The page instance feeds a RecyclerAdapter whose loadPage asks the request controller for links,
 * either all of them or only the ids given at construction, and refreshUI reloads it whenever the
 * campus model changes. A selected row is mapped back to its CampusLink and handed to the static
 * openLink, which other screens can also call. openLink dispatches on link type, then on the
 * internal URL constant, to helpers that build a BasePage for MainView.showPage or open a dialog.
 */
package com.jalladex.view.campuslinks;

import app.ui.WlOverrides;
import app.ui.controller.AppController;
import app.ui.controller.AttendanceHandler.AttendanceSource;
import app.ui.model.listener.CampusListener;
import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;
import app.ui.utils.ImageSources.ImageSource;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.IntegrationService;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkType;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.activities.ActivitiesPage;
import com.jalladex.view.addcourse.AddCourseSubpage;
import com.jalladex.view.articles.ArticleDetailSubPage;
import com.jalladex.view.calendar.subpage.CalendarDataProvider;
import com.jalladex.view.calendar.subpage.CalendarListPage;
import com.jalladex.view.campaigns.CampaignsPage;
import com.jalladex.view.campaigns.SchoolCampaignPage;
import com.jalladex.view.campusevents.EventsListPage;
import com.jalladex.view.campusevents.MyUpcomingEventsPage;
import com.jalladex.view.campusmap.CampusPoiPage;
import com.jalladex.view.campusmap.DiningMapPage;
import com.jalladex.view.campusmap.PoiRequestParams;
import com.jalladex.view.campustour.CampusTourPage;
import com.jalladex.view.channel.find.ChannelSubPage;
import com.jalladex.view.directory.AdvisorsPage;
import com.jalladex.view.directory.CampusServicePage;
import com.jalladex.view.directory.CampusServicesPage;
import com.jalladex.view.directory.StoreListPage;
import com.jalladex.view.formresponse.FormBlockResponsePage;
import com.jalladex.view.health.HealthPassSubPage;
import com.jalladex.view.integration.RequestCyclePage;
import com.jalladex.view.jobs.JobsPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.enrollment.EnrollmentPage;
import com.jalladex.view.pages.checkin.CheckinPage;
import com.jalladex.view.profile.FinancesPage;
import com.jalladex.view.profile.FriendsPage;
import com.jalladex.view.grades.GradesPage;
import com.jalladex.view.profile.GroupsPage;
import com.jalladex.view.schoolcourse.list.CourseMaterialListPage;
import com.jalladex.view.schoolcourse.list.ExamTimeListPage;
import com.jalladex.view.social.MyFeedPostsPage;
import com.jalladex.view.store.info.DealsPage;
import com.jalladex.view.store.info.StorePage;
import com.jalladex.view.pages.schedule.SchedulePage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import java.util.List;

public class CampusLinksPage extends SubPage {
	
	/**
	 * Null means the page lists every campus link; otherwise only these ids are requested, the
	 * item cap is lifted and the ids become part of the page's unique ID. Final, so it is fixed
	 * when the page is constructed.
	 */
	private final List<Integer> linkIds;
	
	/**
	 * Built in initComponents. refreshUI calls reload on it, so refreshUI depends on
	 * initComponents having run first.
	 */
	private RecyclerAdapter<CampusLink> adapter;
	
	/**
	 * Used for the LINKS internal URL; the null id list means the full, unfiltered link list.
	 */
	private CampusLinksPage(MainView mainView) {
		this(mainView, null);
	}
	
	/**
	 * Used for the CAMPUS_LINK_LIST internal URL, whose link params give the ids to show.
	 * createAppInternalPage only passes a non-empty list here.
	 */
	private CampusLinksPage(MainView mainView, List<Integer> linkIds) {
		super(mainView);
		this.linkIds = linkIds;
	}

	@Override
	public void initComponents(View parent) {
		RERecyclerView recyclerView = parent.findViewById(R.id.subpage_campus_links_list);
		adapter = new RecyclerAdapter<CampusLink>(controller.getActivity(), null) {

			@Override
			protected int getObjectId(@NonNull CampusLink item) {
				// The link's server id is the row identity, and the same id is reported back
				// through the click callback on selection.
				return item.id;
			}

			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull CampusLink campusLink) {
				// A null image URL is not handed to ImageSource; it is replaced before the row
				// params are built.
				String img_url = campusLink.img_url;
				
				return new UIBImageRowItem.Params(controller.getActivity())
						.setImage(new ImageSource(img_url == null ? "" : img_url))
						.setTitle(campusLink.name)
						.setDescription(campusLink.description);
			}
			
			@Override
			protected void loadPage(int offset, int limit, @NonNull final ListResultCallback<CampusLink> resultCallback) {
				if (linkIds == null) {
					controller.getRequestController().loadLinks(offset, limit, null, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
						@Override
						protected void requestResult(ResourcesListResource<CampusLink> result) {
							resultCallback.onResult(result);
						}
					});
				} else {
					controller.getRequestController().loadLinks(offset, limit, linkIds, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
						@Override
						protected void requestResult(ResourcesListResource<CampusLink> result) {
							resultCallback.onResult(result);
						}
					});
				}
			}

			@Override
			protected View createEmptyView() {
				// Shown when a load returns no links, for example when every id in linkIds is
				// missing on the server.
				return ItemListAdapter2.createEmptyView(controller.getActivity(), null, controller.getActivity().getString(R.string.no_search_results), null, null);
			}
			
			@Override
			protected int getMaxItemCount() {
				if (linkIds == null) {
					return super.getMaxItemCount();
				} else {
					return Integer.MAX_VALUE;
				}
			}
		};
		
		recyclerView.setAdapter(adapter);
		
		adapter.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
			@Override
			public void onItemSelected(@Nullable AbstractUIBParams item, @NonNull ClickCallback clickCallback) {
				// Rows carry their source CampusLink as an associated object. When none can be
				// recovered, the click is ignored and the callback is never completed.
				CampusLink selectedCampusLink = (CampusLink) AbstractUIBParams.getAssociatedObject(item);
				if (selectedCampusLink == null) {
					return;
				}
				
				// The link is opened before the click callback completes, and the callback
				// receives the link's id.
				openLink(mainView, selectedCampusLink);
				clickCallback.completeWithItemId(selectedCampusLink.id);
			}
		});
		
		// Any campus model change triggers a reload, so the list follows edits made elsewhere in
		// the app.
		addModelListener(new CampusListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		// Triggers the first load once the adapter and listener are in place.
		refreshUI();
	}

	@Override
	public void refreshUI() {
		// With no signed-in user in the account state the reload is skipped and the list keeps
		// whatever it already shows.
		if (controller.getAccountManager().getState().getUser() == null){
			return;
		}
		adapter.reload();
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_LINK_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_links;
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_links;
	}
	
	@Override
	public String getPageUniqueID() {
		// Each filtered instance gets its own ID, formed from the base ID followed by
		// StringUtils.join of the ids. Two link lists with different ids are then told apart,
		// while the unfiltered list keeps the plain base ID.
		if (linkIds == null) {
			return super.getPageUniqueID();
		} else {
			return super.getPageUniqueID() + StringUtils.join(linkIds);
		}
	}
	
	/*
	 * 
	 * static link opening
	 */
	
	public static void openLink(@NonNull MainView mainView, @Nullable CampusLink campusLink) {
		// A null link does nothing, so callers may pass lookups that found nothing. The branches
		// below are tried in order and the first match wins. An HTTP link without open_in_browser
		// falls through to createLinkPage and gets a details page. An internal link that matches
		// neither the bookstore nor INTEGRATION goes to createAppInternalPage.
		if (campusLink == null) {
			return;
		}
		if (CampusLinkType.TYPE_HTTP.isType(campusLink.link_type) && campusLink.open_in_browser) {
			final String url = campusLink.getWebLinkUrl();
			// A browser link without a usable URL is ignored silently.
			if (StringUtils.isEmpty(url)) {
				return;
			}
			
			// Any failure while opening the URL is printed and swallowed, so a bad link cannot
			// crash the click handler.
			try {
				mainView.getAppController().openLinkInApp(url);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
		} else if (CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type) && CampusLinkAppInternalURLS.INT_FOLLET_BOOKSTORE.matches(campusLink)) {
			BookstoreSubPage.start(mainView, campusLink);
		} else if (CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type) && CampusLinkAppInternalURLS.INTEGRATION.matches(campusLink)) {
			// openIntegrationLink returns false only when no integration extra data matches the
			// link's id, and that case shows the no-longer-available error.
			if (!openIntegrationLink(mainView, campusLink)) {
				DialogUtils.showErrorMessage(mainView.getAppController().getActivity(), R.string.error_message_content_no_longer_available);
			}
		} else if (CampusLinkType.TYPE_APP_EXTERNAL.isType(campusLink.link_type)) {
			openExternalAppLink(mainView, campusLink);
		} else if (CampusLinkType.TYPE_EXTERNAL_WEB_APP.isType(campusLink.link_type)) {
			// When the visitor restriction applies, nothing is opened; the restriction handler
			// itself deals with the visitor.
			if (mainView.getAppController().handleVisitorRestriction()) { return; }
			ExternalWebAppPage externalWebApp = new ExternalWebAppPage(mainView, campusLink);
			externalWebApp.setTitleString(campusLink.name);
			mainView.showPage(externalWebApp);
		} else {
			// Covers internal links not matched above, HTTP links meant to stay in the app, and
			// the store-app types. Any other type gives a null page and the click has no effect.
			BasePage page = createLinkPage(mainView, campusLink);
			if (page != null) {
				mainView.showPage(page);
			}
		}
	}
	
	/*
	 * 
	 * link
	 */
	
	private static BasePage createLinkPage(MainView mainView, @NonNull CampusLink link) {
		// Internal links go to the per-URL factory. The HTTP, Android-app and iOS-app types get a
		// generic details page, and any other type gives null. Every page that is built is titled
		// with the link's name.
		BasePage page = null;
		
		if (CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type)) {
			page = createAppInternalPage(mainView, link);
		} else if (CampusLinkType.isType(link.link_type, CampusLinkType.TYPE_HTTP, CampusLinkType.TYPE_AND_APP, CampusLinkType.TYPE_IOS_APP)) {
			page = new CampusLinkDetailsPage(mainView, link);
		}
		
		if (page != null) {
			page.setTitleString(link.name);
		}
		return page;
	}
	
	/*
	 * 
	 * external link
	 */
	
	/**
	 * 
	 * @param intent null for non-installed apps (the store or web url is offered instead)
	 */
	private static void openExternalApp(@NonNull final MainView mainView, @NonNull String appName, @Nullable final Intent intent, @Nullable final String playStoreUrl) {
		// At most one open option is built, as a label paired with an action. An installed app
		// wins over any store URL. Without an intent, a Play Store details URL is labelled "Play
		// Store"; any other http or https URL gets the browser label. Both of those options open
		// the same URL in the app, and only the label differs. With no option at all, the error
		// dialog is shown instead of a confirmation.
		final Activity activity = mainView.getAppController().getActivity();
		
		Pair<String, Runnable> openOption = null;
		if (intent == null) {
			// try playstore
			if (playStoreUrl != null && playStoreUrl.startsWith("https://play.google.com/store/apps/details?id=")) {
				openOption = new Pair<>("Play Store", new Runnable() {
					@Override
					public void run() {
						mainView.getAppController().openLinkInApp(playStoreUrl);
					}
				});
			} else if (playStoreUrl != null && (playStoreUrl.startsWith("http://") || playStoreUrl.startsWith("https://"))) {
				// use browser
				openOption = new Pair<>(activity.getString(R.string.app_open_option_browser), new Runnable() {
					@Override
					public void run() {
						mainView.getAppController().openLinkInApp(playStoreUrl);
					}
				});
			}
		} else {
			// The label is the link's name, so the prompt names the app that will be launched.
			final Pair<String, Runnable> finalOpenOption = new Pair<>(appName, new Runnable() {
				@Override
				public void run() {
					activity.startActivity(intent);
				}
			});
			openOption = finalOpenOption;
		}
		if (openOption == null) {
			showOpenAppError(activity);
			return;
		}
		// A separate final copy is needed because openOption is reassigned above and cannot be
		// captured by the anonymous Runnable.
		final Pair<String, Runnable> finalOpenOption = openOption;

		// The user must confirm leaving the app. The title names this app through WlOverrides, and
		// the message names the chosen option's label.
		AlertDialogBuilder aDBuilder = new AlertDialogBuilder(activity);
		aDBuilder.setTitle(activity.getString(R.string.app_open_leave_x_app, WlOverrides.getAppName(activity)));
		aDBuilder.setMessage((CharSequence) activity.getString(R.string.app_open_open_this_page_in_x_app, openOption.getFirst()));
		aDBuilder.setPositiveButtonText(R.string.app_open_action_open);
		aDBuilder.setNegativeButtonText(R.string.cancel);
		aDBuilder.setPositiveClickListener(new Runnable() {
			@Override
			public void run() {
				// A failing launch, such as a thrown startActivity, is printed and reported
				// through the open-app error dialog instead of propagating.
				try {
					finalOpenOption.getSecond().run();
				} catch (Throwable t) {
					t.printStackTrace();
					showOpenAppError(activity);
				}
			}
		});
		DialogUtils.show(aDBuilder);
	}
	
	private static void showOpenAppError(@NonNull Activity activity) {
		DialogUtils.showErrorMessage(activity, R.string.error_message_could_not_open_external_app);
	}
	
	private static void openExternalAppLink(@NonNull MainView mainView, @NonNull CampusLink link) {
		final Activity activity = mainView.getAppController().getActivity();
		// The pair holds the package id first and an optional store or web URL second. A missing
		// pair or a blank package id cannot be launched or looked up, so the error dialog is shown
		// at once.
		Pair<String, String> appIdAndPlayStoreUrl = link.getExternalAppData();
		if (appIdAndPlayStoreUrl == null || StringUtils.isBlank(appIdAndPlayStoreUrl.getFirst())) {
			showOpenAppError(activity);
			return;
		}

		//get the intent to start the external app if it's installed
		Intent intent = null;
		try {
			// The Android package manager returns null when the package has no launch intent, for
			// example when the app is not installed. A thrown lookup is printed and also leaves
			// the intent null, so either case falls back to the store URL.
			intent = activity.getPackageManager().getLaunchIntentForPackage(appIdAndPlayStoreUrl.getFirst());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		//try to get the playstore url
		final String playStoreUrl;
		// A blank store URL becomes null, so openExternalApp only ever sees a non-blank URL or
		// none.
		if (!StringUtils.isBlank(appIdAndPlayStoreUrl.getSecond())) {
			playStoreUrl = appIdAndPlayStoreUrl.getSecond();
		} else {
			playStoreUrl = null;
		}
		
		openExternalApp(mainView, link.name, intent, playStoreUrl);
	}
	
	/*
	 * 
	 * app internal link
	 */

	private static BasePage createAppInternalPage(MainView mainView, @NonNull CampusLink campusLink) {
		// Checks each internal URL constant in order and builds the first matching page. It
		// returns null when nothing matches, when a required id is missing, or when
		// handleVisitorRestriction returns true; in those cases the guarded branches return before
		// building anything. The check-in branches never build a page: they submit attendance
		// asynchronously and leave the result null, so openLink shows nothing.
		final AppController appController = mainView.getAppController();
		
		BasePage page = null;
		
		if (CampusLinkAppInternalURLS.SEARCH_COURSES.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new AddCourseSubpage(mainView);
		} else if (CampusLinkAppInternalURLS.SEARCH_EXAMS.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new ExamTimeListPage(mainView);
		} else if (CampusLinkAppInternalURLS.SUBSCRIBABLE_CALENDAR.matches(campusLink)) {
			// Branches that need one id from the link params return null when it is absent, and
			// only unbox it to int after the null check.
			Integer calendarId = campusLink.getIdFromLinkParams();
			if (calendarId != null) {
				page = new CalendarDataProvider(mainView, (int) calendarId);
			}
		} else if (CampusLinkAppInternalURLS.ACADEMIC_CALENDARS_LIST.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			// The numeric arguments are passed to CalendarListPage as given. ORIENTATION further
			// down uses yet another pair.
			page = new CalendarListPage(mainView, 5, 1);
		} else if (CampusLinkAppInternalURLS.USER_ORIENTATION_CALENDAR_LIST.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new CalendarListPage(mainView, 6, 2);
		} else if (CampusLinkAppInternalURLS.CAMPUS_SECURITY.matches(campusLink)) {
			// CAMPUS_SECURITY and CAMPUS_SECURITY_SERVICE both produce the controller's campus
			// guide page, and neither checks the visitor restriction.
			page = appController.createCampusGuidePage();
		} else if (CampusLinkAppInternalURLS.TIMETABLE.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new SchedulePage(mainView);
		} else if (CampusLinkAppInternalURLS.COURSE_MATERIAL_LIST.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new CourseMaterialListPage(mainView);
		} else if (CampusLinkAppInternalURLS.CAMPUS_LINK_LIST.matches(campusLink)) {
			List<Integer> linkIds = campusLink.getIdListFromLinkParams();
			// An empty id list would show an unfiltered list under the wrong ID, so no page is
			// built.
			if (linkIds.isEmpty()) {
				return page;
			}
			page = new CampusLinksPage(mainView, linkIds);
		} else if (CampusLinkAppInternalURLS.CAMPUS_SERVICE.matches(campusLink)) {
			Integer csId = campusLink.getIdFromLinkParams();
			if (csId == null) {
				return page;
			}
			
			page = new CampusServicePage(mainView, (int) csId);
		} else if (CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST.matches(campusLink)) {
			
			// Category ids take priority. X-category ids are used only when there are no category
			// ids, and with neither the services page is unfiltered. For example, categories [4]
			// with x-categories [9] passes [4] and null.
			List<Integer> categoryIds = campusLink.getCategoryIdListFromLinkParams();
			if (categoryIds.isEmpty()) {
				List<Integer> xCategoryIds = campusLink.getXCategoryIdListFromLinkParams();
				if (xCategoryIds.isEmpty()) {
					page = new CampusServicesPage(mainView, null, null);
				} else {
					page = new CampusServicesPage(mainView, null, xCategoryIds);
				}
			} else {
				page = new CampusServicesPage(mainView, categoryIds, null);
			}
			
		} else if (CampusLinkAppInternalURLS.STORE.matches(campusLink)) {
			Integer storeId = campusLink.getIdFromLinkParams();
			if (storeId == null) {
				return page;
			}
			
			page = new StorePage(mainView, (int) storeId);
		} else if (CampusLinkAppInternalURLS.STORE_LIST.matches(campusLink)) {
			List<Integer> categoryIds = campusLink.getCategoryIdListFromLinkParams();
			
			// Category ids give a filtered store list. With no categories and no id list,
			// StoreListPage is built with 0. With no categories but a non-empty id list, no branch
			// applies and null is returned.
			if (!categoryIds.isEmpty()) {
				page = new StoreListPage(mainView, categoryIds);
			} else if (campusLink.getIdListFromLinkParams().isEmpty()){
				page = new StoreListPage(mainView, 0);
			}
		} else if (CampusLinkAppInternalURLS.CAMPUS_POI_LIST.matches(campusLink)) {
			PoiRequestParams params = new PoiRequestParams();
			// The category list is passed as is, even when empty.
			params.setCategoryIds(campusLink.getCategoryIdListFromLinkParams());
			page = new CampusPoiPage(mainView, params);
		} else if (CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING.matches(campusLink)) {
			page = new DiningMapPage(mainView);
		} else if (CampusLinkAppInternalURLS.CAMPUS_TOUR_LIST.matches(campusLink)) {
			page = new CampusTourPage(mainView);
		} else if (CampusLinkAppInternalURLS.SCHOOL_CAMPAIGN.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			Integer campaignId = campusLink.getIdFromLinkParams();
			if (campaignId == null) {
				return page;
			}
			
			page = new SchoolCampaignPage(mainView, (int) campaignId);
		} else if (CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.matches(campusLink)) {
			page = appController.createCampusGuidePage();
		} else if (CampusLinkAppInternalURLS.ADVISORS_LIST.matches(campusLink)) {
			page = new AdvisorsPage(mainView);
		} else if (CampusLinkAppInternalURLS.CAMERA_QR.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new CheckinPage(mainView);
		} else if (CampusLinkAppInternalURLS.ORIENTATION.matches(campusLink)) {
			page = new CalendarListPage(mainView, 6, 1);
		} else if (CampusLinkAppInternalURLS.EVENTS.matches(campusLink)) {
			page = new EventsListPage(mainView);
		} else if (CampusLinkAppInternalURLS.LINKS.matches(campusLink)) {
			page = new CampusLinksPage(mainView);
		} else if (CampusLinkAppInternalURLS.DEALS.matches(campusLink)) {
			page = new DealsPage(mainView);
		} else if (CampusLinkAppInternalURLS.JOBS.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new JobsPage(mainView);
		} else if (CampusLinkAppInternalURLS.CAMPAIGNS.matches(campusLink)) {
			page = new CampaignsPage(mainView);
		} else if (CampusLinkAppInternalURLS.ACTIVITIES.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new ActivitiesPage(mainView);
		} else if (CampusLinkAppInternalURLS.COURSES.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new AddCourseSubpage(mainView);
		} else if (CampusLinkAppInternalURLS.FINANCES.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new FinancesPage(mainView);
		}  else if (CampusLinkAppInternalURLS.FRIENDS.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new FriendsPage(mainView);
		}  else if (CampusLinkAppInternalURLS.GRADES.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new GradesPage(mainView);
		}  else if (CampusLinkAppInternalURLS.GROUPS.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new GroupsPage(mainView);
		}  else if (CampusLinkAppInternalURLS.POSTS.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new MyFeedPostsPage(mainView);
		}  else if (CampusLinkAppInternalURLS.UPCOMING_EVENTS.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new MyUpcomingEventsPage(mainView);
		} else if (CampusLinkAppInternalURLS.INT_WEB_DIRECTORY.matches(campusLink)) {
			page = createRequestCyclePage(mainView, appController);
		} else if (CampusLinkAppInternalURLS.INT_NATIVE_ENROLLMENT.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new EnrollmentPage(mainView);
		} else if (CampusLinkAppInternalURLS.START_FORM_RESPONSE.matches(campusLink)) {
			// The visitor check runs even when the form id is null. A page is built only when the
			// check passes and an id exists.
			String formBlockPublicID = campusLink.getStringIdFromLinkParams();
			if (!appController.handleVisitorRestriction()) {
				if (formBlockPublicID != null) {
					page = new FormBlockResponsePage(mainView, formBlockPublicID);
				}
			}
		} else if (CampusLinkAppInternalURLS.OPEN_HEALTH_PASS.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			page = new HealthPassSubPage(mainView);
		} else if (CampusLinkAppInternalURLS.CHECK_IN_CAMPUS_EVENT.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			// The three check-in URLs differ only in the attendance source passed along with the
			// link's verification data.
			appController.getPageController().submitAttendanceAsync(AttendanceSource.CAMPUS_EVENT, campusLink.getAttendVerificationData());
		} else if (CampusLinkAppInternalURLS.CHECK_IN_USER_EVENT.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			appController.getPageController().submitAttendanceAsync(AttendanceSource.USER_EVENT, campusLink.getAttendVerificationData());
		} else if (CampusLinkAppInternalURLS.CHECK_IN_SERVICE_PROVIDER.matches(campusLink)) {
			if (appController.handleVisitorRestriction()) { return page; }
			appController.getPageController().submitAttendanceAsync(AttendanceSource.CAMPUS_SERVICE_PROVIDER, campusLink.getAttendVerificationData());
		} else if (CampusLinkAppInternalURLS.VIEW_COMMUNITY_CHANNEL.matches(campusLink)) {
			Integer channelId = campusLink.getIdFromLinkParams();
			// The short-circuit means the visitor restriction is consulted only when a channel id
			// exists, so a link without an id returns null without triggering it.
			if (channelId != null && !appController.handleVisitorRestriction()) {
				page =new ChannelSubPage(mainView, (int) channelId);
			}
		} else if (CampusLinkAppInternalURLS.VIEW_RESOURCE.matches(campusLink)) {
			Integer articleId = campusLink.getIdFromLinkParams();
			if (articleId == null) {
				return page;
			}
			
			page =new ArticleDetailSubPage(mainView, (int) articleId);
		}
		
		
		return page;
	}
	
	/*
	 * 
	 * integration
	 */
	
	private static boolean openIntegrationLink(@NonNull MainView mainView, @NonNull CampusLink campusLink) {
		// Uses the integration extra-data id carried by the link; a null id makes the lookup fail
		// and this return false.
		return openIntegration(mainView, campusLink, campusLink.getIntegrationExtraDataId());
	}
	
	public static boolean openIntegration(@NonNull MainView mainView, @Nullable CampusLink campusLink, @Nullable Integer integrationDataExtraDataId) {
		// Public so callers can open an integration without a CampusLink, and then the page title
		// comes from the extra data's short_name. It returns false only when no extra data matches
		// the id. A visitor restriction, an unknown extra_data_type or a page that failed to build
		// all still return true, so callers show no error in those cases.
		final AppController appController = mainView.getAppController();
		
		if (appController.handleVisitorRestriction()) { return true; }
		
		final IntegrationExtraData integrationData = findExtraData(appController, integrationDataExtraDataId);
		if (integrationData == null) {
			return false;
		}
		
		BasePage page = null;
		// The extra_data_type values are matched as given. Type 3 starts the bookstore subpage
		// directly and leaves page null, so the title block below is skipped. Types in
		// EXTRA_DATA_HTML5_APP_TYPES build a request-cycle page from that entry's own config data.
		if (integrationData.extra_data_type == 1) {
			page = new EnrollmentPage(mainView);
		} else if (integrationData.extra_data_type == 2) {
			page = createRequestCyclePage(mainView, appController);
		} else if (integrationData.extra_data_type == 3) {
			BookstoreSubPage.start(mainView, campusLink);
		} else if (IntegrationExtraData.EXTRA_DATA_HTML5_APP_TYPES.contains(integrationData.extra_data_type)) {
			page = createHtml5Page(mainView, integrationData);
		}
		
		if (page != null) {
			String title = null;
			if (campusLink == null) {
				title = integrationData.short_name;
			} else {
				title = campusLink.name;
			}
			// The title component text is set only after the page has been handed to showPage.
			mainView.showPage(page);
			page.setTitleComponentText(title);
		}
		
		return true;
	}
	
	@Nullable
	private static IntegrationExtraData findExtraData(@NonNull AppController appController, @Nullable Integer integrationExtraDataId) {
		// A linear scan over every integration service in the session. Null services and services
		// without integration data are skipped. The first extra-data entry whose id equals the
		// given one is returned, so a duplicate id in a later service is never reached.
		if (integrationExtraDataId == null) {
			return null;
		}
		for (IntegrationService integrationService : appController.getSessionService().getIntegrationServices()) {
			if (integrationService == null) {
				continue;
			}
			IntegrationData integrationData = integrationService.getIntegrationData();
			if (integrationData == null) {
				continue;
			}
			for (IntegrationExtraData extraData : integrationData.extra_data) {
				// The Integer argument is unboxed here for the comparison; the null check above
				// keeps that unboxing from throwing.
				if (extraData.id == integrationExtraDataId) {
					return extraData;
				}
			}
		}
		return null;
	}
	
	@Nullable
	private static BasePage createRequestCyclePage(@NonNull MainView mainView, @NonNull AppController appController) {
		// Builds the page from session service 2's data. Null when parseRequestCycle yields no
		// request cycle, which callers treat as no page to show.
		RequestCycleI requestCycle = RequestCyclePage.parseRequestCycle(appController.getSessionService().getService(2));
		if (requestCycle == null) {
			return null;
		} else {
			return new RequestCyclePage(mainView, requestCycle);
		}
	}
	
	@Nullable
	private static BasePage createHtml5Page(@NonNull MainView mainView, @Nullable IntegrationExtraData integrationData) {
		if (integrationData == null) {
			return null;
		}
		// Unlike createRequestCyclePage, the request cycle comes from this extra-data entry's
		// config_data and not from a session service. A null entry or an unparsable config gives
		// null.
		RequestCycleI requestCycle = RequestCyclePage.parseRequestCycle(integrationData.config_data);
		if (requestCycle == null) {
			return null;
		} else {
			return new RequestCyclePage(mainView, requestCycle);
		}
	}

}
