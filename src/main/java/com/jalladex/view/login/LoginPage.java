/*
 * Runs the full-screen email and password sign-in page, and offers a forgot-password dialog that
 * other pages can call with just a controller. Each edit to either field re-evaluates whether the
 * login button is enabled and writes the email into the UI-state preferences under "loginSubpage";
 * initComponents reads it back when the page is built. Sign-in is only started here. Campus-model
 * and session listeners, plus one initial call, all funnel into scheduleRefresh, which reads the
 * session's login state on the UI thread to show the wait view or close the page. The password
 * reset runs as a blocking request inside a progress dialog.
 */
package com.jalladex.view.login;

import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.WlOverrides;
import app.ui.controller.AppController;
import app.ui.model.listener.CampusListener;
import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.page.profile.edit.support.SupportPage;

/**
 * Page to log in the user.
 *
 */
public class LoginPage extends SubPage {
    
    /**
     * Both fields are null until initComponents runs; serializeState and restoreSavedState skip
     * the email field while it is null.
     */
    private EditText emailInput;
    private EditText passwordInput;
    
    
    public LoginPage(MainView mainView) {
        super (mainView);
    }
    
    
    @Override
    public boolean isFullScreen () {
        return true;
    }
    
    @Override
    public boolean isApplyClosingToSubPages () {
        return false;
    }
    
    @Override
    protected int getSoftInputMode() {
        // ADJUST_PAN makes Android pan the window so the focused field stays visible, instead of
        // resizing the full-screen layout.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
    
    @Override
    protected void actionHelpButton (@NonNull ClickCallback callback) {
        // Hides the keyboard first so it does not stay open over the support page.
        DialogUtils.hideKeyboard(controller.getActivity(), view);
        openPage(new SupportPage (mainView));
        
        callback.complete();
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.log_in;
    }
    
    @Override
    public int getLayoutID () {
        return R.layout.subpage_login;
    }
    
    
    
    
    @Override
    public void initComponents (View view) {
        view.findViewById (R.id.subpage_login_forgot_password_button).setOnClickListener(new ClickAction (AnalyticsAction.FORGOT_PASSWORD_BUTTON) {
            @Override
            public void onClickImpl (View view, @NonNull ClickCallback callback) {
                onForgotPasswordClicked();
                callback.complete();
            }
        });
        
        final View loginButton = view.findViewById(R.id.subpage_login_log_in_button);
        // Starts disabled; the text watcher below enables it once both fields have text.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new ClickAction (AnalyticsAction.SIGN_IN_BUTTON) {
            @Override
            public void onClickImpl (View view, @NonNull ClickCallback callback) {
                attemptSignIn(callback);
            }
        });
        
