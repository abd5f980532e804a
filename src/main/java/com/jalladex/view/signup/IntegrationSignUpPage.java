/*
 * Drives sign-up through an external integration. loadIntegrationCredentials asks
 * IntegrationAuthHelper for credentials. With a school set it posts an integration sign-up;
 * without one it links an academic account. Sign-up results go through
 * SignUpBase.handleRegistrationResponse. On success, pendingAction hands the used credentials to
 * the integration service. The handleRegistrationError override reroutes a 409 with stored
 * credentials into linkAcademicAccount. The integrationCredentials field carries credentials from
 * the auth step to the later linking step. The host subPage's wait view is shown when
 * authentication starts and is hidden again by the result and error handlers.
 */
package com.jalladex.view.signup;

import app.ui.controller.AppController;

import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import com.jalladex.controller.service.integration.IntegrationService;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.ErrorResult;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.login.integration.IntegrationAuthHelper;
import com.jalladex.view.login.integration.IntegrationAuth;
import com.jalladex.view.welcome.WelcomeHomePage;

/**
 * The shown caller, SignUpPage.openIntegrationSignUpOrDefault, builds one with the current top
 * page as subPage and immediately calls loadIntegrationCredentials.
 */
class IntegrationSignUpPage extends SignUpBase {
    
    /**
     * The integration service that will help us fetch / save credentials
     */
    @NonNull
    private final IntegrationService integrationService;
    
    /**
     * The integration data used for the sign up
     */
    @NonNull
    private final IntegrationData integrationData;
    
    
    /**
     * The credentials fetched through {@link #loadIntegrationCredentials()}
     */
    @Nullable
    private IntegrationCredentials integrationCredentials = null;
    
    /**
     * Instantiates a new IntegrationSignUpPage.
     */
    IntegrationSignUpPage(final AppController controller, final MainView mainView, final BasePage subPage, 
            final int schoolId, @Nullable final School school,
            @NonNull final IntegrationService integrationService, @NonNull final IntegrationData integrationData) 
    {
        super(controller, mainView, subPage, schoolId, school);
        this.integrationService = integrationService;
        this.integrationData = integrationData;
    }
    
    
    // ========================================================================
    // Event handling
    // ========================================================================
    
    /**
     * Saves the integration credentials and reloads the welcome page
     */
    private void onIntegrationCredentialsSaved(@NonNull final IntegrationCredentials integrationCredentials) {
        
        // The top page is checked first so only an IntegrationAuth page is popped; any other top
        // page is left alone.
        if (this.mainView.getPagesContainer().getTopPage() instanceof IntegrationAuth) {
            // close the Integration page
            this.mainView.getPagesContainer().popPage();
        }
        
        WelcomeHomePage welcomeHomePage = this.mainView.getPagesContainer().getPage(WelcomeHomePage.class);
        // Without a WelcomeHomePage in the stack, the method returns before saving, so the
        // credentials are not stored and no reload happens.
        if (welcomeHomePage == null) {
            return;
        }
        
        // saves the credentials
        controller.getAccountManager().getIntegrationSettings().saveCredentials(integrationCredentials);
        
        // The reload comes after the save; in the other order it would run before the credentials
        // are stored.
        welcomeHomePage.loadSchools(null);
    }
    
