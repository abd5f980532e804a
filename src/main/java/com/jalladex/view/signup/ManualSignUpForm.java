/*
 * Implements the email-and-password sign-up form on top of SignUpBase. initViews binds four text
 * fields and the done button. A shared text watcher keeps the button enabled only while all four
 * fields have text. A done click validates the inputs before posting a sign-up request. The
 * request callback passes the submitted email and password to handleRegistrationResponse, so a
 * success can sign in with them and a failure is reported by the base class. initViews must run
 * before any other method, since the view fields stay null until then.
 */
package com.jalladex.view.signup;

import app.ui.controller.AppController;

import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

class ManualSignUpForm extends SignUpBase {
    
    /**
     * Set in initViews; null before it runs.
     */
    private TextView emailField;
    private TextView passwordField;
    private TextView firstNameField;
    private TextView lastNameField;
    private View doneButton;
    
    /**
     * Instantiates a new ManualSignUpForm.
     */
    ManualSignUpForm(final AppController controller, final MainView mainView, final BasePage subPage,
            final int schoolId, @Nullable final School school)
    {
        super(controller, mainView, subPage, schoolId, school);
    }
    
    /**
     * Shows the wait view, which SignUpBase hides again on error. The email and password are
     * captured by the callback so onRegistrationSucceeded can sign in with what the user typed.
     */
    private void submitSignUp(final int schoolId, final String email, final String password, final String firstName, final String lastName) {
        subPage.setWaitViewVisible(true);
        
        PostRequestCallBack<User> callback = new PostRequestCallBack<User>() {
            @Override
            public void requestResult(final User user, final int errorCode, final String errorField) {
                handleRegistrationResponse(email, password, user, errorField, errorCode);
            }
        };
        this.controller.getRequestController().signUp(schoolId, email, password, firstName, lastName, callback);
    }
    
    private void onDoneClicked(@NonNull final ClickCallback clickCallback) {
        // Without a school there is no id to sign up with, so the click does nothing further.
        if (this.school == null) {
            return;
        }
        if (validateInputs()) {
            final String email = this.emailField.getText().toString();
            submitSignUp(this.school.id, email, this.passwordField.getText().toString(),
                    this.firstNameField.getText().toString(), this.lastNameField.getText().toString());
        }
        // The click completes whether or not validation passed; a failed check has already shown
        // its dialog.
        clickCallback.complete();
    }
    
    private boolean validateInputs() {
        final AlertDialogBuilder builder;
        // Checks run in order and only the first failure is reported. For example, a valid email
        // with the five-character password "abc12" yields the too-short dialog and false, and the
        // names are never checked.
        if (!StringUtils.isValidEmail(this.emailField.getText().toString())) {
            builder = new AlertDialogBuilder(this.controller.getActivity());
            builder.setTitleRes(R.string.invalid_email_address);
            builder.setMessageRes(R.string.please_enter_valid_email);
        }
        else if (this.passwordField.getText().length() < 6) {
            builder = new AlertDialogBuilder(this.controller.getActivity());
            builder.setMessageRes(R.string.password_too_short);
        }
        else if ("".equals(this.firstNameField.getText().toString()) || "".equals(this.lastNameField.getText().toString())) {
            builder = new AlertDialogBuilder(this.controller.getActivity());
            builder.setMessageRes(R.string.please_complete_all_fields);
        }
        else {
            return true;
        }
        DialogUtils.show(builder);
        return false;
    }
    
    
    
    
    
    /**
     * Checks that there is text in all the edit texts and if so, enables the valid button
     */
    private void updateDoneButtonState() {
        // validable becomes true as soon as one field is empty, and the later checks are then
        // skipped. The button is enabled only when it stays false, that is, when all four fields
        // have text.
        boolean validable;
        validable = StringUtils.isNullOrEmpty(this.emailField.getText().toString());
        if (!validable) {
            validable = StringUtils.isNullOrEmpty(this.passwordField.getText().toString());
        }
        if (!validable) {
            validable = StringUtils.isNullOrEmpty(this.firstNameField.getText().toString());
        }
        if (!validable) {
            validable = StringUtils.isNullOrEmpty(this.lastNameField.getText().toString());
        }
        this.doneButton.setEnabled(!validable);
    }
    
    
    
    
    /**
     * Must be called with the inflated layout before the form is used; it also hides any wait view
     * left over from before.
     */
    public final void initViews(View view) {
        this.subPage.setWaitViewVisible(false);
        
        this.emailField = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_email_input_edittext);
        
        TextView allowedEmailDomainsTextView = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_email_allowed_textview);
        String emailSuffixes = getAllowedEmailSuffixesText();
        // getAllowedEmailSuffixesText returns "" when the school or its suffix list is missing or
        // empty, and then the hint is hidden. Otherwise, suffixes a.edu and b.edu give "a.edu,
        // b.edu" inside the message.
        if ("".equals(emailSuffixes)) {
            allowedEmailDomainsTextView.setVisibility(View.GONE);
        }
        else {
            allowedEmailDomainsTextView.setText(this.controller.getActivity().getString(R.string.only_email_domain_allowed, emailSuffixes));
        }
        
        this.passwordField = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_password_input_edittext);
        this.firstNameField = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext);
        this.lastNameField = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext);
        this.doneButton = view.findViewById(R.id.subpage_create_new_profile_done_button);
        
        
        // Listen for the input in the field to validate and enable the done button 
        SimpleTextWatcher textwatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateDoneButtonState();
            }
        };
        // One watcher serves all four fields and re-evaluates the button after each edit.
        this.emailField.addTextChangedListener(textwatcher);
        this.passwordField.addTextChangedListener(textwatcher);
        this.firstNameField.addTextChangedListener(textwatcher);
        this.lastNameField.addTextChangedListener(textwatcher);
        // Called once directly so the button matches any prefilled text before the first edit.
        updateDoneButtonState();
        
        
        this.doneButton.setOnClickListener(new ClickAction(AnalyticsAction.SAVE_BUTTON) {
            @Override
            public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
                onDoneClicked(clickCallback);
            }
        });
        
        // link to sign in
        view.findViewById(R.id.subpage_create_new_profile_login_footer).setOnClickListener(
                new ClickAction(AnalyticsAction.SIGN_IN_BUTTON) {
                    @Override
                    public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
                        // The footer leaves this form through openIntegrationSignUpOrDefault,
                        // which shows the login page or starts the integration flow.
                        SignUpPage.openIntegrationSignUpOrDefault(ManualSignUpForm.this.mainView);
                        clickCallback.complete();
                    }
                });
    }
}