        // Only generic builds get a long press that lists WlOverrides.credentials; returning true
        // consumes the long press so the normal sign-in click does not also fire.
        if (WlOverrides.isGenericApp) {
            loginButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSavedAccountsDialog();
                    return true;
                }
            });
        }
        
        emailInput = (EditText) view.findViewById (R.id.login_email_input);
        passwordInput = (EditText) view.findViewById(R.id.login_passwd_input);
        
        // Restores the email before the watchers are attached, so this setText neither writes
        // preferences nor changes the button state.
        restoreSavedEmail();
        
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(emailInput.getText().length() > 0 && passwordInput.getText().length() > 0);
                // Saves on every change to either field, including password edits, though
                // serializeState stores only the email.
                saveLoginState();
            }
        };
        
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        
        addModelListener(new CampusListener () {
            @Override
            public void onModelUpdated () {
                // Listener callbacks may come from any thread, so they only schedule a refresh
                // rather than touching views directly.
                scheduleRefresh();
            }
        });
        
        addSessionManagerListener(new SessionListener() {
            @Override
            public void onSessionStateChanged() {
                scheduleRefresh();
            }
        });
        
        // Refreshes once at creation so a sign-in already in progress or finished is reflected
        // right away.
        scheduleRefresh();
    }
    
    @Override
    public void viewAdded() {
        super.viewAdded();
        // Runs after the view is attached, so the keyboard opens focused on the email field.
        DialogUtils.showKeyboard(controller.getActivity(), emailInput);
    }
    
    /**
     * Only the email format is checked; the password is sent as typed. The outcome is not handled
     * here but arrives through the session listener and refreshLoginState. The callback completes
     * on both the valid and invalid paths.
     */
    private void attemptSignIn(ClickCallback callback) {
        final String email = emailInput.getText().toString();
        
        if (StringUtils.isValidEmail(email)) {
            controller.getRequestController().signIn(email, passwordInput.getText().toString());
        }
        else {
            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
            
            builder.setTitle(R.string.invalid_email_address);
            builder.setMessage(R.string.please_enter_valid_email);
            
            DialogUtils.showDialog(builder);
        }
        callback.complete();
    }
    
    /**
     * A null preference leaves the field with its layout text. A saved email that is null or empty
     * falls back to the controller's cached email; for example, after viewAnimationRemovalOver
     * saves "", the next page opens with getCachedEmail().
     */
    private void restoreSavedState(String savedState) {
        if (savedState == null) {
            return;
        }
        
        SerializedBundle serializedData = new SerializedBundle(savedState);
        
        if (emailInput != null) {
            String savedEmail = serializedData.getString("emailText");
            if (savedEmail == null || "".equals(savedEmail)) {
                emailInput.setText(controller.getCachedEmail());
            }
            else {
                emailInput.setText(savedEmail);
            }
        }
    }
    
    private void onForgotPasswordClicked() {
        // Passes the email field so an address confirmed in the dialog is copied back into the
        // login form.
        showForgotPasswordDialog(controller, emailInput, emailInput.getText().toString());
    }
    
    private static void onResetPasswordFailed (AppController controller) {
        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
        builder.setTitle(R.string.reset_password_failed);
        builder.setMessage(R.string.make_sure_email_address);
        DialogUtils.showDialog(builder);
    }
    
    /**
     * @param controller
     * @param emailAddressTextView - [optional] If not null, when the user picks a valid email address, it will be set to this text view
     * @param initialEmailAdress
     */
    public static void showForgotPasswordDialog (@NonNull final AppController controller, @Nullable final TextView emailAddressTextView, @Nullable String initialEmailAdress) {
        // The dialog's input is pre-filled with initialEmailAdress, and its result callback drives
        // the reset; cancelling shows no further UI from this method.
        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
        builder.setTitle(R.string.forgot_password);
        builder.setPositiveButtonText(R.string.send_instructions);
        builder.setCancelButtonText(R.string.cancel);
        builder.setInputText(initialEmailAdress);
        builder.setInputHint(R.string.enter_your_email_address);
        builder.setInputResultCallback(new ResultCallback<String>() {
            @Override
            public void result (@Nullable String email) {
                // A null or empty input does nothing, and unlike attemptSignIn the address format
                // is not checked before the reset is sent.
                if (StringUtils.isEmpty(email) == true) {
                    return;
                }
                if (emailAddressTextView != null) {
                    emailAddressTextView.setText(email);
                }
                resetPassword(controller, email);
            }
        });
        
        DialogUtils.showDialog(builder);
    }
    
    /**
     * Wraps the reset request in a progress dialog whose action runs sendPasswordReset; the dialog
     * shows "please wait / processing" for the length of the action.
     */
    public static void resetPassword(final AppController controller, final String email) {
        //Passing a runnable which sends the forgotten password request
        AppController.ProgressTaskOptions progressTaskOptions = new AppController.ProgressTaskOptions();
        progressTaskOptions.setTitleRes (R.string.please_wait);
        progressTaskOptions.setMessageRes (R.string.processing);
        progressTaskOptions.setAction (new Runnable() {
            @Override
            public void run () {
                sendPasswordReset(controller, email);
            }
        });
        
        controller.showProgressDialogOnUi(progressTaskOptions);
    }
    
    private static void sendPasswordReset(final AppController controller, String email) {
        
        PutRequestCallBack<PlainTextResource> callBack = new PutRequestCallBack<PlainTextResource>() {
            
            @Override
            public void requestResult (PlainTextResource requestResult, int errorHttpStatusCode, String errorMessage) {
                // A null result with status -1 shows nothing; any other status shows the failure
                // dialog, and a non-null result shows the "email sent" message.
                if (requestResult == null) {
                    if (errorHttpStatusCode != -1) {
                        onResetPasswordFailed(controller);
                    }
                }
                else {
                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
                    
                    builder.setMessage (R.string.an_email_has_been_sent_reset);
                    DialogUtils.showDialog(builder);
                }
            }
            
        };
        controller.getRequestController().requestPasswordReset (email, callBack);
        
        //This task is being performed in a progress dialog, we can wait for the request to finish
        callBack.waitForRequestCompletion();
    }
    
    
    /**
     * Only the email is serialized under "emailText", so no password is written to preferences.
     */
    private String serializeState() {
        final SerializedBundle bundle = new SerializedBundle();
        if (emailInput != null) {
            bundle.putString("emailText", emailInput.getText().toString());
        }
        
        return bundle.toString();
    }
    
    private void restoreSavedEmail() {
        // The default of null makes restoreSavedState a no-op when nothing was saved yet.
        restoreSavedState(controller.getUiStatePreferences().getString("loginSubpage", null));
    }
    
    private void saveLoginState() {
        SharedPreferences.Editor e = controller.getUiStatePreferences().edit();
        e.putString("loginSubpage", serializeState());
        // commit() writes synchronously, and this runs on each keystroke as well as on page
        // removal.
        e.commit();
    }
    
    @Override
    public void viewAnimationRemovalOver() {
        // Clearing the fields fires the text watcher, which saves as well; the explicit save below
        // records the empty email either way.
        emailInput.setText("");
        passwordInput.setText("");
        saveLoginState();
    }
    
    @Override
    public void viewRemoved () {
        DialogUtils.hideKeyboard(controller.getActivity(), view);
    }
    
    
    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext () {
        return AnalyticsContext.LOGIN_PAGE;
    }

    /**
     * Each entry's first value is both the row label and the email to fill in, and its second
     * value is the password.
     */
    private void showSavedAccountsDialog() {
        DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(controller.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);

        for (final Pair<String, String> pair : WlOverrides.credentials) {
            DialogUtils.DialogItem item = builder.addItem(AnalyticsAction.ROW_SELECTION);
            item.setText(pair.getFirst());
            item.setAction(new Runnable() {
                @Override
                public void run() {
                    emailInput.setText(pair.getFirst());
                    passwordInput.setText(pair.getSecond());
                }
            });
        }

        DialogUtils.showListDialog(builder);
    }

    private void scheduleRefresh () {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
        // refreshLoginState always touches views from the UI thread.
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                refreshLoginState();
            }
        });
    }
    
    private void refreshLoginState () {
        // State 2 closes the page only when the app configuration is loaded; if it is still null
        // nothing happens until a later model or session refresh. When is_home_default_tab is set,
        // HomePage is shown before this page closes.
        if (controller.getUserSession().getLoginState() == 2) {
            AppConfiguration appConfig = controller.getAccountManager().getAppDataStore().getAppConfiguration();
            if (appConfig != null) {
                if (appConfig.is_home_default_tab) {
                    mainView.showPage(new HomePage(mainView));
                }
                closeSubPageAsAutomaticAction();
            }
        }
        else if (controller.getUserSession().getLoginState() == 1) {
            // State 1 shows the wait view and every other state hides it.
            setWaitViewVisible(true);
        }
        else {
            setWaitViewVisible(false);
        }
    }
}
