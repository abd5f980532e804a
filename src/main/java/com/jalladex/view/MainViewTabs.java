package com.jalladex.view;

import android.view.View;

import androidx.annotation.NonNull;

import app.ui.account.AccountState;
import app.ui.model.listener.CampusListener;
import app.ui.model.listener.ModelListener;
import app.ui.controller.AppController;
import app.ui.utils.accessibility.AccessibilityUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.controller.service.settings.ConnectivityListener;
import com.jalladex.controller.service.settings.SettingsListener;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.TabRootPage;
import com.jalladex.view.pages.feed.FeedPage;
import com.jalladex.view.chat.element.InboxPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.pages.notifications.NotificationsPage;
import com.jalladex.view.profile.ProfilePage;

import java.util.ArrayList;
import java.util.List;

/**
 * One bottom tab bar. MainView creates two of them (normal and large) over the same pages
 * container, and each registers its own model listeners.
 */
class MainViewTabs {
	
	private final MainView mainView;
	private final AppController appController;
	
	@NonNull
	private final View tabsContainer;
	
	//reference to each tab components
	private final MainViewBottomTab homeTab;
	private final MainViewBottomTab campusTab;
	private final MainViewBottomTab feedTab;
	private final MainViewBottomTab notificationsTab;
	private final MainViewBottomTab profileTab;
	
	//listener used to listen for some model possible changes (badge number)
	private final ModelListener pageListener;
	private final SessionListener sessionListener;
	private final SettingsListener connectivityListener;
	
	/**
	 * Stays null until the container reports a tab change. Compared by identity against page
	 * classes.
	 */
	private Class <? extends TabRootPage> selectedPageClass = null;
	
