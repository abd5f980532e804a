/*
 * Drives the settings page for one campus integration: it shows the linked account, a status row
 * for each data stream and the current term, and starts syncs. initComponents builds every row
 * once and keeps the view holders in fields; it must run before any refresh, because updateViews
 * uses those fields. refreshUIImpl reads the calendars and posts updateViews to the UI thread,
 * which sets what is shown from the statuses that integrationService reports. Syncs start from the
 * sign-in header (promptThenSync, syncData, syncWithCallbacks) or from the sync row (syncNow,
 * syncWithPrompt, sync); only the first path reports errors through SyncErrorHandler.
 */
package com.jalladex.view.integration;

import app.ui.controller.AppController;
import app.ui.model.listener.CampusListener;
import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.drawables.ButtonBackground;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import com.jalladex.controller.service.integration.IntegrationService;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.calendar.terms.subpage.CalendarTermsPage;
import com.jalladex.view.login.integration.IntegrationAuthHelper;
import com.jalladex.view.login.integration.IntegrationLoginPage;
import com.jalladex.view.uicomponents.ListItemFactory;

import java.util.ArrayList;
import java.util.List;

public class IntegrationConfigPage extends SubPage {

	@NonNull
	private final IntegrationService integrationService;
	@NonNull
	private final IntegrationData integrationData;

	private IntegrationSignInHeader signInHeader;
	private ListItemView.ViewHolder accountRow;
	private LinearLayout syncDataContainer;
	private ListItemView.ViewHolder syncDataRow;
	private LinearLayout syncUserContainer;
	private LinearLayout syncEventsContainer;
	private LinearLayout syncCoursesContainer;
	private ListItemView.ViewHolder syncUserRow;
	private ListItemView.ViewHolder syncEventsRow;
	private ListItemView.ViewHolder syncCoursesRow;
	private LinearLayout currentTermContainer;
	private ListItemView.ViewHolder currentTermRow;

	/**
	 * Built once in initComponents; updateViews attaches it to the sync row or removes it on each
	 * refresh.
	 */
	private ClickAction syncNowListener;

	/**
	 * The first type-10 calendar whose active window contains the current time, recomputed by each
	 * updateViews; while it is null the current-term row is hidden and cannot be tapped.
	 */
	@Nullable
	private UserCalendar currentCalendar = null;
	/**
	 * Every type-10 calendar from the last refresh, handed to CalendarTermsPage together with
	 * currentCalendar.
	 */
	@NonNull
	private final List<UserCalendar> calendars = new ArrayList<UserCalendar>();
	/**
	 * Holds the page weakly, so a pending delayed refresh does not keep a closed page alive.
	 */
	private final RefreshHandler refreshHandler;

	public IntegrationConfigPage(MainView mainView, @NonNull IntegrationService integrationService,
			@NonNull IntegrationData integrationData) {
		super(mainView);
		this.integrationService = integrationService;
		this.integrationData = integrationData;
		// Created in the constructor so that the first updateViews can already schedule a poll.
		refreshHandler = new RefreshHandler(this);
	}

	/**
	 * @param onCompletion  called when the authorization finished, whatever its
	 *                      result
	 * @param onIntegration called once credentials were obtained, before the sync
	 *                      is started
	 */
	private static void syncWithCallbacks(@NonNull AppController app, @NonNull BasePage page,
			@NonNull IntegrationService integrationService, @NonNull IntegrationData integrationData,
			@Nullable Runnable onCompletion, @Nullable Runnable onIntegration) {

		// onCompletion runs on every result, including null, so the caller can always refresh; a
		// null result means there are no credentials, and in that case nothing is synced.
		ResultCallback<IntegrationCredentials> onResult = new ResultCallback<IntegrationCredentials>() {
			@Override
			public void result(@Nullable IntegrationCredentials result) {
				if (onCompletion != null) {
					onCompletion.run();
				}

				if (result == null) {
					return;
				}

				handleSyncResult(app, page, integrationService, result, onIntegration);
			}
		};

		// The credentials, or null, come back through onResult.
		IntegrationAuthHelper.authenticate(app, integrationService, integrationData, onResult);
	}

