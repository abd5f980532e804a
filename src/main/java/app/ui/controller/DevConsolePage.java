/*
 * Builds and drives an in-app developer console: a floating button cluster that expands into a
 * three-tab pager holding debug tools, a filterable log list and a summary of the current account,
 * session and settings. enableCapture installs a Logger listener that appends each entry to a
 * static list guarded by its own monitor, then runs setUpConsole, which wires the views found
 * under the page container's root view once. The log and summary tabs are rebuilt together by
 * refreshSummaryAndEntries, which only runs when refreshEntriesOnUi posts it to the UI thread
 * after a refresh click or a filter change. toggleButtons switches between the collapsed cluster
 * and the expanded pager, and closeConsole detaches the listener and hides everything. Several
 * tools rewrite WlOverrides or switch the account's school, and some of them end by exiting the
 * app.
 */
package app.ui.controller;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeAction;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickAction;
import com.jalladex.androidutils.view.listeners.LongClickAction;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView.ViewHolder;
import com.jalladex.controller.service.SocialService;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.factory.DataMutator;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.ErrorResult;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.pages.checkin.CheckinPage;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.profile.edit.PersonaPickerPage;
import com.jalladex.view.pages.profile.edit.SchoolPickerPage;
import com.jalladex.view.richtext.RichTextTestSubpage;
import com.jalladex.view.welcome.WelcomeHomePage;
import com.jalladex.view.uicomponents.ListItemFactory;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;

