package com.jalladex.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.WlOverrides;
import app.ui.account.AccountManagerImpl;
import app.ui.model.listener.CampusListener;
import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.util.ViewHelper;
import app.ui.utils.accessibility.AccessibilityUtils;

import com.oohlala.uclasol.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.mainactivity.events.ActivityEvents;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.controller.service.settings.ConnectivityListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext;
import com.jalladex.view.page.campusguide.CampusGuideAccountPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.TabRootPage;
import com.jalladex.view.pages.profile.edit.ProfileEditHelper;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.onboarding.OnboardingSubPage;
import com.jalladex.view.welcome.WelcomeHomePage;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.signup.SignUpPage;
import app.ui.controller.RatingPrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class for the main view
 * 
 * Main container for the navigation (navigation bar and container for the view pages)
 */
public class MainView {

	/**
	 * Always non-null once the constructor returns. Pages are pushed onto this stack and the top
	 * page is the one shown. MainViewTabs reads it while being built, so it must be assigned
	 * before either tab bar is created.
	 */
	@NonNull
	final MainViewPagesContainer pagesContainer;//main view pages (pages can be added/removed based to this list, the top view is the page currently displayed to the user)
	
	/**
	 * Both tab bars are always built. updateTabsVisibility shows at most one of them, chosen by
	 * login state and container width.
	 */
	private final MainViewTabs normalTabs;
	private final MainViewTabs largeTabs;
	
	private final AppController appController;
	
	private final CampusListener appStateListener;
	private final ActivityEvents activityVisibilityListener;
	private final SessionListener sessionListener;
	private final ConnectivityListener connectivityListener;
	
	//progress controller that can be used to display progress bar. Other classes/activities are allowed to use this progress bar
	private final ProgressController progressController;
	