	/**
	 * @param calendars the terms for setting up the current term box
	 */
	private void updateViews(@NonNull List<UserCalendar> calendars) {

		// find current term
		currentCalendar = null;
		// Cleared first so that repeated refreshes do not pile up duplicate terms.
		this.calendars.clear();
		// Converted to seconds because active_from and active_until are compared with it directly.
		long currentTime = System.currentTimeMillis() / 1000L;

		for (UserCalendar calendar : calendars) {
			// Calendars of any other type are left out of both the term list and the current-term
			// choice.
			if (calendar.type != 10) {
				continue;
			}

			this.calendars.add(calendar);

			// Only the first calendar in list order that fits is kept, and -1 leaves a bound open;
			// both bounds are exclusive, so with active_from 1000 and active_until 2000 a time of
			// 1500 matches, while 1000 or 2000 is skipped.
			if (currentCalendar == null) {
				// Check if within time span
				if ((calendar.active_from != -1) && calendar.active_from >= currentTime) {
					continue;
				}
				if ((calendar.active_until != -1) && currentTime >= calendar.active_until) {
					continue;
				}

				currentCalendar = calendar;
			}
		}

		int ssoStatus = integrationService.getSsoStatus();
		boolean ssoSuccess = integrationService.isSsoSuccess();
		AcademicAccount account = integrationService.getAcademicAccount();
		// With a linked account the sign-in header is replaced by a row showing the username.
		if (account != null) {
			signInHeader.headerview.setVisibility(View.GONE);

			accountRow.rootView.setVisibility(View.VISIBLE);
			accountRow.text.setText(account.username);

		} else {
			signInHeader.headerview.setVisibility(View.VISIBLE);
			accountRow.rootView.setVisibility(View.GONE);
		}

		// Any status other than 3 or 4 also hides this container in the else branch below, so it
		// stays visible only for statuses 3 and 4.
		if (ssoStatus == 1) {
			syncDataContainer.setVisibility(View.GONE);
		} else {
			syncDataContainer.setVisibility(View.VISIBLE);
		}

		int userStatus = integrationService.getUserSyncStatus();
		int eventsStatus = integrationService.getEventsSyncStatus();
		int coursesStatus = integrationService.getCoursesSyncStatus();

		{
			// update the sync status
			if ((ssoStatus == 3) || (ssoStatus == 4)) {
				// The &= operator does not short-circuit, so every row is updated even after one
				// has vetoed the button; the button stays active only if all three rows allow it.
				boolean displaySyncButton = true;
				displaySyncButton &= updateSyncRow(syncUserContainer, syncUserRow, userStatus, ssoSuccess,
						integrationData.has_user_data);
				displaySyncButton &= updateSyncRow(syncEventsContainer, syncEventsRow, eventsStatus, ssoSuccess,
						integrationData.has_user_event_data);
				displaySyncButton &= updateSyncRow(syncCoursesContainer, syncCoursesRow, coursesStatus, ssoSuccess,
						integrationData.has_course_data);

				// When the button is not allowed, its background and listener are both removed, so
				// the row looks and acts like plain text.
				if (displaySyncButton) {
					ButtonBackground.apply(syncDataRow.rootView);
					syncDataRow.rootView.setOnClickListener(syncNowListener);
				} else {
					DialogUtils.setBackground(syncDataRow.rootView, (Drawable) null);
					syncDataRow.rootView.setOnClickListener(null);
				}

				// A stream at status 2 makes the service sync again without credentials;
				// otherwise, while the SSO status is 3, another refresh is scheduled in 3000 ms,
				// and because each refresh schedules the next one the page keeps polling until the
				// status changes or the page is killed.
				if ((userStatus == 2) || (eventsStatus == 2) || (coursesStatus == 2)) {
					integrationService.requestSync((IntegrationCredentials) null);
				} else if (ssoStatus == 3) {
					refreshHandler.scheduleDelayed(3000L);
				}
			} else {
				syncDataContainer.setVisibility(View.GONE);
			}
		}

		// An empty term name is set when there is no current term, and the row is hidden as well.
		currentTermRow.text.setText(currentCalendar == null ? "" : currentCalendar.name);
		currentTermContainer.setVisibility(currentCalendar == null ? View.GONE : View.VISIBLE);

		// The wait view shows only while the SSO status is 3 and some stream that has data is not
		// at status 2; for example, has_user_data with userStatus 3 shows it, while every relevant
		// stream at 2 hides it.
		setWaitViewVisible(ssoStatus == 3
				&& ((integrationData.has_user_data && (userStatus != 2))
						|| (integrationData.has_user_event_data && (eventsStatus != 2))
						|| (integrationData.has_course_data && (coursesStatus != 2))));
	}
	