import app.ui.WlOverrides;
import app.ui.WlOverrides.WlOverride;
import app.ui.account.AccountManagerImpl;
import app.ui.account.AccountState;
import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;
import app.ui.logging.Logger;
import app.ui.logging.Logger.LogCategory;
import app.ui.logging.Logger.LogEntry;
import app.ui.logging.Logger.LogListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DevConsolePage extends BaseController {

    /**
     * Static, so every DevConsolePage instance and the Logger listener share one buffer. Entries
     * are appended only by the listener and removed only by a long click on refresh or by
     * closeConsole. Every access goes through synchronized (logEntries), because writes come from
     * the Logger callback while reads happen during UI refreshes.
     */
    private static final List<LogEntry> logEntries = new ArrayList<LogEntry>();

    /**
     * Pattern is year_month_day_hour:minute:second on a 24-hour clock. SimpleDateFormat keeps
     * mutable state; here it is only used from the entry adapter's getItemView.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");

    /**
     * Stays null until setUpConsole has finished wiring every tab, which is why setUpConsole uses
     * it as its already-done check. enableCapture, toggleButtons and closeConsole dereference it,
     * so setUpConsole must have run before them.
     */
    private View buttonsContainer = null;

    /**
     * Shown and hidden together with headerButtonsContainer: both are visible when the console is
     * expanded and gone when it is collapsed.
     */
    private REViewPagerWrapper pager;
    private View headerButtonsContainer;

    /**
     * Third pager tab; refreshSummaryAndEntries gives it a new adapter on every refresh instead of
     * updating the old one.
     */
    private ListView summaryList;

    /**
     * Null means no filtering and matches the first spinner item, built by createFilterItem(null);
     * otherwise only entries whose category is this exact constant are listed.
     */
    private LogCategory selectedFilter = null;
    /**
     * Holds the filtered copy of logEntries shown in the second tab; refreshSummaryAndEntries
     * clears and refills it on each refresh.
     */
    private ItemListAdapter<LogEntry> entryAdapter;

    /**
     * Package-private, so only classes in app.ui.controller can create it; no view work happens
     * here, since all of it is deferred to setUpConsole.
     */
    DevConsolePage(AppController appController, AccountManagerImpl accountManager) {
        super(appController, accountManager);

    }

    /**
     * Asks for a numeric school ID for the chosen override. The typed text, possibly empty, is not
     * handled here but goes to a SchoolIdCallback bound to this page and that override.
     */
    private void promptSchoolId(WlOverride wlOverride) {
        DialogUtils.AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(appController.getActivity());
        // Keeps the keyboard to digits, which matches the Integer.parseInt later done in
        // resolveSchoolClientId.
        alert.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setNegativeButtonRes(android.R.string.cancel);
        alert.setPositiveButtonRes(android.R.string.ok);
        alert.setInputHint("School ID?");
        alert.setInputCallback(new SchoolIdCallback(this, wlOverride));

        DialogUtils.showAlert(alert);
    }

    /**
     * Persists the chosen override and client ID, then asks the activity to exit with a runnable
     * that reinitializes the account manager and restarts the social service. Passing null for
     * both, as the Generic app default item does, writes the defaults. Any Throwable is only
     * printed. If writeOverrides throws, exitApp is never reached and the app keeps running on its
     * old config.
     */
    private void applyWhiteLabelConfig(@Nullable WlOverride wlOverride, @Nullable Integer schoolClientID) {
        try {
            // Overwrite the config
            WlOverrides.writeOverrides(appController.getActivity(), wlOverride, schoolClientID);

            // Fetched before exitApp so the exit runnable works on these two
            // instances, whatever appController returns afterwards.
            final AccountManagerImpl am = appController.getAccountManagerImpl();
            final SocialService ss = appController.getSocialService();

            appController.getActivity().exitApp(new Runnable() {

                @Override
                public void run() {
                    am.reinitialize();
                    ss.restart();
                }
            });

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Turns a typed school ID into that school's client ID and applies the override with it. A
     * null or empty string skips the lookup and applies the override with a null client ID.
     * Otherwise the school is requested from the override's own apiEnvUrl and apiKey, not from the
     * current environment. A missing school, or one without a client_id, shows an alert and
     * applies nothing. Example: "1234" naming a school with client_id 56 leads to
     * applyWhiteLabelConfig(override, 56).
     */
    void resolveSchoolClientId(WlOverride wlOverride, @Nullable String schoolIdString) {
        Integer schoolClientId = null;
        if (!StringUtils.isNullOrEmpty(schoolIdString)) {
            // Text that does not fit an int, such as "99999999999", makes parseInt throw
            // NumberFormatException, and nothing in this method catches it.
            int schoolId = Integer.parseInt(schoolIdString);

            // Get School info
            GetRequestCallBack<School> callback = new GetRequestCallBack<School>();
            appController.getRequestController().getSchool(wlOverride.apiEnvUrl, wlOverride.apiKey, schoolId, callback);
            // The request result is read back through the callback's waitAndGetResult and
            // unwrapped by getResource; a null here is reported as school not found.
            School school = (School) SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(callback.waitAndGetResult());

            if (school == null) {
                DialogUtils.AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(appController.getActivity());
                alert.setMessage("School not found");
                DialogUtils.showAlert(alert);
                return;
            } else if (school.client_id == null) {
                DialogUtils.AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(appController.getActivity());
                alert.setMessage("This school doesn't have a client id associated T_T");
                DialogUtils.showAlert(alert);
                return;
            }
            schoolClientId = school.client_id;
        }

        applyWhiteLabelConfig(wlOverride, schoolClientId);
    }

    /**
     * Changes the gravity that the view's parent has inside its own parent. The parent's layout
     * params must be LinearLayout.LayoutParams or the cast throws ClassCastException. Setting the
     * params object back makes the view lay out again with the new gravity.
     */
    private void setParentGravity(View view, int gravity) {
        View parent = (View) view.getParent();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        layoutParams.gravity = gravity;
        parent.setLayoutParams(layoutParams);
    }

    /**
     * Places the collapsed button cluster at the position given by the two offsets and shows only
     * the arrows that lead to another reachable position. Vertical gravity follows the sign of
     * yOffset and horizontal gravity the sign of xOffset. LEFT and RIGHT are absolute sides, hence
     * the RtlHardcoded suppression, so the placement does not mirror in right-to-left layouts.
     */
    @SuppressLint("RtlHardcoded")
    private void updateOffsetButtons(View buttonsContainer,
                                     View leftButton, View rightButton, View upButton, View downButton, int xOffset, int yOffset) {
        int gravity;
        if (yOffset == 0) {
            gravity = Gravity.CENTER_VERTICAL;
        } else if (yOffset < 0) {
            gravity = Gravity.TOP;
        } else {
            gravity = Gravity.BOTTOM;
        }
        setParentGravity(leftButton, gravity);
        setParentGravity(rightButton, gravity);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) buttonsContainer.getLayoutParams();
        layoutParams.gravity = gravity;
        // Example: xOffset -1 with yOffset -1 gives TOP|LEFT, the top-left corner; xOffset 0 with
        // yOffset 2 gives BOTTOM|CENTER_HORIZONTAL, the bottom center.
        layoutParams.gravity |= xOffset == 0 ? Gravity.CENTER_HORIZONTAL : xOffset < 0 ? Gravity.LEFT : Gravity.RIGHT;

        // Both 48dp margins apply except at yOffset -2, where the top margin is 0, and at yOffset
        // 2, where the bottom margin is 0; there the cluster sits flush against the top or bottom
        // edge at the center.
        layoutParams.topMargin = (yOffset > -2) ? (int) DialogUtils.dpToPx(appController.getActivity(), 48) : 0;
        layoutParams.bottomMargin = (yOffset < 2) ? (int) DialogUtils.dpToPx(appController.getActivity(), 48) : 0;
        // Left and right show only off the middle row (yOffset not 0), and each shows only toward
        // a side not yet reached; up shows only at yOffset 0 or 1 and down only at -1 or 0.
        // Example at (-1, 0): both side arrows are hidden while up and down show, so from there
        // the cluster can only move to (-1, -1) or (-1, 1).
        leftButton.setVisibility((yOffset != 0 && xOffset >= 0) ? View.VISIBLE : View.GONE);
        rightButton.setVisibility((yOffset != 0 && xOffset <= 0) ? View.VISIBLE : View.GONE);
        upButton.setVisibility((yOffset > -1 && yOffset < 2) ? View.VISIBLE : View.GONE);
        downButton.setVisibility((yOffset < 1 && yOffset > -2) ? View.VISIBLE : View.GONE);
        buttonsContainer.setLayoutParams(layoutParams);

    }

    /**
     * Switches the signed-in user's school in two chained requests. The first loads the school's
     * client and integration data and stores them on the current account; the second loads
     * personas and opens a PersonaPickerPage. A null schoolId or no signed-in user returns without
     * any message. A null first result also ends the chain silently, and the persona request is
     * never sent.
     */
    private void openSchoolPersonas(final Integer schoolId) {
        if (schoolId == null) {
            return;
        }
        final MainView mainView = appController.getPageManager();

        final User user = appController.getUserSession().getCurrentUser();
        if (user == null) {
            return;
        }

        appController.getRequestController().getClientWithIntegrationData(null, schoolId, null, new ResultCallback<Pair<Client, List<IntegrationData>>>() {

            @Override
            public void result(@Nullable Pair<Client, List<IntegrationData>> clientWithIntegrationData) {
                if (clientWithIntegrationData == null) {
                    return;
                }

                // The integrations are stored on the account before the persona request starts, so
                // they are already in place when the picker is shown.
                appController.getAccountManager().getCurrentAccount().setIntegrations(clientWithIntegrationData.getFirst(), clientWithIntegrationData.getSecond());
                appController.getRequestController().getSchoolPersonas(schoolId, new ResultCallback2<Pair<SchoolPersona, List<SchoolPersona>>>() {
                    @Override
                    public void result(@NonNull Pair<SchoolPersona, List<SchoolPersona>> schoolWithPersonas) {
                        mainView.showPage(new PersonaPickerPage(mainView, schoolWithPersonas.getFirst(), schoolWithPersonas.getSecond()));
                    }
                });

            }
        });
    }

    /**
     * Builds one spinner entry that pairs a display name with its category; a null category
     * becomes the "No filter" entry. toString is overridden to return that name, or an empty
     * string rather than null, as the entry's string form.
     */
    @NonNull
    private ErrorResult<String, LogCategory> createFilterItem(LogCategory cat) {
        final String filterName;
        if (cat == null) {
            filterName = "No filter";
        } else {
            filterName = cat.name();
        }

        return new ErrorResult<String, LogCategory>(filterName, cat) {

            @NonNull
            @Override
            public String toString() {
                String name = getFirst();
                if (name == null) {
                    return "";
                }
                return name;
            }

        };
    }

    ///////////////////////////////////////////////////////////////////////////
    // Console log capture
    ///////////////////////////////////////////////////////////////////////////

    public void enableCapture() {
        // Starts capturing logs and shows the collapsed console buttons. It can be called again
        // after closeConsole: the listener is installed afresh, and setUpConsole returns at once
        // because buttonsContainer is already set.
        Logger.level = 2;
        // Assigning the static Logger.listener replaces any earlier listener instead of adding a
        // second. The listener only appends, so nothing new appears on screen until a refresh
        // runs.
        Logger.listener = new LogListener() {

            @Override
            public void onLog(LogEntry entry) {
                synchronized (logEntries) {
                    logEntries.add(entry);
                }
            }

        };
        setUpConsole();

        buttonsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Finds every console view under the root view and wires all listeners in a single pass.
     * component_dev_console_container and its children must already be in the view tree, or
     * findViewById returns null and the first dereference throws. Pager tab 0 holds the tool
     * buttons, tab 1 is the log ListView and tab 2 is the summary ListView.
     */
    private void setUpConsole() {
        // buttonsContainer is assigned near the end, after every tab is wired, so a setup that has
        // finished is never repeated; repeating it would add a second spinner header to the log
        // list.
        if (buttonsContainer != null) {
            return;
        }

        // getRootView climbs to the topmost view of the window, so the console container is looked
        // up across the whole window, not only inside the pages container.
        View mainViewGroup = appController.getPageManager().getPagesContainer().getRootView();

        View infoContainer = mainViewGroup.findViewById(R.id.component_dev_console_container);

        // Header buttons
        headerButtonsContainer = infoContainer.findViewById(R.id.dev_console_header_buttons_container);

        // Pager
        pager = (REViewPagerWrapper) infoContainer.findViewById(R.id.component_dev_console_pager);
        pager.setOnPageChangeListener(null);
        pager.setTabColors(Color.BLACK, Color.GRAY);
        infoContainer.findViewById(R.id.dev_console_header_close_button).setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                toggleButtons();
            }

        });

        final View refreshView = infoContainer.findViewById(R.id.dev_console_header_refresh_button);
        refreshView.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                // The lock here only covers posting the refresh. refreshSummaryAndEntries takes
                // the same lock again on the UI thread when it copies the entries.
                synchronized (logEntries) {
                    refreshEntriesOnUi();
                }
            }

        });
        refreshView.setOnLongClickListener(new LongClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public boolean onLongClickImpl(View v, ClickCallback onClickCallback) {
                // The buffer is emptied under the lock before the refresh is posted, so the
                // refresh shows an empty log list. Returning true marks the long click as handled.
                synchronized (logEntries) {
                    logEntries.clear();
                    refreshEntriesOnUi();
                }
                return true;
            }

        });

        // Tab one
        final View tabOne = pager.getPage(0);

        // Overwrite white label config
        TextView writeWlConfigBtn = (TextView) tabOne.findViewById(R.id.dev_console_overwrite_wl_config_button);
        writeWlConfigBtn.setText("Overwrite WL config");
        writeWlConfigBtn.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                showWhiteLabelOverwriteDialog();
            }

        });

        // Change user school by id
        TextView changeSchoolByIdBtn = (TextView) tabOne.findViewById(R.id.dev_console_change_school_by_id);
        changeSchoolByIdBtn.setText("Change user school by id");
        changeSchoolByIdBtn.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                showChangeSchoolById();
            }

        });

        // Change user school by name
        TextView changeSchoolBySearchBtn = (TextView) tabOne.findViewById(R.id.dev_console_change_school_by_search);
        changeSchoolBySearchBtn.setText("Change user school by name");
        changeSchoolBySearchBtn.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                showChangeSchoolByName();
            }

        });

        // Open login
        TextView openLoginBtn = (TextView) tabOne.findViewById(R.id.dev_console_open_login_page);
        openLoginBtn.setText("Open login page");
        openLoginBtn.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                // Only sign-in state 0 lets this tool run; any other value shows the alert and
                // leaves the console expanded.
                if (appController.getUserSession().getSignInState() != 0) {
                    DialogUtils.AlertDialogBuilder b = new DialogUtils.AlertDialogBuilder(appController.getActivity());
                    b.setMessage("User already signed in");
                    DialogUtils.showAlert(b);
                    return;
                }
                // Collapses the console first, then clears the current persona and shows three
                // pages in order, so LoginPage is the last one shown, after CampusGuidePage and
                // WelcomeHomePage.
                toggleButtons();
                final MainView mainView = appController.getPageManager();
                appController.getAppSettings().setCurrentPersona((SchoolPersona) null);

                mainView.showPage((BasePage) new CampusGuidePage(mainView));
                mainView.showPage(new WelcomeHomePage(mainView));
                mainView.showPage(new LoginPage(mainView));

            }

        });

        // Start console on app launch
        OnOffOptionView startConsoleBox = (OnOffOptionView) tabOne.findViewById(R.id.dev_console_start_console_on_app_launch);
        startConsoleBox.setText("Start console on app launch");
        // Each switch gets its stored state before its listener is attached, so setting the
        // initial state does not fire the listener and write the setting back.
        startConsoleBox.setChecked(appController.getAppSettings().isStartConsoleOnLaunch());
        startConsoleBox.setOnCheckedChangeListener(new CheckedChangeAction(AnalyticsAction.UNDEFINED) {

            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback onClickCallback) {
                appController.getAppSettings().setStartConsoleOnLaunch(isChecked);
            }

        });

        // Keep cookies
        OnOffOptionView keepCookiesBox = (OnOffOptionView) tabOne.findViewById(R.id.dev_console_keep_cookies_check_switch);
        keepCookiesBox.setText("Keep cookies");
        keepCookiesBox.setChecked(appController.getAppSettings().isKeepCookies());
        keepCookiesBox.setOnCheckedChangeListener(new CheckedChangeAction(AnalyticsAction.UNDEFINED) {

            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback onClickCallback) {
                appController.getAppSettings().setKeepCookies(isChecked);
            }

        });

        // Unlike the other switches, no initial state is set here, and its listener changes only
        // the WebView flag, not app settings.
        OnOffOptionView webViewDebugModeBox = (OnOffOptionView) tabOne.findViewById(R.id.dev_console_enable_webview_debugging_check_switch);
        webViewDebugModeBox.setText("Enable Webview Debugging");
        webViewDebugModeBox.setOnCheckedChangeListener(new CheckedChangeAction(AnalyticsAction.UNDEFINED) {

            @Override
            @SuppressLint("NewApi")
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback onClickCallback) {
                // setWebContentsDebuggingEnabled is a static WebView method from API 19 onward,
                // hence the NewApi suppression. Any Throwable, such as one on an older device, is
                // printed and shown as a message.
                try {
                    WebView.setWebContentsDebuggingEnabled(isChecked);
                } catch (Throwable t) {
                    t.printStackTrace();
                    DialogUtils.showMessage(appController.getActivity(), t.getMessage());
                }
            }

        });

        // Integration dev env
        OnOffOptionView webViewDevIntegrationEnvBox = (OnOffOptionView) tabOne.findViewById(R.id.dev_console_integration_dev_env_switch);
        webViewDevIntegrationEnvBox.setText("Integration dev env");
        webViewDevIntegrationEnvBox.setChecked(appController.getAppSettings().isIntegrationDevEnv());
        webViewDevIntegrationEnvBox.setOnCheckedChangeListener(new CheckedChangeAction(AnalyticsAction.UNDEFINED) {

            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback onClickCallback) {
                // Reads the switch itself rather than the isChecked parameter; by the time the
                // change callback runs, both hold the new state.
                appController.getAppSettings().setIntegrationDevEnv(webViewDevIntegrationEnvBox.isChecked());
            }

        });

        // Force French
        OnOffOptionView forceFrenchBox = (OnOffOptionView) tabOne.findViewById(R.id.dev_console_force_french_switch);
        forceFrenchBox.setText("Enforce French");
        // Checked only when the enforced locale is exactly "fr-FR"; a null locale or any other tag
        // leaves it unchecked.
        forceFrenchBox.setChecked("fr-FR".equals(WlOverrides.getEnforcedLocale(appController.getActivity())));
        forceFrenchBox.setOnCheckedChangeListener(new CheckedChangeAction(AnalyticsAction.UNDEFINED) {

            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, final boolean isChecked, ClickCallback onClickCallback) {
                // The switch has already flipped when this runs, so the dialog confirms a change
                // that is visible on screen but not yet applied.
                String message = (isChecked ? "Enable" : "Disable") + " \"Force French language\"?";

                // Reset check box to whichever value it had prior to triggering the listener
                final CheckedChangeAction self = this;
                final Runnable resetSwitch = new Runnable() {

                    @Override
                    public void run() {
                        // The listener is detached while reverting, so this setChecked does not
                        // re-enter onCheckedChangedImpl and open a second dialog. The same
                        // instance is then reattached through self.
                        forceFrenchBox.setOnCheckedChangeListener(null);
                        forceFrenchBox.setChecked(!isChecked);
                        forceFrenchBox.setOnCheckedChangeListener(self);
                    }

                };

                DialogUtils.AlertDialogBuilder b = new DialogUtils.AlertDialogBuilder(appController.getActivity());
                b.setMessage(message);
                b.setNegativeButtonText("Cancel");
                b.setPositiveButtonText("Yes");
                b.setPositiveAction(new Runnable() {

                    @Override
                    public void run() {
                        // Update white label config and exit the app
                        try {
                            // Writes "fr-FR" when enabling and null when disabling, then stops the
                            // service and ends the process with System.exit(0). The switch's state
                            // is read back from WlOverrides the next time the console is set up.
                            // If the write throws, the exit is skipped, the error is only printed
                            // and the switch keeps its flipped state.
                            WlOverrides.writeForcedLanguage(appController.getActivity(), isChecked ? "fr-FR" : null);

                            appController.getActivity().getReService().stopSelf();
                            System.exit(0);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                });
                // Both the negative and the neutral action revert the switch; only the positive
                // action keeps the change.
                b.setNegativeAction(resetSwitch);
                b.setNeutralAction(resetSwitch);

                DialogUtils.showAlert(b);
            }

        });

        // Check-in review delay
        TextView checkinReviewDelay = (TextView) tabOne.findViewById(R.id.dev_console_checkin_rating_delay);
        // Shows and edits a static field on CheckinPage, so a new delay lasts for the rest of the
        // process; it is not stored in app settings here.
        checkinReviewDelay.setText("Checkin rating delay: " + CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS);
        checkinReviewDelay.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                DialogUtils.promptInteger(appController.getActivity(), "Delay in seconds", new ResultCallback2<Integer>() {

                    @Override
                    public void result(@NonNull Integer seconds) {
                        CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS = seconds;
                        checkinReviewDelay.setText("Checkin rating delay: " + CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS);
                    }

                });
            }

        });

        // Font scale
        final List<Integer> fontScales = new ArrayList<Integer>();
        // Gives 27 choices, from 70% to 200% in steps of 5%; each becomes one item in the dialog.
        for (int scale = 70; scale <= 200; scale += 5) {
            fontScales.add(scale);
        }

        final TextView fontScaleButton = (TextView) tabOne.findViewById(R.id.dev_console_font_scale);
        // Shows the current configuration's fontScale as a whole percent, truncated by the int
        // cast; for example, 1.5 shows as 150%.
        fontScaleButton.setText("Font scale: " + (int) (appController.getActivity().getResources().getConfiguration().fontScale * 100) + "%");
        fontScaleButton.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                DialogUtils.DialogBuilder fontScaleDialogBuilder = new DialogUtils.DialogBuilder(appController.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
                fontScaleDialogBuilder.setHeader("Font scale: ");
                for (int fontScale : fontScales) {
                    DialogUtils.DialogItem item = fontScaleDialogBuilder.addItem(AnalyticsAction.UNDEFINED);
                    item.setText(fontScale + "%");
                    item.setAction(new Runnable() {

                        @Override
                        public void run() {
                            Configuration config = appController.getActivity().getResources().getConfiguration();
                            // Example: picking 150 sets fontScale to 1.5f. The change is pushed
                            // through Resources.updateConfiguration on this activity's resources,
                            // and the label is then read back from the configuration rather than
                            // taken from the picked value.
                            config.fontScale = ((float) fontScale) / 100f;
                            config.setTo(config);
                            appController.getActivity().getResources().updateConfiguration(config, appController.getActivity().getResources().getDisplayMetrics());
                            fontScaleButton.setText("Font scale: " + (int) (appController.getActivity().getResources().getConfiguration().fontScale * 100) + "%");

                        }
                    });
                }

                DialogUtils.showDialog(fontScaleDialogBuilder);
            }

        });

        // Force close top page
        TextView forceCloseTop = (TextView) tabOne.findViewById(R.id.dev_console_force_close_top_page);
        forceCloseTop.setText("Force close top page");
        forceCloseTop.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                // Closes the topmost page through its closeSubPage; nothing happens when no page
                // is open.
                BasePage topPage = appController.getPageManager().getPagesContainer().getTopPage();
                if (topPage != null) {
                    topPage.closeSubPage();
                }
            }

        });

        // Data Mocker
        final TextView dataMutator = (TextView) tabOne.findViewById(R.id.dev_console_data_mocker);
        dataMutator.setText("Data mutator");
        dataMutator.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                // Allowed only when the environment name is exactly "STG"; any other name,
                // including null, shows an alert and stops.
                if (!"STG".equals(WlOverrides.getEnvironmentName(appController.getActivity()))) {
                    AlertDialogBuilder b = new AlertDialogBuilder(appController.getActivity());
                    b.setMessage("You must be in the staging environment to use that feature.");
                    DialogUtils.showAlert(b);
                    return;
                }

                // With no mutator set, this goes straight to the editor. Otherwise it shows the
                // current mutator's text with Change, which opens the editor, and Clear, which
                // sets the static ResourceFactory.DATA_MUTATOR to null.
                final DataMutator current = ResourceFactory.DATA_MUTATOR;
                if (current == null) {
                    showDataMutatorDialog();
                } else {
                    AlertDialogBuilder b = new AlertDialogBuilder(appController.getActivity());
                    b.setTitle("Data mutator");
                    b.setMessage(current.toString());
                    b.setNegativeButtonText("Cancel");
                    b.setPositiveButtonText("Change");
                    b.setPositiveAction(new Runnable() {

                        @Override
                        public void run() {
                            showDataMutatorDialog();
                        }

                    });

                    b.setNeutralButtonText("Clear");
                    b.setNeutralAction(new Runnable() {

                        @Override
                        public void run() {
                            ResourceFactory.DATA_MUTATOR = null;
                        }

                    });
                    DialogUtils.showAlert(b);
                }
            }

        });

        // Rich text renderer
        TextView richRenderer = (TextView) tabOne.findViewById(R.id.dev_console_rich_text_renderer);
        richRenderer.setText("Rich Text Renderer");
        richRenderer.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                // The subpage is shown first and the console collapses afterward.
                appController.getPageManager().showPage(new RichTextTestSubpage(appController.getPageManager()));
                toggleButtons();
            }

        });

        // Tab two
        ListView listView = (ListView) pager.getPage(1);

        // The filter spinner becomes the log list's header view, which shifts list positions by
        // one: the first log entry sits at position 1.
        final Spinner filter = new Spinner(appController.getActivity());
        LogCategory[] values = LogCategory.values();
        List<ErrorResult<String, LogCategory>> items = new ArrayList<ErrorResult<String, LogCategory>>();
        // The null-category item comes first, so spinner position 0 is "No filter", followed by
        // one item per LogCategory constant in declaration order.
        items.add(createFilterItem(null));
        for (LogCategory cat : values) {
            items.add(createFilterItem(cat));
        }

        final ItemListAdapter<ErrorResult<String, LogCategory>> filterAdapter = new ItemListAdapter<ErrorResult<String, LogCategory>>(appController.getActivity(), android.R.layout.simple_list_item_1, items);
        filter.setAdapter(filterAdapter);
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ErrorResult<String, LogCategory> selectedItem = filterAdapter.getItem(position);
                // Stores the chosen category, or null for No filter, and posts a refresh that
                // rebuilds both the log tab and the summary tab.
                selectedFilter = selectedItem.getSecond();
                synchronized (logEntries) {
                    refreshEntriesOnUi();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        listView.addHeaderView(filter);

        // Each row shows the category name and the time formatted by dateFormat as its title, and
        // the message as its description, on up to 20 lines. A null entry shows "Null entry" and
        // "-". Text is red for null or error entries and black otherwise. The row's height is
        // forced to WRAP_CONTENT so that multi-line messages are not cut off by a fixed item
        // height.
        entryAdapter = new ItemListAdapter<LogEntry>(appController.getActivity(), android.R.layout.simple_list_item_1) {

            @NonNull
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                LogEntry entry = getItem(position);

                String message;
                String header;
                ListItemData itemData = new ListItemData();
                if (entry == null) {
                    message = "-";
                    header = "Null entry";
                } else {
                    message = entry.message;
                    header = entry.category.name() + " - " + dateFormat.format(new Date(entry.time));
                }
                itemData.setTitle(header);
                itemData.setDescription(message);

                ViewHolder holder = ListItemFactory.createListItem(appController, convertView, parent, itemData);
                holder.text.setSingleLine(false);
                holder.text.setMaxLines(20);
                holder.text.setTextColor(entry != null && !entry.error ? Color.BLACK : Color.RED);
                holder.rootView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                return holder.rootView;
            }

        };

        listView.setAdapter(entryAdapter);
        listView.setOnItemClickListener(new ItemClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback onClickCallback) {
                // Subtracts the header count to turn a list position into an adapter index; with
                // the single spinner header, position 1 is entry 0. The entry's full message is
                // shown in an alert.
                LogEntry item = entryAdapter.getItem(position - listView.getHeaderViewsCount());
                AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(appController.getActivity());
                alert.setMessage(item.message);
                DialogUtils.showAlert(alert);
            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogEntry item = entryAdapter.getItem(position - listView.getHeaderViewsCount());
                // Uses the same index mapping as the click handler and hands the message text to
                // appController.shareText.
                appController.shareText(item.message);
                return true;
            }

        });

        // Tab three
        summaryList = (ListView) pager.getPage(2);

        // Buttons
        buttonsContainer = infoContainer.findViewById(R.id.dev_console_buttons_container);

        // Position and size for console
        final int[] xOffset = {0};
        // One-element arrays let the anonymous click handlers below share and change these values.
        // The start (0, -2) is the top-center position, and updateOffsetButtons is not called
        // until the first arrow click, so until then the placement comes from the layout. The
        // reachable positions are (0, ±2), (±1, ±1) and (±1, 0); the center (0, 0) is never
        // reached.
        final int[] yOffset = {-2};

        final View leftButton = infoContainer.findViewById(R.id.dev_console_left_button);
        final View rightButton = infoContainer.findViewById(R.id.dev_console_right_button);
        final View upButton = infoContainer.findViewById(R.id.dev_console_up_button);
        final View downButton = infoContainer.findViewById(R.id.dev_console_down_button);

        upButton.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                // Up and down change only yOffset. The visibility rules allow these moves only
                // within -1 to 1 on a side column, so the cluster slides along that side.
                yOffset[0] -= 1;
                updateOffsetButtons(buttonsContainer, leftButton, rightButton, upButton, downButton, xOffset[0], yOffset[0]);
            }

        });
        downButton.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                yOffset[0] += 1;
                updateOffsetButtons(buttonsContainer, leftButton, rightButton, upButton, downButton, xOffset[0], yOffset[0]);
            }

        });
        // Moving sideways also shifts yOffset so that the cluster walks around the edge. Leaving
        // the middle column (x becomes non-zero) moves y one step toward 0, and arriving in it (x
        // becomes 0) moves y one step outward. Example from (0, -2): left gives (-1, -1), the
        // top-left corner; from (1, -1), left gives (0, -2). On the middle row only x would
        // change, but both side arrows are hidden there.
        leftButton.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                xOffset[0] -= 1;
                if (yOffset[0] != 0) {
                    if (xOffset[0] == 0) {
                        if (yOffset[0] < 0) {
                            yOffset[0] -= 1;
                        } else {
                            yOffset[0] += 1;
                        }
                    } else {
                        if (yOffset[0] < 0) {
                            yOffset[0] += 1;
                        } else {
                            yOffset[0] -= 1;
                        }
                    }
                }
                updateOffsetButtons(buttonsContainer, leftButton, rightButton, upButton, downButton, xOffset[0], yOffset[0]);
            }

        });
        // Mirror of the left handler with xOffset increasing. Example: from (-1, 1), right gives
        // (0, 2), the bottom center.
        rightButton.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                xOffset[0] += 1;
                if (yOffset[0] != 0) {
                    if (xOffset[0] == 0) {
                        if (yOffset[0] < 0) {
                            yOffset[0] -= 1;
                        } else {
                            yOffset[0] += 1;
                        }
                    } else {
                        if (yOffset[0] < 0) {
                            yOffset[0] += 1;
                        } else {
                            yOffset[0] -= 1;
                        }
                    }
                }
                updateOffsetButtons(buttonsContainer, leftButton, rightButton, upButton, downButton, xOffset[0], yOffset[0]);
            }

        });

        // Open button: click toggles the console, long click closes it
        final View openButton = infoContainer.findViewById(R.id.dev_console_open_button);
        openButton.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public void onClickImpl(final View v, @NonNull ClickCallback onClickCallback) {
                toggleButtons();
            }

        });
        openButton.setOnLongClickListener(new LongClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            public boolean onLongClickImpl(View v, ClickCallback onClickCallback) {
                closeConsole();
                return true;
            }

        });
    }

    /**
     * Posts refreshSummaryAndEntries to the UI thread, so this can be called from any thread.
     * Callers that hold the logEntries lock hold it only while posting, not while the refresh
     * runs.
     */
    private void refreshEntriesOnUi() {
        appController.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshSummaryAndEntries();
            }

        });
    }

    /**
     * Must run on the UI thread after setUpConsole, because it uses entryAdapter and summaryList.
     * It copies logEntries under the lock and then filters the copy, so the lock is not held while
     * the adapter changes. It then rebuilds the summary tab from an app data text, the current
     * client, school, app configuration, user, session, persona, push registration and
     * registration ID.
     */
    private void refreshSummaryAndEntries() {
        // Refresh entries
        List<LogEntry> entriesCopy = new ArrayList<LogEntry>();
        synchronized (logEntries) {
            entriesCopy.addAll(logEntries);
        }

        // Filter entries
        entryAdapter.clear();
        for (LogEntry e : entriesCopy) {
            // Enum constants are singletons, so comparing references selects exactly the entries
            // of the chosen category.
            if (selectedFilter != null && e.category != selectedFilter) {
                continue;
            }
            entryAdapter.add(e);
        }
        entryAdapter.notifyDataSetChanged();

        // Refresh data summary
        List<Object> items = new ArrayList<Object>();
        // getCurrentAccount is dereferenced directly, so an account must exist whenever the
        // console refreshes.
        AccountState currentAccount = appController.getAccountManager().getCurrentAccount();
        Client currentClient = currentAccount.getClient();
        School currentSchool = currentAccount.getSchool();
        AppConfiguration currentAppConfig = currentAccount.getAppConfiguration();
        User currentUser = appController.getUserSession().getCurrentUser();
        SchoolPersona persona = appController.getAppSettings().getCurrentPersona();
        Session session = appController.getUserSession().getSession();

        items.add(new Pair<String, String>("App Data Summary", buildAppDataSummary(currentClient, currentSchool, currentUser, persona)));
        items.add(currentClient);
        items.add(currentSchool);
        items.add(currentAppConfig);
        items.add(currentUser);
        items.add(session);
        items.add(persona);
        // The push registration may be null and is then dropped by the loop below. The
        // registration ID is wrapped in a Pair, which is never null itself, so it is always
        // listed.
        items.add(appController.getActivity().getReService().getPushManager().getPushRegistration());
        items.add(new Pair<String, String>("FCM Registration ID", appController.getActivity().getReService().getFcmRegistrationId()));

        // Nulls are removed while walking backwards, so each remove(i) shifts only indexes that
        // were already checked. Example: [pair, null, school, null] leaves [pair, school]. A Pair
        // whose second value is null is kept.
        for (int i = items.size() - 1; i >= 0; --i) {
            if (items.get(i) == null) {
                items.remove(i);
            }
        }

        // A new adapter and new click listeners are installed on every refresh. For resources, a
        // row shows the class's simple name and JSON from toJSONString(1); for pairs, it shows the
        // first and second values. Any other type gets "???" as its header. The message stays
        // "PARSE ERROR" when conversion throws or when the type is not handled.
        final ItemListAdapter<Object> summaryAdapter = new ItemListAdapter<Object>(appController.getActivity(), android.R.layout.simple_list_item_1, items) {

            @NonNull
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                Object item = getItem(position);

                String message = "PARSE ERROR";
                String header;
                if (item instanceof AbstractResource) {
                    header = item.getClass().getSimpleName();
                    try {
                        message = ((AbstractResource) item).toJSONString(1);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else if (item instanceof Pair) {
                    header = ((Pair<?, ?>) item).getFirst().toString();
                    try {
                        message = ((Pair<?, ?>) item).getSecond().toString();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                } else {
                    header = "???";
                }

                ListItemData itemData = new ListItemData();
                itemData.setTitle(header);
                itemData.setDescription(message);

                ViewHolder holder = ListItemFactory.createListItem(appController, convertView, parent, itemData);
                holder.text.setSingleLine(false);
                holder.text.setMaxLines(20);
                holder.rootView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                return holder.rootView;
            }


        };

        summaryList.setAdapter(summaryAdapter);
        summaryList.setOnItemClickListener(new ItemClickAction(AnalyticsAction.UNDEFINED) {

            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback onClickCallback) {
                try {
                    // This list has no header, unlike the log list, so position is used directly
                    // as the adapter index. Click shows and long click shares toDisplayString of
                    // the item; both catch any Throwable and only print it.
                    Object item = summaryAdapter.getItem(position);
                    AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(appController.getActivity());
                    alert.setMessage(toDisplayString(item));
                    DialogUtils.showAlert(alert);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

        });
        summaryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Object item = summaryAdapter.getItem(position);
                    appController.shareText(toDisplayString(item));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return true;
            }

        });
    }

    /**
     * Stops capture by clearing Logger.listener, drops the buffered entries and hides all three
     * console parts. The views stay wired, so enableCapture can show the cluster again without
     * rebuilding anything.
     */
    private void closeConsole() {
        Logger.listener = null;
        synchronized (logEntries) {
            logEntries.clear();
        }
        headerButtonsContainer.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * Always starts with the ENV line and adds lines only for non-null arguments; a user adds two
     * lines. Example: with only a client of id 3 and a school of id 7, it returns three lines:
     * ENV, Client ID: 3 and School ID: 7.
     */
    @NonNull
    private String buildAppDataSummary(@Nullable Client client, @Nullable School school, @Nullable User user, @Nullable SchoolPersona persona) {
        StringBuilder summary = new StringBuilder();
        String env = WlOverrides.getEnvironmentName(appController.getActivity());

        summary.append("ENV: ").append(env);
        if (client != null) {
            summary.append("\nClient ID: ").append(client.id);
        }
        if (school != null) {
            summary.append("\nSchool ID: ").append(school.id);
        }
        if (user != null) {
            summary.append("\nUser ID: ").append(user.id);
            summary.append("\nUser Persona ID: ").append(user.school_persona_id);
        }
        if (persona != null) {
            summary.append("\nCurrent persona: ").append(persona.name).append(" (").append(persona.id).append(")");
        }

        return summary.toString();
    }

    /**
     * Resources become indented JSON through toJSONString(1), pairs become their second value's
     * string and anything else becomes "???". Only the resource branch catches its own errors;
     * both callers catch the rest.
     */
    private static String toDisplayString(Object item) {
        if (item instanceof AbstractResource) {
            try {
                return ((AbstractResource) item).toJSONString(1);
            } catch (Throwable t) {
                t.printStackTrace();
                return "???";
            }
        } else if (item instanceof Pair) {
            return ((Pair<?, ?>) item).getSecond().toString();
        } else {
            return "???";
        }
    }

    /**
     * Opens a multi-line text prompt filled with the current mutator's string form, or left empty.
     * A null result returns with no change, and an empty string clears the mutator. Other text is
     * parsed by DataMutator.fromString into the static ResourceFactory.DATA_MUTATOR. A parse
     * failure shows the exception message, and the earlier mutator stays in place because the
     * assignment never happens.
     */
    private void showDataMutatorDialog() {
        final DataMutator current = ResourceFactory.DATA_MUTATOR;

        AlertDialogBuilder b = new AlertDialogBuilder(appController.getActivity());
        b.setTitle("Data mutator");
        b.setNegativeButtonText("Cancel");
        b.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        b.setInputText(current == null ? "" : current.toString());
        b.setInputCallback(new ResultCallback<String>() {

            @Override
            public void result(@Nullable String result) {
                if (result == null) {
                    return;
                }

                if ("".equals(result)) {
                    ResourceFactory.DATA_MUTATOR = null;
                } else {
                    try {
                        ResourceFactory.DATA_MUTATOR = DataMutator.fromString(result);
                    } catch (Throwable t) {
                        AlertDialogBuilder b2 = new DialogUtils.AlertDialogBuilder(appController.getActivity());
                        // Concatenating with "" turns a null exception message into the text
                        // "null" instead of passing null.
                        b2.setMessage("" + t.getMessage());
                        DialogUtils.showAlert(b2);
                    }
                }

            }

        });

        DialogUtils.showAlert(b);
    }

    /**
     * Hides the soft keyboard, then swaps states. If the header is visible, only the button
     * cluster is shown; otherwise the cluster is hidden and the header and pager are shown. Only
     * the header's visibility decides, so after closeConsole, when all three are gone, a toggle
     * expands the console.
     */
    public void toggleButtons() {
        DialogUtils.hideKeyboard(appController.getActivity(), pager);
        if (headerButtonsContainer.getVisibility() == View.VISIBLE) {
            buttonsContainer.setVisibility(View.VISIBLE);
            headerButtonsContainer.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
        } else {
            buttonsContainer.setVisibility(View.GONE);
            headerButtonsContainer.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
        }
    }

    private void showChangeSchoolById() {
        if (!checkDevUser()) {
            return;
        }

        // Collapses the console before the prompt opens, so the dialog is not covered by the
        // expanded pager.
        toggleButtons();
        DialogUtils.promptInteger(appController.getActivity(), "School ID?", new ResultCallback2<Integer>() {

            @Override
            public void result(@NonNull Integer schoolId) {
                openSchoolPersonas(schoolId);
            }

        });
    }

    /**
     * Uses the same dev-user gate as showChangeSchoolById, but the school is picked from a
     * SchoolPickerPage instead of typed as an ID.
     */
    private void showChangeSchoolByName() {
        if (!checkDevUser()) {
            return;
        }

        toggleButtons();
        MainView mainView = appController.getPageManager();
        mainView.showPage(new SchoolPickerPage(mainView) {

            @Override
            protected void onSchoolSelected(@Nullable Client client, @Nullable School schoolChosen, @NonNull List<IntegrationData> matchingIntegrationData) {
                // closeSubPage runs before the null check, so the picker closes even when no
                // school was chosen.
                closeSubPage();
                if (schoolChosen == null) {
                    return;
                }

                openSchoolPersonas(schoolChosen.id);
            }

        });
    }

    /**
     * Lists a Generic app default item first, which applies defaults at once, then one item per
     * override from WlOverrides.getWlOverrides; each override item leads to the school ID prompt.
     * ensureOverrideDirectory runs before the overrides are read.
     */
    private void showWhiteLabelOverwriteDialog() {
        WlOverrides.ensureOverrideDirectory(appController.getActivity());
        DialogUtils.DialogBuilder b = new DialogUtils.DialogBuilder(appController.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);

        DialogUtils.DialogItem id = b.addItem(AnalyticsAction.UNDEFINED);
        id.setText("Generic app default");
        id.setAction(new Runnable() {

            @Override
            public void run() {
                // No school prompt is shown here: both the override and the client ID are null.
                applyWhiteLabelConfig(null, null);
            }

        });

        List<WlOverride> overrides = WlOverrides.getWlOverrides(appController.getActivity());
        for (final WlOverride wlOverride : overrides) {
            DialogUtils.DialogItem item = b.addItem(AnalyticsAction.UNDEFINED);

            item.setText(wlOverride.name);
            item.setAction(new Runnable() {

                @Override
                public void run() {
                    promptSchoolId(wlOverride);
                }

            });
        }

        DialogUtils.showDialog(b);
    }

    /**
     * Returns true only for a signed-in user whose is_dev flag is set; otherwise shows one alert
     * naming the first check that failed and returns false.
     */
    private boolean checkDevUser() {
        String errorMessage = null;

        User currentUser = appController.getUserSession().getCurrentUser();
        if (currentUser == null) {
            errorMessage = "User is not signed in";
        } else if (!currentUser.is_dev) {
            errorMessage = "User is not dev";
        }

        if (errorMessage != null) {
            AlertDialogBuilder b = new DialogUtils.AlertDialogBuilder(appController.getActivity());
            b.setMessage(errorMessage);
            DialogUtils.showAlert(b);
        }

        return errorMessage == null;
    }

}