    /**
     * After the integration credentials were retrieved, this method should be called to submit info details
     */
    private void submitIntegrationSignUp(@NonNull final IntegrationData integrationData, final IntegrationCredentials integrationCredentials) {
        
        // The error paths of handleRegistrationError hide this wait view again; a successful
        // sign-up leaves it as is.
        subPage.setWaitViewVisible(true);
        
        // With no school, a 409 with no user is fed to handleRegistrationResponse. The override
        // below turns it into linkAcademicAccount when credentials are stored; otherwise the base
        // shows its generic failure message, since the error field is empty.
        if (this.school == null) {
            handleRegistrationResponse(null, null, null, "", 409);
            return;
        }
        final int id = this.school.id;
        final int dataId = integrationData.id;
        // integrationCredentials must be non-null here; username may be empty, which the success
        // action below handles.
        final String username = integrationCredentials.username;
        final String password = integrationCredentials.password;
        
        final PostRequestCallBack<User> callback = new PostRequestCallBack<User>() {
            @Override
            public void requestResult(final User user, final int errorCode, final String errorField) {
                // The action is stored before handleRegistrationResponse so
                // onRegistrationSucceeded can run it after starting sign-in. On failure it stays
                // stored until the next loadIntegrationCredentials resets it, and it would return
                // at once because user is null.
                IntegrationSignUpPage.this.pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        if (user == null) {
                            return;
                        }
                        
                        IntegrationCredentials usedIntegrationCredentials;
                        // With a null or empty username, the created user's email is paired with
                        // the submitted password; e.g. username "" and password "p" give
                        // (user.email, "p").
                        if (StringUtils.isNullOrEmpty(username)) {
                            usedIntegrationCredentials = new IntegrationCredentials(user.email, password);
                        }
                        else {
                            usedIntegrationCredentials = integrationCredentials;
                        }
                        
                        // Credentials are set on the service before its observers are notified of
                        // them.
                        IntegrationSignUpPage.this.integrationService.setCredentials(usedIntegrationCredentials, null);
                        
                        IntegrationSignUpPage.this.integrationService.notifyCredentials(usedIntegrationCredentials);
                    }
                };
                handleRegistrationResponse(null, null, user, errorField, errorCode);
            }
        };
        
        
        // The request runs as the action of a progress task showing the connecting message. After
        // issuing the request, the action waits on the same callback, so it does not return before
        // the result is handled.
        AppController.ProgressTaskOptions signUpWithIntegrationTaskOptions = new AppController.ProgressTaskOptions();
        signUpWithIntegrationTaskOptions.setMessageRes(R.string.connecting);
        signUpWithIntegrationTaskOptions.setAction(new Runnable() {
            @Override
            public void run() {
                controller.getRequestController().signUpWithIntegration(id, dataId, username, password, callback);
                
                callback.waitForRequestCompletion();
            }
        });
        this.controller.showProgressDialogOnUi(signUpWithIntegrationTaskOptions);
    }
    
    /**
     * @param integrationCredentials the integration credentials that were used to fetch the academic account
     */
    private void linkAcademicAccount(@NonNull final IntegrationCredentials integrationCredentials) {
        // Without a password nothing is fetched and the method returns, leaving the wait view as
        // it was.
        if (StringUtils.isNullOrEmpty(integrationCredentials.password)) {
            return;
        }
        
        // auth_method decides two things here. With 1, the username is sent along with the
        // password; otherwise null is sent. With 2, a 403 result also clears the saved
        // credentials.
        final boolean usernameRequired = this.integrationData.auth_method == 1;
        final boolean deleteOnAuthenticationFailure = this.integrationData.auth_method == 2;
        final String username = (usernameRequired ? integrationCredentials.username : null);
        
        this.controller.getRequestController().fetchAcademicAccount(this.schoolId,
                username,
                integrationCredentials.password,
                new ResultCallback2<ErrorResult<AcademicAccount, Integer>>() {
            @Override
            public void result(@NonNull final ErrorResult<AcademicAccount, Integer> fetchAccountResult) {
                
                // A 404 while no school is set records that no academic account was found and goes
                // to onIntegrationCredentialsSaved. It then returns, skipping the service reset,
                // notification and wait-view hiding below.
                if (IntegrationSignUpPage.this.school == null && fetchAccountResult.getErrorCode() != null
                        && fetchAccountResult.getErrorCode() == 404) {
                    IntegrationSignUpPage.this.controller.getAccountManager().getIntegrationSettings().setAcademicAccountNotFound(true);
                    IntegrationSignUpPage.this.onIntegrationCredentialsSaved(integrationCredentials);
                    return;
                }
                else if (fetchAccountResult.getFirst() != null || (fetchAccountResult.getErrorCode() != null && fetchAccountResult.getErrorCode() == -1)) {
                    // no error dialog in this case
                }
                else {
                    // Any other failure shows a dialog with the server message by default. When
                    // auth_method is 2 and the code is 403, it shows the credentials message
                    // instead and saved credentials are cleared.
                    int errorMessage = R.string.integration_error_message_server;
                    if (deleteOnAuthenticationFailure
                            && StringUtils.areEqual(fetchAccountResult.getErrorCode(), 403)) {
                        IntegrationSignUpPage.this.controller.getAccountManager().getIntegrationSettings().saveCredentials(null);
                        errorMessage = R.string.integration_error_message_credentials;
                    }
                    AlertDialogBuilder errorLoginDialog = new AlertDialogBuilder(IntegrationSignUpPage.this.controller.getActivity());
                    errorLoginDialog.setMessageRes(errorMessage);
                    DialogUtils.show(errorLoginDialog);
                }
                
                // Reads the field rather than the parameter; both the auth callback and the 409
                // path pass the field's value in, so they normally match. Service credentials are
                // cleared before the notification.
                IntegrationCredentials currentCredentials = IntegrationSignUpPage.this.integrationCredentials;
                IntegrationSignUpPage.this.integrationService.setCredentials(null, null);
                
                if (currentCredentials != null) {
                    // With no username, the signed-in user's username is paired with the password
                    // for the notification only, and nothing is saved. With a username, the
                    // credentials are saved before notifying.
                    if (StringUtils.isNullOrEmpty(currentCredentials.username)) {
                        // no username: take it from the current user
                        User user = IntegrationSignUpPage.this.controller.getUserSession().getUser();
                        if (user != null) {
                            currentCredentials = new IntegrationCredentials(user.username, currentCredentials.password);
                        }
                    }
                    else {
                        IntegrationSignUpPage.this.controller.getAccountManager().getIntegrationSettings().saveCredentials(currentCredentials);
                    }
                }
                
                // Notifies even when currentCredentials is null, for example when the field was
                // never set.
                IntegrationSignUpPage.this.integrationService.notifyCredentials(currentCredentials);
                IntegrationSignUpPage.this.subPage.setWaitViewVisible(false);
            }
        });
    }
    
    
    // ========================================================================
    // Other overridden methods
    // ========================================================================
    
    @Override
    void handleRegistrationError(@Nullable final String submittedEmail, @Nullable final String errorField, final int statusCode) {
        // Copied to a local so the null check and the call see the same value.
        final IntegrationCredentials credentials = this.integrationCredentials;
        // A 409 with credentials from the auth step switches to linking an academic account
        // instead of showing an error; linkAcademicAccount hides the wait view at its end.
        if (statusCode == 409 && credentials != null) {
            linkAcademicAccount(credentials);
        }
        else if (statusCode == 403
                && "account_data".equals(errorField)) {
            // A 403 tied to account_data shows the credentials message here; every other case
            // falls through to the base handler.
            final AlertDialogBuilder errorLoginDialog = new AlertDialogBuilder(this.controller.getActivity());
            errorLoginDialog.setMessageRes(R.string.integration_error_message_credentials);
            DialogUtils.show(errorLoginDialog);
            subPage.setWaitViewVisible(false);
        }
        else {
            super.handleRegistrationError(submittedEmail, errorField, statusCode);
        }
    }
    
    
    
    // ========================================================================
    // Auth logic
    // ========================================================================
    
    /**
     * Opens the authentication to retrieve integration credentials.
     * If a school is set we will submit the integration sign up,
     * otherwise the academic account is linked
     */
    public void loadIntegrationCredentials() {
        // Both are reset so a credential or success action from an earlier run cannot carry into
        // this one.
        this.integrationCredentials = null;
        this.pendingAction = null;
        
        subPage.setWaitViewVisible(true);
        
        // The callback receives null when authentication yields no credentials; then only the wait
        // view is hidden.
        IntegrationAuthHelper.authenticate(this.controller, this.integrationService, this.integrationData, new ResultCallback<IntegrationCredentials>() {
            @Override
            public void result(@Nullable final IntegrationCredentials integrationCredentials) {
                IntegrationSignUpPage.this.integrationCredentials = integrationCredentials;
                if (integrationCredentials == null) {
                    IntegrationSignUpPage.this.subPage.setWaitViewVisible(false);
                }
                else {
                    // No school routes straight to linking; with a school, the sign-up request is
                    // posted first.
                    if (IntegrationSignUpPage.this.school == null) {
                        linkAcademicAccount(integrationCredentials);
                    }
                    else {
                        submitIntegrationSignUp(IntegrationSignUpPage.this.integrationData, integrationCredentials);
                    }
                }
            }
        });
    }
    
    
}