	/**
	 * Sets one stream's row and returns false if that stream forbids the sync button. When hasData
	 * is false nothing is changed and true is returned. Status 0 hides the row; 1, 3 and 4 show a
	 * fixed message or one with the last sync text; 2 shows "started" and vetoes the button. Any
	 * other value keeps the row text as it was and shows the row only when signed in; when not
	 * signed in it hides the row and vetoes the button.
	 */
	private boolean updateSyncRow(LinearLayout syncContainer, ListItemView.ViewHolder syncRow, int syncStatus,
			boolean signedIn, boolean hasData) {
		boolean displaySyncButton = true;
		if (hasData) {
			if (syncStatus == 0) {
				syncContainer.setVisibility(View.GONE);
			} else {
				syncContainer.setVisibility(View.VISIBLE);
				if (syncStatus == 1) {
					syncRow.text.setText(R.string.sync_status_start_failed);

				} else if (syncStatus == 2) {
					syncRow.text.setText(R.string.sync_status_start_succeded);
					displaySyncButton = false;

				} else if (syncStatus == 4) {
					syncRow.text.setText(controller.getActivity().getString(
							R.string.sync_status_finish_failed, integrationService.getLastSyncText()));
				} else if (syncStatus == 3) {
					syncRow.text.setText(controller.getActivity().getString(
							R.string.sync_status_succeeded, integrationService.getLastSyncText()));

				} else {
					// Only displayed if signed in
					if (signedIn) {
						syncContainer.setVisibility(View.VISIBLE);
					} else {
						syncContainer.setVisibility(View.GONE);
						displaySyncButton = false;
					}
				}
			}
		}
		
		return displaySyncButton;
	}


	/**
	 * Opens the account page only for SSO status 2, 4 or 5 and only when the service has both
	 * integration data and an account; otherwise the tap does nothing. It uses the service's
	 * current integration data, not the field.
	 */
	private void openAccountPage() {
		int ssoStatus = integrationService.getSsoStatus();
		if ((ssoStatus != 2) && (ssoStatus != 4) && (ssoStatus != 5)) {
			return;
		}

		IntegrationData integrationData = integrationService.getIntegrationData();
		AcademicAccount account = integrationService.getAcademicAccount();
		if ((integrationData == null) || (account == null)) {
			return;
		}

		this.openPage(new IntegrationAccountPage(mainView, integrationService, integrationData, account));
	}

	/**
	 * onIntegration runs before the sync request. Errors from that sync are routed through
	 * SyncErrorHandler to the given page.
	 */
	private static void handleSyncResult(@NonNull AppController app, @NonNull BasePage page,
			@NonNull IntegrationService integrationService, @NonNull IntegrationCredentials credentials,
			@Nullable Runnable onIntegration) {
		if (onIntegration != null) {
			onIntegration.run();
		}

		integrationService.requestSyncWithCallback(credentials,
				new SyncErrorHandler(page, app, integrationService));
	}

	/**
	 * Authenticates with SSO if necessary and then sync the app using the provided
	 * integrationData
	 * 
	 * @param onIntegration called once credentials were obtained, before the sync
	 *                      is started
	 */
	public static void syncWithPrompt(@NonNull AppController app, @Nullable BasePage page,
			@NonNull IntegrationService integrationService, @NonNull IntegrationData integrationData,
			@Nullable Runnable onIntegration) {
		// A null or empty prompt syncs at once. Otherwise the sync runs only from the dialog's
		// positive button, and cancelling does nothing.
		if (StringUtils.isNullOrEmpty(integrationData.app_sync_prompt_text)) {
			sync(app, page, integrationService, integrationData, onIntegration);
		} else {
			DialogUtils.AlertDialogBuilder dialog = new DialogUtils.AlertDialogBuilder(
					app.getActivity());
			dialog.setMessage((CharSequence) integrationData.app_sync_prompt_text);
			dialog.setPositiveButtonText(app.getActivity().getString(R.string.yes_continue));
			dialog.setNegativeButtonText(app.getActivity().getString(R.string.cancel));
			dialog.setOnPositiveClick(new Runnable() {
				@Override
				public void run() {
					sync(app, page, integrationService, integrationData, onIntegration);
				}
			});

			DialogUtils.showDialog(dialog);
		}
	}