	/**
	 * Requires mainView to already hold its app controller and pages container, because both are
	 * read during construction.
	 */
	MainViewTabs(MainView mainView, int mainTabsContainerId) {
		this.mainView = mainView;
		this.appController = this.mainView.getAppController();
		
		this.tabsContainer = appController.getActivity().findViewById(mainTabsContainerId);
		
		this.homeTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_home);
		this.homeTab.setOnClickListener(new ClickAction(AnalyticsAction.HOME_MAIN_TAB) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback setEnabledCallback) {
				navigateTo(HomePage.class, setEnabledCallback);
			}
		});
		
		this.campusTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_campus);
		this.campusTab.setOnClickListener(new ClickAction(AnalyticsAction.CAMPUS_GUIDE_TAB) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback setEnabledCallback) {
				navigateTo(CampusGuidePage.class, setEnabledCallback);
			}
		});
		
		this.feedTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_feed);
		// Starts hidden. updateTabsRendering shows it once the posted runnable finds feed, group,
		// course or inbox access.
		this.feedTab.setVisibility(View.GONE);
		this.feedTab.setOnClickListener(new ClickAction(AnalyticsAction.CAMPUS_FEED_TAB) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback setEnabledCallback) {
				AccountState model = appController.getAccountManager().getAccountState();
				
				// One tab serves two roots: FeedPage when any of feed, group or course access
				// exists, otherwise InboxPage.
				Class <? extends TabRootPage> pageClass = (model.hasFeedAccess() || model.hasGroupAccess() || model.hasCourseAccess() ? FeedPage.class : InboxPage.class);
				
				navigateTo(pageClass, setEnabledCallback);
			}
		});
		
		this.notificationsTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_notifications);
		this.notificationsTab.setOnClickListener(new ClickAction(AnalyticsAction.NOTIFICATIONS_TAB) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback setEnabledCallback) {
				navigateTo(NotificationsPage.class, setEnabledCallback);
			}
		});
		
		this.profileTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_profile);
		if (appController.getAppSettings().useHelmetIcons()) {
			this.profileTab.setBackgroundResources(R.drawable.ic_helmet_solid, R.drawable.ic_helmet_outline);
		}
		this.profileTab.setOnClickListener(new ClickAction(AnalyticsAction.PROFILE_TAB) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback setEnabledCallback) {
				navigateTo(ProfilePage.class, setEnabledCallback);
			}
		});
		
		this.pageListener = new CampusListener() {
			@Override
			public void onTabsRefresh() {
				//should update the tabs
				updateTabsRendering();
			}

			@Override
			public void onHomeChanged() {
				updateHomeBadge();
			}
			
			@Override
			public void onFeedChanged() {
				updateFeedBadge();
			}
			
			@Override
			public void onBadgesChanged() {
				updateFeedBadge();
				updateNotificationsBadge();
			}
		};
		
		this.sessionListener = new SessionListener() {
			
			@Override
			public void onSessionLevelChanged() {
				// Session level 1 leaves the badges and tab visibility unchanged.
				if (appController.getUserSession().getSessionLevel() == 1) {
					return;
				}
				
				updateHomeBadge();
				updateTabsRendering();
			}
		};
		
		this.connectivityListener = new ConnectivityListener() {
			
			@Override
			public void onConnectivityChanged() {
				updateTabsRendering();
			}
		};
		
		//add listeners on models
		appController.getAccountManager().addListener(pageListener);
		appController.getUserSession().addListener(sessionListener);
		appController.getAppSettings().addListener(connectivityListener);
		
		//initializing default view data
		this.updateHomeBadge();
		this.updateFeedBadge();
		this.updateNotificationsBadge();
		this.updateTabsRendering();
		// Reads mainView.pagesContainer, so this constructor must run after MainView assigned it.
		this.updateTabsStyle();
	}
	
	/**
	 * Called when the user click on a tab
	 * 
	 * @param pageClass class of the referenced page to be displayed
	 * @param enableNavButtonsCallback used to re-enable the button after the loading is done
	 */
	private void navigateTo(Class <? extends TabRootPage> pageClass, ClickCallback enableNavButtonsCallback) {
		// Tapping the already selected tab pops sub pages back to the tab root instead of pushing
		// a new root.
		if (selectedPageClass == pageClass) {//may be null
			//the user clicked on the current tab
			
			//remove sub pages
			if (mainView.getPagesContainer().getTopPage() instanceof SubPage) {
				mainView.pagesContainer.popToRoot();
			}
			
		} else {
			// The campus guide tab is exempt from the visitor restriction. For other tabs, no page
			// is pushed when handleVisitorRestriction returns true.
			if (pageClass == CampusGuidePage.class || !appController.handleVisitorRestriction()) {
				if (this.selectedPageClass == pageClass) {
					return;
				}
				
				if (pageClass == HomePage.class) {
					mainView.showPage(new HomePage(mainView));
				} else if (pageClass == CampusGuidePage.class) {
					mainView.showPage(new CampusGuidePage(mainView));
				} else if (pageClass == FeedPage.class) {
					mainView.showPage(new FeedPage(mainView));
				} else if (pageClass == InboxPage.class) {
					mainView.showPage(new InboxPage(mainView));
				} else if (pageClass == NotificationsPage.class) {
					mainView.showPage(new NotificationsPage(mainView));
				} else if (pageClass == ProfilePage.class) {
					mainView.showPage(new ProfilePage(mainView));
				}
			}
		}
		
		enableNavButtonsCallback.complete();
	}

	/**
	 * Update the campus tab badge
	 */
	private void updateHomeBadge() {
		
		// This count is shown on the campus tab. It is forced to 0 at session level 2.
		int unreadCount = (appController.getUserSession().getSessionLevel() == 2 ? 0 :
			appController.getAccountManager().getAccountData().getCampusUnreadCount());
		campusTab.setUnreadCounter(appController.getActivity(), unreadCount);
	}
	
	private void updateFeedBadge() {
		AccountState model = appController.getAccountManager().getAccountState();
		int unreadCount = 0;
		
		// The badge sums every source the user can access. For example, 3 unread group items plus
		// 2 unread conversations shows 5.
		if (model.hasFeedAccess() || model.hasGroupAccess() || model.hasCourseAccess()) {
			unreadCount += appController.getAccountManager().getAccountData().getGroupUnreadCount();
		}
		
		if (model.hasInboxAccess()) {
			unreadCount += appController.getAccountManager().getAccountData().getConversationUnreadCount();
		}
		
		//update badge
		feedTab.setUnreadCounter(appController.getActivity(), unreadCount);
	}
	
	private void updateNotificationsBadge() {
		// Without a logged-in user the badge is 0, whatever the stored count.
		int unreadCount = (appController.getUserSession().getUser() == null ? 0 :
			appController.getAccountManager().getAccountData().getNotificationUnreadCount());
		notificationsTab.setUnreadCounter(appController.getActivity(), unreadCount);
	}

	/**
	 * Update tabs rendering visibility based on the current account model
	 */
	private void updateTabsRendering() {
		
		// Posted to the UI thread because the model, session and connectivity listeners may call
		// this from other threads.
		appController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AccountState model = appController.getAccountManager().getAccountState();
				
				// The profile tab's visibility is never changed here. Only the feed tab depends on
				// access.
				homeTab.setVisibility(View.VISIBLE);
				campusTab.setVisibility(View.VISIBLE);
				
				//feed tab display logic
				if (!(model.hasFeedAccess() || model.hasGroupAccess() || model.hasCourseAccess() || model.hasInboxAccess())) {
					feedTab.setVisibility(View.GONE);
				} else {
					feedTab.setVisibility(View.VISIBLE);
				}
				
				notificationsTab.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@NonNull
	public View getTabsContainer() {
		return tabsContainer;
	}

	/**
	 * Called when the view changed to update the tab UI and set the new main tab as selected
	 * 
	 * @param selectedTabRootPageClass root page of the current selected tab
	 */
	void setSelectedTab(Class<? extends TabRootPage> selectedTabRootPageClass) {
		// Repeated notifications for the same root class are ignored, so the renderings are not
		// reset.
		if (selectedPageClass == selectedTabRootPageClass) {
			return;
		}
		selectedPageClass = selectedTabRootPageClass;
		
		// Rebuilt on every call. The selected tab is removed and the rest are rendered unselected.
		List <MainViewBottomTab> tabsList = new ArrayList<>();
		tabsList.add(homeTab);
		tabsList.add(campusTab);
		tabsList.add(feedTab);
		tabsList.add(notificationsTab);
		tabsList.add(profileTab);
		
		MainViewBottomTab selectedTab = null;
		
		if (selectedTabRootPageClass == HomePage.class) {
			homeTab.setSelectedRendering(true);
			selectedTab = homeTab;
		} else if (selectedTabRootPageClass == CampusGuidePage.class) {
			campusTab.setSelectedRendering(true);
			selectedTab = campusTab;
		} else if (selectedTabRootPageClass == FeedPage.class || selectedTabRootPageClass == InboxPage.class) {
			feedTab.setSelectedRendering(true);
			selectedTab = feedTab;
		} else if (selectedTabRootPageClass == NotificationsPage.class) {
			notificationsTab.setSelectedRendering(true);
			selectedTab = notificationsTab;
		} else if (selectedTabRootPageClass == ProfilePage.class) {
			profileTab.setSelectedRendering(true);
			selectedTab = profileTab;
		}
		
		//unknown class: every tab gets unselected
		tabsList.remove(selectedTab);
		for (MainViewBottomTab tab : tabsList) {
			tab.setSelectedRendering(false);
		}
	}
	
	public void unregisterListeners() {
		
		//remove listeners
		appController.getAccountManager().removeListener(pageListener);
		appController.getUserSession().removeListener(sessionListener);
		appController.getAppSettings().removeListener(connectivityListener);
		// This clears the one listener shared by the pages container. It stops the tab updates for
		// both tab bars, not just this one.
		mainView.pagesContainer.setPageChangeListener(null);
	}
	
	void updateTabsStyle() {
		AccessibilityUtils.AccessibilityMode accessibilityMode;
		
		// With an empty stack or only the root page the tabs use AUTO. Any deeper stack switches
		// them to NO_HIDE_DESCENDANTS.
		if (mainView.pagesContainer.getPagesList().size() <= 1) {
			//just the root
			
			accessibilityMode = AccessibilityUtils.AccessibilityMode.AUTO;
			
		} else {
			//greater than the root
			
			accessibilityMode = AccessibilityUtils.AccessibilityMode.NO_HIDE_DESCENDANTS;
		}
		
		AccessibilityUtils.setAccessibilityMode(homeTab, accessibilityMode);
		AccessibilityUtils.setAccessibilityMode(campusTab, accessibilityMode);
		AccessibilityUtils.setAccessibilityMode(feedTab, accessibilityMode);
		AccessibilityUtils.setAccessibilityMode(notificationsTab, accessibilityMode);
		AccessibilityUtils.setAccessibilityMode(profileTab, accessibilityMode);
	}
}
