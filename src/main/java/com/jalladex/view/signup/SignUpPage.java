/*
 * Hosts the manual sign-up form as a full-screen subpage. Static entry points decide whether
 * sign-up goes through this page or through the integration flow. openSignUp reads the selected id
 * and school. openSignUpPage clears any school persona and picks this page when the session has no
 * integration service. openIntegrationSignUpOrDefault starts IntegrationSignUpPage on the top page
 * or falls back to the login page. Once shown, the page passes itself to ManualSignUpForm as
 * subPage, so the form's wait-view calls reach the override here. Model or session changes move
 * the user on through returnToHomeTab.
 */
package com.jalladex.view.signup;

import app.ui.controller.AppController;

import app.ui.utils.DialogUtils;
import app.ui.model.listener.CampusListener;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.IntegrationService;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.profile.edit.UserProfileEditPage;
import com.jalladex.view.page.profile.edit.support.SupportPage;

/**
 * This page is the entry point when the user registers a new account
 */
public class SignUpPage extends SubPage {
    
    /**
     * Created with this page as its subPage; its views are bound in initComponents.
     */
    private final ManualSignUpForm manualSignUpForm;
    
    /**
     * Instantiates a new SignUpPage.
     */
    private SignUpPage(final MainView mainView, final int schoolId, final School school) {
        super(mainView);
        
        this.manualSignUpForm = new ManualSignUpForm(this.controller, mainView, this, schoolId, school);
    }
    
    // ========================================================================
    // Opening the page
    // ========================================================================
    
    /**
     * See {@link #openSignUpPage(MainView, int, School)}
     */
    public static void openSignUp(@NonNull final MainView mainView) {
        // Nothing opens unless both the selected id and the stored school exist, and the page
        // manager, not the given view, becomes the target.
        final AppController controller = mainView.getAppController();
        final Integer schoolId = controller.getSelectedId();
        final School school = controller.getAccountManager().getSchoolSettings().getSchool();
        final MainView targetView = controller.getPageManager();
        if (schoolId != null && school != null) {
            openSignUpPage(targetView, schoolId.intValue(), school);
        }
    }
    
    /**
     * Opens the {@link SignUpPage}
     */
    public static void openSignUpPage(final MainView mainView, final int schoolId, final School school) {
        AppController controller = mainView.getAppController();
        
        // Any school persona is cleared before sign-up starts, on both branches below.
        if (controller.getAppSettings().hasSchoolPersona()) {
            controller.getAppSettings().setSchoolPersona((SchoolPersona)null);
        }
        
        // Only the presence of an integration service picks the branch here; whether it carries
        // data is checked in openIntegrationSignUpOrDefault.
        if (controller.getSessionService().getIntegrationService() == null) {
            // regular sign up
            mainView.showPage(new SignUpPage(mainView, schoolId, school));
        } else {
            // integration sign up
            openIntegrationSignUpOrDefault(mainView);
        }
    }
    
    
    // ========================================================================
    // Refresh
    // ========================================================================
    
    /**
     * Called when the model or the session changes
     */
    private void refreshAfterModelChange() {
        // Posted to the UI thread because returnToHomeTab shows and closes pages.
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                returnToHomeTab();
            }
        });
    }
    
    // ========================================================================
    // Opening the IntegrationSignUp page
    // ========================================================================
    
    /**
     * Starts the integration sign up when integration data is available,
     * otherwise shows the login page
     */
    public static void openIntegrationSignUpOrDefault(MainView mainView) {
        final BasePage page = mainView.getPagesContainer().getTopPage();
        // The top page becomes the host page of the integration flow, so without one nothing
        // happens.
        if (page == null) {
            return;
        }
        final AppController controller = mainView.getAppController();
        
        if (controller.getAppSettings().hasSchoolPersona()) {
            controller.getAppSettings().setSchoolPersona((SchoolPersona)null);
        }
        
        final BasePage pageToShow;
        final IntegrationService integrationService = controller.getSessionService().getIntegrationService();
        // Without an integration service, or later without its data, the login page is shown
        // instead.
        if (integrationService == null) {
            pageToShow = new LoginPage(mainView);
        }
        else {
            IntegrationData data = integrationService.getIntegrationData();
            // integration data is available: handle it in the IntegrationSignUpPage
            if (data != null) {
                Integer schoolId = controller.getSelectedId();
                // With data but no selected id, the method still returns below without showing any
                // page.
                if (schoolId != null) {
                    // The school may be null here; IntegrationSignUpPage then links an academic
                    // account instead of posting a sign-up.
                    new IntegrationSignUpPage(controller, mainView, page, schoolId.intValue(),
                            mainView.getAppController().getAccountManager().getSchoolSettings().getSchool(),
                            integrationService, data).loadIntegrationCredentials();
                }
                // Returning here keeps the fallback page from being shown once the integration
                // path was taken.
                return;
            }
            else {
                pageToShow = new LoginPage(mainView);
            }
        }
        mainView.showPage(pageToShow);
    }
    
    
    /**
     * In login state 2, closes this page and opens the profile edit page,
     * showing the home page first when it is the default tab.
     */
    private void returnToHomeTab() {
        // Acts only in session state 2 and with a loaded app configuration; otherwise the page
        // stays open.
        if (controller.getUserSession().getSessionState() != 2) {
            return;
        }
        
        final AppConfiguration config = controller.getAccountManager().getSchoolSettings().getAppConfiguration();
        if (config == null) {
            return;
        }
        
        // When home is the default tab, HomePage is shown before this page closes and the profile
        // edit page opens.
        if (config.is_home_default_tab) {
            mainView.showPage(new HomePage(mainView));
        }
        
        closeSubPage();
        mainView.showPage(new UserProfileEditPage(mainView));
    }
    
    
    
    
    // ========================================================================
    // Other overridden methods
    // ========================================================================
    
    @Override
    public boolean isFullScreen() {
        return true;
    }
    
    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
    
    @Override
    public int getInAnimation() {
        return 0;
    }
    
    @Override
    public int getOutAnimation() {
        // The out animation is chosen from the session state at the time the page leaves.
        if (controller.getUserSession().getSessionState() == 2) {
            return 4;
        }
        else {
            return 1;
        }
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.sign_up;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_create_new_profile_generic;
    }
    
    @Override
    protected void actionHelpButton(@NonNull ClickCallback clickCallback) {
        // The keyboard is hidden before the support page opens over this one.
        DialogUtils.hideKeyboard(this.controller.getActivity(), view);
        openPage(new SupportPage(this.mainView));
        
        clickCallback.complete();
    }
    
    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.REGISTRATION_PAGE;
    }
    
    @Override
    public void initComponents(View v) {
        // Form views are bound first; both listeners below funnel into refreshAfterModelChange.
        this.manualSignUpForm.initViews(v);
        
        // Listen for a model change to reset the page state
        addModelListener(new CampusListener() {
            @Override
            public void onModelChanged() {
                refreshAfterModelChange();
            }
        });
        
        // Listen for a session change to reset the page state
        addSessionManagerListener(new SessionListener() {
            @Override
            public void onSessionChanged() {
                refreshAfterModelChange();
            }
        });
    }
    
    @Override
    public void setWaitViewVisible(final boolean visible) {
        // The validate button is toggled opposite to the wait view, and the keyboard is hidden
        // only when waiting starts; both steps run on the UI thread.
        super.setWaitViewVisible(visible);
        
        // hide the validate button and the keyboard while waiting
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setValidateButtonVisible(!visible);
                if (visible) {
                    DialogUtils.hideKeyboard(controller.getActivity(), view);
                }
            }
        });
    }
}