	/**
	 * Displays an error if the sync process encountered a problem.
	 */
	private static void showSyncError(@NonNull AppController app, @NonNull BasePage onWhichPage,
			@NonNull IntegrationService integrationService, @Nullable Integer errorCode, @Nullable String errorField) {
		// Handles only 403 and 504; a killed page, a null code or any other code shows nothing.
		if (onWhichPage.isKilled()) {
			// page not displayed anymore
			return;
		}

		// no error code -> don't display anything
		if (errorCode == null) {
			return;
		}

		DialogUtils.AlertDialogBuilder dialog;
		if (errorCode == 403) {
			// If we have a 403 error it is possible that is incorrect credentials

			// If we are talking about a username
			if ("username".equals(errorField)) {

				// Other dialogs are closed before the username dialog unless the app settings keep
				// dialogs open.
				if (!app.getAppSettings().keepsDialogsOpen()) {
					DialogUtils.closeDialogs((Context) app.getActivity());
				}

				// Get the integration data
				IntegrationData i_data = integrationService.getIntegrationData();
				User user = app.getUserSession().getCurrentUser();

				// When either the integration data or the current user is missing, no dialog is
				// shown, and the method still returns without falling through to the general
				// credentials message.
				if ((i_data != null) && (user != null)) {

					// Display a specific dialog about the username error
					dialog = new DialogUtils.AlertDialogBuilder(app.getActivity());

					String message = app.getActivity().getString(R.string.integration_error_message_username,
							i_data.integration_short_name);

					dialog.setMessage((CharSequence) message);
					dialog.setPositiveButtonText(app.getActivity().getString(R.string.ok));

					DialogUtils.showDialog(dialog);
				}
				return;
			}

			// Handle the other error
			dialog = new DialogUtils.AlertDialogBuilder(app.getActivity());
			dialog.setMessageResource(R.string.integration_error_message_credentials);

		} else if (errorCode == 504) {
			dialog = new DialogUtils.AlertDialogBuilder(app.getActivity());
			dialog.setMessageResource(R.string.integration_error_message_server);
		} else {
			return;
		}

		DialogUtils.showDialog(dialog);
	}

	/**
	 * Uses the same prompt rule as syncWithPrompt, but continues through syncData, so sync errors
	 * are reported on this page.
	 */
	private void promptThenSync() {
		if (StringUtils.isNullOrEmpty(integrationData.app_sync_prompt_text)) {
			syncData();
		} else {
			DialogUtils.AlertDialogBuilder dialog = new DialogUtils.AlertDialogBuilder(
					controller.getActivity());
			dialog.setMessage((CharSequence) integrationData.app_sync_prompt_text);
			dialog.setPositiveButtonText(controller.getActivity().getString(R.string.yes_continue));
			dialog.setNegativeButtonText(controller.getActivity().getString(R.string.cancel));
			dialog.setOnPositiveClick(new Runnable() {
				@Override
				public void run() {
					syncData();
				}
			});

			DialogUtils.showDialog(dialog);
		}
	}

