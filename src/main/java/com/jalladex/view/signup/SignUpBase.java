package com.jalladex.view.signup;

import app.ui.controller.AppController;
import app.ui.controller.RequestController;

import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

/**
 * Shared sign-up flow: reports a registration result as a dialog and, on success, signs the user
 * in and runs pendingAction.
 */
abstract class SignUpBase {
    
    @NonNull
    final AppController controller;
    
    @NonNull
    final MainView mainView;
    
    @NonNull
    final BasePage subPage;
    
    final int schoolId;
    
    @Nullable
    final School school;
    
    
    /**
     * Set by subclasses; runs at most once, only after a successful registration. A failed one
     * leaves it in place.
     */
    Runnable pendingAction = null;
    
    /**
     * Instantiates a new SignUpBase.
     */
    SignUpBase(@NonNull final AppController controller, @NonNull final MainView mainView, @NonNull final BasePage subPage,
            final int schoolId, @Nullable final School school) {
        this.controller = controller;
        this.mainView = mainView;
        this.subPage = subPage;
        this.schoolId = schoolId;
        this.school = school;
    }
    
    
    
    
    /**
     * Called when the sign up request succeeded. Shows a confirmation message and signs the user in.
     *
     * @param user the user we've created
     * @param submittedEmail the email address that was submitted. Used unless the account has a temporary password
     * @param password the password we're using for the sign in
     */
    private void onRegistrationSucceeded(@NonNull final User user, @Nullable String submittedEmail, @Nullable final String password) {
        // an account with a temporary password signs in with the email and password from the user's profile
        final String loginEmail;
        final String loginPassword;
        final boolean isUsingTempPassword; 
        
        // With a temporary password, the submitted email is ignored and user.email is used for
        // both the message and the sign-in.
        if (StringUtils.isNullOrEmpty(user.temp_password)) {
            // no temporary password:
            // so lets take the email and password the user submitted 
            loginEmail = submittedEmail;
            loginPassword = password;
            isUsingTempPassword = false;
        }
        else {
            // temporary password:
            // so lets take the email and password from the user's profile
            loginEmail = user.email;
            loginPassword = user.temp_password;
            isUsingTempPassword = true;
        }
        
        final AlertDialogBuilder builder;
        // Status 1 gets a message without an email; any other status shows loginEmail, which may
        // be null when nothing was submitted.
        if (user.status == 1) {
            builder = new AlertDialogBuilder(this.controller.getActivity());
            builder.setMessage(this.controller.getActivity().getString(R.string.registration_successful));
        }
        else {
            // the message mentions the email address
            builder = new AlertDialogBuilder(this.controller.getActivity());
            builder.setMessage(this.controller.getActivity().getString(R.string.registration_successful_with_email, loginEmail));
        }
        // The dialog is shown before the sign-in request is made.
        DialogUtils.show(builder);
        
        final RequestController requestController = this.controller.getRequestController();
        if (isUsingTempPassword) {
            // sign in with the temp password
            requestController.signInWithTempPassword(loginEmail, loginPassword);
        }
        else {
            // sign in with normal password
            requestController.signIn(loginEmail, loginPassword);
        }
        
        // run the action that waits for the account to be created
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared so a later success does not run the same action again.
            pendingAction = null;
        }
    }
    
    
    
    
    /**
     * Builds and returns a text that describes the allowed email suffixes. Takes data from {@link #school}
     * 
     * @return string in the form {@code "suffix1, suffix2, ..."}
     *      or an empty string <i>(never {@code null})</i>
     */
    String getAllowedEmailSuffixesText() {
        StringBuilder sb = new StringBuilder();
        if (this.school != null && this.school.allowed_email_suffixes != null && !this.school.allowed_email_suffixes.isEmpty()) {
            sb.append(this.school.allowed_email_suffixes.get(0)); 
            for (int i = 1; i < this.school.allowed_email_suffixes.size(); ++i) {
                String emailSuffix = this.school.allowed_email_suffixes.get(i);
                sb.append(", ");
                sb.append(emailSuffix);
            }
        }
        return sb.toString();
    }
    
    /**
     * Handles the case where the user could not be created
     * @param submittedEmail - the Email address that was submitted
     * @param errorField - the specific field that caused the error
     * @param statusCode - the error code of the request
     */
    void handleRegistrationError(@Nullable final String submittedEmail, @Nullable final String errorField, final int statusCode) {
        AlertDialogBuilder builder;
        if ("age".equals(errorField)) {
            builder = new AlertDialogBuilder(this.controller.getActivity());
            builder.setMessageRes(R.string.registration_failed_age);
            DialogUtils.show(builder);
        }
        else if ("email".equals(errorField)) {
            // Status 403 with field "email" lists the allowed suffixes. The list text may be ""
            // when the school has none.
            if (statusCode == 403) {
                // extract the email_suffixes the user can register with 
                String emailSuffixes = getAllowedEmailSuffixesText();
                builder = new AlertDialogBuilder(this.controller.getActivity());
                builder.setMessage(this.controller.getActivity().getString(R.string.invalid_email_domain, emailSuffixes));
                DialogUtils.show(builder);
            } else if (statusCode == 409) {
                if (StringUtils.isNullOrEmpty(submittedEmail)) {
                    builder = new AlertDialogBuilder(this.controller.getActivity());
                    builder.setMessage(this.controller.getActivity().getString(R.string.registration_failed_with_no_email));
                    DialogUtils.show(builder);
                }
                else {
                    builder = new AlertDialogBuilder(this.controller.getActivity());
                    builder.setMessage(this.controller.getActivity().getString(R.string.registration_failed_with_email, submittedEmail));
                    DialogUtils.show(builder);
                }
            }
            else {
                builder = new AlertDialogBuilder(this.controller.getActivity());
                builder.setMessageRes(R.string.registration_failed_generic_message);
                DialogUtils.show(builder);
            }
        } 
        else {
            // "sandbox_permission" gets its own message only together with status 403. Any other
            // status falls through to the generic message.
            if (statusCode == 403 && "sandbox_permission".equals(errorField)) {
                builder = new AlertDialogBuilder(this.controller.getActivity());
                builder.setMessage(this.controller.getActivity().getString(R.string.invalid_email_sandbox));
            }
            else {
                builder = new AlertDialogBuilder(this.controller.getActivity());
                builder.setMessageRes(R.string.registration_failed_generic_message);
            }
            DialogUtils.show(builder);
        }
        subPage.setWaitViewVisible(false);
    }
    
    /**
     * Handles the response of a sign up request and forwards it to
     * {@link #handleRegistrationError(String, String, int)} or
     * {@link #onRegistrationSucceeded(User, String, String)} accordingly
     * @param submittedEmail - the email address that was submitted
     * @param submittedPassword - the password that was submitted
     * @param user - the created {@link User}, or {@code null} if none was created
     * @param errorField - the specific field that caused the error, if available
     * @param statusCode - the error code of the request
     */
    void handleRegistrationResponse(@Nullable final String submittedEmail, @Nullable final String submittedPassword,
            final User user, final String errorField, final int statusCode) {
        if (user == null) {
            handleRegistrationError(submittedEmail, errorField, statusCode);
        }
        else {
            onRegistrationSucceeded(user, submittedEmail, submittedPassword);
            
        }
    }
}