	/**
	 * The order of steps matters. The layout is inflated first, then views are looked up, then the
	 * tabs are created, then listeners are registered, and the initial page is pushed last.
	 */
	public MainView(AppController appController) {
		this.appController = appController;
		
		this.progressController = new ProgressController(appController.getActivity());
		
		// Must come before findViews and findViewById, otherwise the progress views and the pages
		// container would not be in the hierarchy yet.
		appController.getActivity().setContentView(R.layout.main_view);
		progressController.findViews();
		
		this.pagesContainer = (MainViewPagesContainer) appController.getActivity().findViewById(R.id.main_view_pages_container);
		// Built after pagesContainer is assigned because the MainViewTabs constructor calls
		// updateTabsStyle, which reads this container's page list.
		this.normalTabs = new MainViewTabs(this, R.id.main_view_tabs_container_normal);
		this.largeTabs = new MainViewTabs(this, R.id.main_view_tabs_container_large);
		
		// Set only after both tab bars exist, since every callback touches normalTabs and
		// largeTabs.
		pagesContainer.setPageChangeListener(new MainViewPagesContainer.PageChangeListener() {
			@Override
			public void onPageStackChanged() {
				
				//update the tabs accessibility when the page stack changes
				normalTabs.updateTabsStyle();
				largeTabs.updateTabsStyle();
			}
			
			@Override
			public void onPageChanged(BasePage page) {
				normalTabs.updateTabsStyle();
				largeTabs.updateTabsStyle();
				
				((AccountManagerImpl)MainView.this.appController.getAccountManager()).onPageDisplayed(page);
			}
			
			@Override
			public void onTabChanged(Class <? extends TabRootPage> selectedTabRootPageClass) {
				
				//update the current selected tab
				normalTabs.setSelectedTab(selectedTabRootPageClass);
				largeTabs.setSelectedTab(selectedTabRootPageClass);
			}
		});

		ViewHelper.attachPagesContainer(appController.getActivity(), pagesContainer);
		
		//listener for application state changes
		this.appStateListener = new CampusListener() {
			
			@Override
			public void onOnboardingRequired() {
				OnboardingSubPage.openIfNeeded(MainView.this, false);
			}
			
			@Override
			public void onCampusGuideChanged() {
				showCampusGuide(false);
			}
			
			@Override
			public void onRefreshRequired() {
				ProfileEditHelper.promptIfNeeded(MainView.this);
			}
		};
		appController.getAccountManager().addListener(appStateListener);
		
		//listener to know if the app is open/hidden
		activityVisibilityListener = new ActivityListener() {
			
			@Override
			public void onVisibilityChanged(boolean isVisible) {
				// Read before refreshDisplayedPage so the background-tracking context belongs to
				// the page that was on top when visibility changed.
				BasePage currentPage = pagesContainer.getTopPage();
				
				if (isVisible) {
					//tracking logic
					pagesContainer.refreshDisplayedPage();
					
					AppController.trackActionInContext(MainView.this.appController.getActivity(), AnalyticsContext.BACKGROUND, AnalyticsAction.ACTIVE_FROM_BACKGROUND, Integer.valueOf(3));
				} else {
					//tracking logic
					AppController.trackActionInContext(MainView.this.appController.getActivity(), currentPage == null ? null : currentPage.getAnalyticsCurrentContext(), AnalyticsAction.INACTIVE_TO_BACKGROUND, null);
				}
				
				// The accessibility refresh, tab styles and prompts run only when becoming visible
				// with at least one page on the stack.
				if (isVisible && currentPage != null) {
					
					AccessibilityUtils.refreshAccessibility(MainView.this.appController.getActivity());
					
					normalTabs.updateTabsStyle();
					largeTabs.updateTabsStyle();
					
					// A copy is taken so the loop works on a snapshot of the stack.
					List<BasePage> pages = new ArrayList<>(pagesContainer.getPagesList());
					
					//hide every page except the first one from accessibility
					for (int i = 1; i < pages.size(); ++i) {
						BasePage.setVisibleToAccessibility(pages.get(i), false);
					}
					// Runs after the other pages are hidden from accessibility, so only the top
					// page is announced.
					currentPage.viewDisplayed(true);
					
					RatingPrompt.promptForForcedRatingIfNeeded(MainView.this);
					
					ProfileEditHelper.promptIfNeeded(MainView.this);
				}
			}
		};
		appController.getActivity().addActivityListener(activityVisibilityListener);
		
		AccessibilityUtils.refreshAccessibility(appController.getActivity());
		
		pagesContainer.refreshDisplayedPage();
		
		//rotation event handler
		pagesContainer.setOnOrientationChangeRunnable(new Runnable() {
			@Override
			public void run() {
				// Tab visibility depends on the container width, so it is re-evaluated whenever
				// the orientation changes.
				updateTabsVisibility();
			}
		});
		
		//determinate tabs visibility
		updateTabsVisibility();
		
		//session listener
		this.sessionListener = new SessionListener() {
			
			@Override
			public void onServiceEvent(int eventId, Object errorObjectOrNull) {
				
				// The page reset and then the error are posted as two separate UI runnables, so
				// both run after the sign-out that follows the event and the error's page (trial
				// expired) stays on top.
				//navigate to the campus guide to reset the interface
				pagesContainer.post(new Runnable() {
					@Override
					public void run() {
						//check if we are not currently on the login page
						if (!(getPagesContainer().getTopPage() instanceof LoginPage)) {
							//show the campus guide page and welcome home page
							showPage(new CampusGuidePage(MainView.this));
							// Pushed after CampusGuidePage so that the welcome page ends up on
							// top, matching the stack built by openInitialPage.
							showPage(new WelcomeHomePage(MainView.this));
						}
					}
				});
				handleServiceEvent(eventId, errorObjectOrNull);
			}
			
			@Override
			public void onNetworkError() {
				//display connection problem message to the user
				MainView.this.appController.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//verify if the display of alert is valid
						if (MainView.this.appController.getActivity().isResumed()) {
							DialogUtils.showMessage(MainView.this.appController.getActivity(), R.string.network_error_message);
						}
					}
				});
			}
			
			// Only session levels 0 and 2 change what is displayed. Any other level leaves the
			// page stack untouched.
			@Override
			public void onSessionLevelChanged() {
				//should update the UI and the page displayed
			
				if (MainView.this.appController.getUserSession().getSessionLevel() == 0) {
					//show the campus guide page
					showPage(new CampusGuidePage(MainView.this));
				}
				else if (MainView.this.appController.getUserSession().getSessionLevel() == 2) {
					//display the onboarding
					OnboardingSubPage.openIfNeeded(MainView.this, true);
				}
			}
			
			@Override
			public void onRestrictedPrivilege() {
				MainView.this.appController.showRestrictedPrivilegeError();
			}
			
			@Override
			public void onAccountUnverified() {
				MainView.this.appController.showUnverifiedAccountAlert();
			}
			
			@Override
			public void onUserProfileChanged() {
				ProfileEditHelper.promptIfNeeded(MainView.this);
			}
		};
		appController.getUserSession().addListener(sessionListener);
		
		this.connectivityListener = new ConnectivityListener() {
			
			@Override
			public void onConnectivityChanged() {
				//update displayed tabs
				MainView.this.appController.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateTabsVisibility();
					}
				});
			}
		};
		appController.getAppSettings().addListener(connectivityListener);
		
		// Called last, so the tab bars and all listeners exist before the first page is pushed.
		openInitialPage();
	}
	
	//region Service event handler
	
	private void handleServiceEvent(final int eventId, @Nullable final Object errorObjectOrNull) {
		// Both values are captured on the calling thread before posting. The dialog then reflects
		// whether a user existed when the event arrived, even if the session changes in between.
		final MainActivity activity = this.appController.getActivity();
		final boolean userSessionExpired = (this.appController.getUserSession().getUser() != null);//the user was an actual user
		
		pagesContainer.post(new Runnable() {
			@Override
			public void run() {
				showErrorDialog(activity, eventId, errorObjectOrNull, userSessionExpired);
			}
		});
	}
	
	/**
	 * Common method to show an error message to the user
	 * based on the type of error to be shown (event id)
	 * 
	 * @param activity current activity
	 * @param eventId id of the error to be shown
	 * @param errorObjectOrNull can be used to render the error message (not required for all errorMessageId)
	 * @param userSessionExpired true if the user session was expired
	 */
	private void showErrorDialog(final MainActivity activity, int eventId, @Nullable Object errorObjectOrNull, boolean userSessionExpired) {

		// Only ids 1, 4, 5 and 6 produce UI. Any other id is ignored.
		switch (eventId) {
			case 1: {
				final Runnable okAction;//action to execute when after the user clicked on OK
				
				DialogUtils.AlertDialogBuilder dialogBuilder;
				if (userSessionExpired) {
					dialogBuilder = new DialogUtils.AlertDialogBuilder(activity);
					dialogBuilder.setTitle(R.string.error_account_connection_expired_title);
					dialogBuilder.setMessage(R.string.error_account_connection_expired_message);
					dialogBuilder.setPositiveButton(R.string.sign_in);
					dialogBuilder.setNegativeButton(R.string.cancel);
					
					//bring the user to the sign up page
					okAction = new Runnable() {
						
						@Override
						public void run() {
							SignUpPage.openSignUp(MainView.this);
						}
					};
				}
				else {
					dialogBuilder = new DialogUtils.AlertDialogBuilder(activity);
					dialogBuilder.setTitle(R.string.invalid_email_or_password);
					dialogBuilder.setMessage(R.string.error_bad_credentials_with_email);
					dialogBuilder.setPositiveButton(R.string.action_reset);
					dialogBuilder.setNegativeButton(R.string.no);
					
					//bring the user to the login page
					okAction = new Runnable() {
						
						@Override
						public void run() {
							LoginPage.resetPassword(MainView.this.appController, MainView.this.appController.getCachedEmail());
						}
					};
				}
				
				// Only the positive button gets an action. Both dialog variants leave the negative
				// button without one.
				dialogBuilder.setPositiveAction(okAction);
				DialogUtils.showDialog(dialogBuilder);
			} return;
			
			case 4: {
				this.appController.showTrialExpired();
			} return;
			
			case 5: {
				DialogUtils.AlertDialogBuilder dialogBuilder = new DialogUtils.AlertDialogBuilder(this.appController.getActivity());
				dialogBuilder.setMessage(R.string.cannot_connect_to_different_school);
				dialogBuilder.setPositiveButton(R.string.ok);
				DialogUtils.showDialog(dialogBuilder);
				
			} return;
			
			case 6: {
				
				final School wlSchool;
				// The payload is used only when it is a School. Any other object, or null, falls
				// back to the download-less message.
				if (errorObjectOrNull instanceof School) {
					wlSchool = (School)errorObjectOrNull;
				} else {
					wlSchool = null;
				}
				
				//check if the white labeled school has an app_url_android set
				if (wlSchool == null || StringUtils.isEmpty(wlSchool.app_url_android)) {
					//can't download the white labeled school app -> display a specific error
					DialogUtils.AlertDialogBuilder dialogBuilder = new DialogUtils.AlertDialogBuilder(this.appController.getActivity());
					dialogBuilder.setMessage(R.string.cannot_connect_to_white_labeled_school);
					dialogBuilder.setPositiveButton(R.string.ok);
					DialogUtils.showDialog(dialogBuilder);
				} else {
					
					final Runnable openAppDownloadAction = new Runnable() {
						@Override
						public void run() {
							try {
								MainView.this.appController.openLinkInApp(wlSchool.app_url_android);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					};
					
					//display a message asking the user to install the white labeled school app
					DialogUtils.AlertDialogBuilder dialogBuilder = new DialogUtils.AlertDialogBuilder(this.appController.getActivity());
					
					dialogBuilder.setMessage(R.string.cannot_connect_to_white_labeled_school);
					dialogBuilder.setPositiveButton(R.string.download);
					dialogBuilder.setNegativeButton(R.string.ok);
					dialogBuilder.setPositiveAction(openAppDownloadAction);
					DialogUtils.showDialog(dialogBuilder);
				}
				
				// In non-generic builds the user sees only the dialog above. Generic builds also
				// get a second dialog naming the requested school.
				if (!WlOverrides.isGenericApp) {
					return;
				}
				
				//dev message below to list white labeled school required by the user
				String wlSchoolName = (wlSchool == null ? "" : wlSchool.name + " (" + wlSchool.id + ")");
				
				DialogUtils.AlertDialogBuilder devDialogBuilder = new DialogUtils.AlertDialogBuilder(this.appController.getActivity());
				
				devDialogBuilder.setMessageText("Dev option message: " + wlSchoolName);
				DialogUtils.showDialog(devDialogBuilder);
				
			} return;
			
			default: {}
		}
	}
	//endregion
	
	
	//region Home Page Initialization
	
	/**
	 * Show the campus guide account page when a campus guide is available
	 */
	private void showCampusGuide(boolean isInitialPage) {
		// Does nothing when the account has no campus guide.
		if (appController.getAccountManager().getAccountData().getCampusGuide() != null) {
			//campus guide page
			if (isInitialPage) {
				// As the initial page it is pushed untracked. Later changes go through openPage
				// and are tracked as an automatic page opening.
				showPage(new CampusGuideAccountPage(MainView.this));
			} else {
				openPage(new CampusGuideAccountPage(MainView.this));
			}
		}
	}
	
	/**
	 * Open the view to the initial page when initializing the controller
	 */
	private void openInitialPage() {
		
		final BasePage firstPage;//first page of the stack
		
		// No user, combined with either no selected school or guest access turned off, gives the
		// welcome stack (campus guide below the welcome page). Otherwise a single root page is
		// chosen.
		User session = appController.getUserSession().getUser();
		
		if (session == null && (appController.getAppSettings().getSelectedSchool() == null || !appController.getAppSettings().isGuestAccessEnabled())) {
			
			//display 2 pages on home page section
			showPage(new CampusGuidePage(MainView.this));
		
			//user not logged-in, show the campus guide page and welcome home page as initial page
			firstPage = new WelcomeHomePage(MainView.this);
			
			
		} else {
			// HomePage is chosen only when a user is logged in, a configuration is loaded and
			// is_home_default_tab is set. Every other case falls back to CampusGuidePage.
			AppConfiguration appConfiguration = appController.getAccountManager().getAccountState().getAppConfiguration();
			
			//verify if the campus guide page should be loaded as initial page or not
			if (session == null || appConfiguration == null || !appConfiguration.is_home_default_tab) {
				firstPage = new CampusGuidePage(MainView.this);
			} else {
				firstPage = new HomePage(MainView.this);
			}
		}
		
		// Pushed last so this page is on top of the stack.
		showPage(firstPage);
	}

	/**
	 * Update the bottom tabs visibility based on the current constrains
	 */
	private void updateTabsVisibility() {
		
		// When login is required and there is no user, both tab bars are hidden regardless of
		// screen width.
		boolean shouldHideTabs = (appController.getAppSettings().isLoginRequired() && appController.getUserSession().getUser() == null ? true : false);
		
		if (shouldHideTabs) {
			largeTabs.getTabsContainer().setVisibility(View.GONE);
			normalTabs.getTabsContainer().setVisibility(View.GONE);
		} else {
			
			// Large tabs need a container wider than 512dp. For example, at a density of 2.0 that
			// is more than 1024px. Before the container has been measured its width reads 0, so
			// the normal tabs are shown.
			boolean shouldDisplayLargeContainer = false;
			
			//check if the current screen is large enough
			if (pagesContainer.getMeasuredWidth() > DialogUtils.dpToPx(appController.getActivity(), 512.0F)) {
				//display large main tabs
				shouldDisplayLargeContainer = true;
			}
			
			largeTabs.getTabsContainer().setVisibility(shouldDisplayLargeContainer ? View.VISIBLE : View.GONE);
			normalTabs.getTabsContainer().setVisibility(shouldDisplayLargeContainer ? View.GONE : View.VISIBLE);
		}
	}
	//endregion
	
	
	//region Public methods
	
	public AppController getAppController() {
		return appController;
	}
	
	public <T extends BasePage> T getPage(Class<T> pageClass) {
		return pagesContainer.getPage(pageClass);
	}
	
	/**
	 * Displays the given page
	 * 
	 * Any view page can be pushed to the pagesContainer (a page is generally a view / root view of a content or sub-content)
	 * Any action can show the page on the UI thread
	 * 
	 * @param page the page to show
	 */
	public void showPage(final BasePage page) {
		// Pushing always happens on the UI thread. Activity.runOnUiThread runs immediately when
		// already on it and posts otherwise, so several calls from one thread push in call order.
		appController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pagesContainer.pushPage(page);
			}
		});
	}
	
	/**
	 * Displays the given page and tracks it as an automatic page opening
	 * 
	 * @param page the page to display in the container
	 * @param usageOrTrackedValue for the option to specify the value to track
	 */
	public void showPageTracked(@NonNull final BasePage page, @Nullable final Integer usageOrTrackedValue) {
		// The analytics context is read just before and just after the push, inside the same UI
		// runnable. The tracked action therefore records the transition caused by this page alone.
		appController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//adds tracking entry
				AnalyticsAppContext oldContext = appController.getCurrentAnalyticsContext();
				
				//displays the new page
				pagesContainer.pushPage(page);
				
				//adds tracking entry
				AnalyticsAppContext newContext = appController.getCurrentAnalyticsContext();
				appController.trackActionWithUsage(appController.getActivity(), oldContext, AnalyticsAction.AUTOMATIC_PAGE_OPEN, newContext, usageOrTrackedValue);
			}
		});
	}

	/**
	 * Notify that the tab changed (clicking the tab, changing the path)
	 * 
	 * @param selectedTabRootPage the root page of the current selected tab
	 */
	public void notifyTabChanged(final TabRootPage selectedTabRootPage) {
		appController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//ask container to update the selected tab using the current root page
				getPagesContainer().showTabRootPage(selectedTabRootPage);
			}
		});
	}
	
	/**
	 * Called when the user click on the back button at the root of the view
	 * Shows an alert dialog asking to the user if she/he really wants to quit the application
	 * 
	 * @param exitAction action to run when the user confirms
	 */
	public void confirmExit(@NonNull Runnable exitAction) {
		
		//verify if the main view is currently waiting the swipe away event
		if (pagesContainer.isWaitingSwipeAway()) {
			//waiting for swipe away -> should not show the alert
			return;
		}
		
		// The container gets the back press first. The exit question appears only when it did not
		// consume it.
		if (pagesContainer.handleBack()) {
			return;
		}
		
		// The exitAction runs only on the positive button.
		DialogUtils.AlertDialogBuilder dialogBuilder = new DialogUtils.AlertDialogBuilder(appController.getActivity());
		dialogBuilder.setMessage(R.string.exit_app_question);
		dialogBuilder.setPositiveButton(R.string.yes);
		dialogBuilder.setNegativeButton(R.string.no);
		dialogBuilder.setPositiveAction(exitAction);
		DialogUtils.showDialog(dialogBuilder);
	}
	
	@NonNull
	public MainViewPagesContainer getPagesContainer() {
		return pagesContainer;
	}
	
	/**
	 * Show a new page on the interface with transition tracking
	 * 
	 * @param page page to show on the interface
	 */
	public void openPage(@NonNull BasePage page) {
		// Always tracked, with no usage value.
		showPageTracked(page, null);
	}

	/**
	 * @return progress controller that can be used to display progress bar to user
	 */
	public ProgressController getProgressController() {
		return progressController;
	}
	
	/**
	 * Method to be called each time the the home view is set visible to the user again
	 */
	public void onResume() {
		
		//show the campus guide
		showCampusGuide(true);
		
		//show the onboarding page
		OnboardingSubPage.openIfNeeded(this, false);
		
		//show the rating prompt if required
		RatingPrompt.promptForForcedRatingIfNeeded(this);
		
		ProfileEditHelper.promptIfNeeded(this);
	}
	
	public void unregisterListeners() {

		// Each removal mirrors a registration in the constructor, so the listeners are not kept
		// alive after this view is torn down.
		appController.getAccountManager().removeListener(appStateListener);
		appController.getActivity().removeActivityListener(activityVisibilityListener);
		appController.getUserSession().removeListener(sessionListener);
		appController.getAppSettings().removeListener(connectivityListener);
		
		// The container is destroyed before the tab bars drop their listeners. Either tab bar's
		// unregisterListeners also clears the container's page change listener.
		pagesContainer.destroy();
		
		normalTabs.unregisterListeners();
		largeTabs.unregisterListeners();
	}
	//endregion
}