	/**
	 * @param page          if a page is present it will be made to display a wait
	 *                      view and refresh the UI after completion
	 * @param onIntegration called once credentials were obtained, before the sync
	 *                      is started
	 */
	private static void sync(@NonNull AppController app, @Nullable BasePage page,
			@NonNull IntegrationService integrationService, @NonNull IntegrationData integrationData,
			@Nullable Runnable onIntegration) {
		// The wait view is turned on at once; each result path below calls refreshUI on the page,
		// and on this page refreshUI recomputes the wait view.
		if (page != null) {
			page.setWaitViewVisible(true);
		}

		// For auth_method 2 credentials come from IntegrationLoginPage through
		// onAuthResult; null there means no sync.
		if (integrationData.auth_method == 2) {
			app.getPageManager()
					.showPage(new IntegrationLoginPage(app.getPageManager(), integrationData) {

						@Override
						public void onAuthResult(@Nullable IntegrationCredentials integrationCredentials) {
							// The page is refreshed before the null check, so it is redrawn even
							// when the login gives no credentials.
							if (page != null) {
								page.refreshUI();
							}

							if (integrationCredentials == null) {

								return;
							}

							if (onIntegration != null) {
								onIntegration.run();
							}

							integrationService.requestSync(integrationCredentials);
						}
					});
			// integration login will handle the rest after
			return;
		}

		ResultCallback<IntegrationCredentials> onResult = new ResultCallback<IntegrationCredentials>() {
			@Override
			public void result(@Nullable IntegrationCredentials result) {
				if (page != null) {
					page.refreshUI();
				}
				// If the user signed out while authentication was running, nothing is synced;
				// unlike the login-page path above, this path checks for that.
				if (app.getUserSession().getCurrentUser() == null) {
					// the user is not signed in anymore
					return;
				}

				if (result == null) {
					return;
				}

				if (onIntegration != null) {
					onIntegration.run();
				}

				integrationService.requestSync(result);
			}
		};

		IntegrationAuthHelper.authenticate(app, integrationService, integrationData, onResult);
	}

	/**
	 * onCompletion runs before onIntegration (first in onResult, then in handleSyncResult), so the
	 * refresh is requested first and the wait view is shown afterwards, and only when credentials
	 * were obtained.
	 */
	private void syncData() {
		// Authenticate if necessary and then sync the user calendars
		syncWithCallbacks(controller, this, integrationService, integrationData, new Runnable() {

			@Override
			public void run() {
				// in any case it is finished
				IntegrationConfigPage.this.refreshUI();

			}
		}, new Runnable() {
			@Override
			public void run() {
				// only once credentials were obtained
				IntegrationConfigPage.this.setWaitViewVisible(true);
			}
		});
	}

	/**
	 * Passes no onIntegration hook, and requestSync is called without an error listener, so errors
	 * from this path show no dialog.
	 */
	private void syncNow() {
		syncWithPrompt(controller, this, integrationService, integrationData, null);
	}

	@Override
	public void initComponents(View self) {

		// set up banner icon and prompt text
		signInHeader = new IntegrationSignInHeader(this.controller.getActivity(), self,
				integrationService.getIntegrationData()) {

			@Override
			protected String getSignInButtonText() {
				return controller.getActivity().getString(R.string.connect_with_x,
						integrationData.integration_short_name);
			};

			@Override
			protected void onSignInClicked(ClickCallback clickCallback) {
				// The click is marked complete straight away; it does not wait for the prompt or
				// the sync to finish.
				promptThenSync();
				clickCallback.complete();
			}
		};

		LinearLayout accountContainer = self.findViewById(R.id.subpage_integration_config_account_container);
		{// account list item
			ListItemData accountRowData = new ListItemData();
			accountRowData.setStyle(ListItemView.Style.BIG_ROW);
			accountRowData.setImageSize(32);
			accountRowData.setChevronVisible(false);
			accountRowData.setImage(new ImageSources.ImageSource(R.drawable.flat_icon_account));
			accountRowData.setTitle(this.controller.getActivity().getString(R.string.account));
			accountRowData.setDescription((CharSequence) "");
			// The container is passed as the parent, but the row is added by hand just below,
			// followed by a separator.
			accountRow = ListItemFactory.createListItem(controller, null, accountContainer, accountRowData);

			ButtonBackground.apply(accountRow.rootView);
			accountContainer.addView(accountRow.rootView);

			accountContainer.addView(this.controller.getActivity().getLayoutInflater().inflate(
					R.layout.component_simple_line_separator_full, accountContainer, false));

			accountRow.rootView.setOnClickListener(new ClickAction(AnalyticsAction.INTEGRATION_CONFIG_ACCOUNT) {

				@Override
				public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
					openAccountPage();
					clickCallback.complete();
				}
			});
		}

		syncDataContainer = self.findViewById(R.id.subpage_integration_config_sync_data_container);
		{
			ListItemData syncDataRowData = new ListItemData();
			syncDataRowData.setStyle(ListItemView.Style.BIG_ROW);
			syncDataRowData.setImageSize(32);
			syncDataRowData.setChevronVisible(false);
			syncDataRowData.setImage(new ImageSources.ImageSource(R.drawable.flat_icon_syncterm));
			syncDataRowData.setTitle(this.controller.getActivity().getString(R.string.sync_data));
			syncDataRowData.setDescription((CharSequence) "");
			syncDataRow = ListItemFactory.createListItem(controller, null, syncDataContainer, syncDataRowData);
		}
		{ //SUB ROW
			// Each sub-row is attached to syncDataContainer further down, and only if its stream
			// has data. Its own container, looked up here, is the view that updateSyncRow shows or
			// hides.
			syncUserContainer = self.findViewById(R.id.subpage_integration_config_sync_user_container);
			ListItemData syncUserRowData = new ListItemData();
			syncUserRowData.setStyle(ListItemView.Style.BIG_ROW);
			syncUserRowData.setImageSize(32);
			syncUserRowData.setChevronVisible(false);
			syncUserRowData.setImage(new ImageSources.ImageSource(R.drawable.flat_icon_syncterm));
			syncUserRowData.setTitle(this.controller.getActivity().getString(R.string.profile_sync));
			syncUserRowData.setDescription((CharSequence) "");
			syncUserRow = ListItemFactory.createListItem(controller, null, syncDataContainer, syncUserRowData);
		}
		{ //SUB ROW
			syncEventsContainer = self.findViewById(R.id.subpage_integration_config_sync_events_container);
			ListItemData syncEventsRowData = new ListItemData();
			syncEventsRowData.setStyle(ListItemView.Style.BIG_ROW);
			syncEventsRowData.setImageSize(32);
			syncEventsRowData.setChevronVisible(false);
			syncEventsRowData.setImage(new ImageSources.ImageSource(R.drawable.flat_icon_syncterm));
			syncEventsRowData.setTitle(this.controller.getActivity().getString(R.string.assignments_sync));
			syncEventsRowData.setDescription((CharSequence) "");
			syncEventsRow = ListItemFactory.createListItem(controller, null, syncDataContainer, syncEventsRowData);
		}
		{ //SUB ROW
			syncCoursesContainer = self.findViewById(R.id.subpage_integration_config_sync_courses_container);
			ListItemData syncCoursesRowData = new ListItemData();
			syncCoursesRowData.setStyle(ListItemView.Style.BIG_ROW);
			syncCoursesRowData.setImageSize(32);
			syncCoursesRowData.setChevronVisible(false);
			syncCoursesRowData.setImage(new ImageSources.ImageSource(R.drawable.flat_icon_syncterm));
			syncCoursesRowData.setTitle(this.controller.getActivity().getString(R.string.courses_sync));
			syncCoursesRowData.setDescription((CharSequence) "");
			syncCoursesRow = ListItemFactory.createListItem(controller, null, syncDataContainer, syncCoursesRowData);

		}

		// The order gives the main sync row, a separator, and then each stream that has data, each
		// with its own separator; rows for streams without data are built but never attached.
		syncDataContainer.addView(syncDataRow.rootView);
		syncDataContainer.addView(this.controller.getActivity().getLayoutInflater().inflate(
				R.layout.component_simple_line_separator_full, syncDataContainer, false));
		if (integrationData.has_user_data) {
			syncDataContainer.addView(syncUserRow.rootView);
			syncDataContainer.addView(this.controller.getActivity().getLayoutInflater().inflate(
					R.layout.component_simple_line_separator_full, syncDataContainer, false));
		}
		if (integrationData.has_user_event_data) {
			syncDataContainer.addView(syncEventsRow.rootView);
			syncDataContainer.addView(this.controller.getActivity().getLayoutInflater().inflate(
					R.layout.component_simple_line_separator_full, syncDataContainer, false));
		}
		if (integrationData.has_course_data) {
			syncDataContainer.addView(syncCoursesRow.rootView);
			syncDataContainer.addView(this.controller.getActivity().getLayoutInflater().inflate(
					R.layout.component_simple_line_separator_full, syncDataContainer, false));
		}

		// set the click listener right now as we might not change it every refresh
		syncNowListener = new ClickAction(AnalyticsAction.SYNC_NOW) {
			@Override
			public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
				syncNow();
				clickCallback.complete();
			}
		};

		currentTermContainer = self.findViewById(R.id.subpage_integration_config_view_current_term_row_container);
		{
			ListItemData currentTermRowData = new ListItemData();
			currentTermRowData.setStyle(ListItemView.Style.BIG_ROW);
			currentTermRowData.setImageSize(32);
			currentTermRowData.setChevronVisible(false);
			currentTermRowData.setImage(new ImageSources.ImageSource(R.drawable.flat_icon_term));
			currentTermRowData.setTitle(this.controller.getActivity().getString(R.string.current_term));
			currentTermRowData.setDescription((CharSequence) "");
			currentTermRow = ListItemFactory.createListItem(controller, null, currentTermContainer, currentTermRowData);

			final View currentTermContainerView = currentTermRow.rootView;
			ButtonBackground.apply(currentTermContainerView);
			currentTermContainer.addView(currentTermContainerView);

			currentTermContainer.addView(this.controller.getActivity().getLayoutInflater().inflate(
					R.layout.component_simple_line_separator_full, currentTermContainer, false));

			currentTermContainerView.setOnClickListener(new ClickAction(AnalyticsAction.VIEW_ALL_TERMS) {

				@Override
				public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
					// With no current term the tap returns without opening a page.
					if (currentCalendar == null) {
						return;
					}

					openPage(new CalendarTermsPage(mainView, currentCalendar,
							calendars));
					clickCallback.completeWithItemId(currentCalendar == null ? null : currentCalendar.id);
				}
			});
		}

		// A change in campus data triggers a full refresh, which recomputes the terms and
		// statuses.
		addModelListener(new CampusListener() {

			@Override
			public void onDataChanged() {
				refreshUI();
			}

		});

		// Runs after every field above is set, because updateViews uses them all.
		refreshUI();
	}

	@Override
	protected String getTitleString() {
		return integrationData.integration_short_name;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_integration_config;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.INTEGRATION_CONFIG;
	}

	@Override
	protected void refreshUIImpl(@NonNull Runnable onFinishRefresh) {
		// The calendars are read on the calling thread and the views are updated on the UI thread.
		final List<UserCalendar> current_calendars = controller.getDataSyncState().getScheduleManager()
				.getServiceData().getCalendars();

		// runOnUiThread runs the task at once on the UI thread and otherwise posts it, so when
		// called from another thread onFinishRefresh may run before updateViews.
		controller.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				updateViews(current_calendars);
			}
		});

		onFinishRefresh.run();
	}

	/**
	 * Shows the errors reported by a started sync on the page that started it.
	 */
	private static class SyncErrorHandler implements IntegrationService.SyncErrorListener {

		/**
		 * The page on which the sync started; showSyncError skips the dialog once this page is
		 * killed.
		 */
		@NonNull
		private final BasePage page;
		@NonNull
		private final AppController app;
		@NonNull
		private final IntegrationService integrationService;

		SyncErrorHandler(@NonNull BasePage page, @NonNull AppController app,
				@NonNull IntegrationService integrationService) {
			this.page = page;
			this.app = app;
			this.integrationService = integrationService;
		}

		@Override
		public void onSyncError(@Nullable Integer errorCode, @Nullable String errorField) {
			showSyncError(app, page, integrationService, errorCode, errorField);
		}
	}

	/**
	 * Refreshes the UI regularly, and only if not killed
	 */
	private static class RefreshHandler extends MainActivity.WeakHandler<IntegrationConfigPage> {

		RefreshHandler(IntegrationConfigPage activity) {
			super(activity);
		}

		/**
		 * The page is null once it has been collected; a killed page is not refreshed, which ends
		 * the 3-second polling.
		 */
		@Override
		public void handleMessage(@NonNull Message msg) {
			IntegrationConfigPage uiPage = this.referent.get();
			if ((uiPage != null) && !uiPage.killed) {
				uiPage.refreshUI();
			}
		}
	}
}
