/*
 * Base page for native username and password integration sign-in; subclasses decide how the
 * credentials are sent (submitCredentials) and how the result is reported (onAuthResult).
 * initComponents wires the optional prompt text, the username hint and the submit button; both the
 * button and loadStoredCredentials pass through validateAndSubmit, which blocks empty input before
 * handing off.
 */
package com.jalladex.view.login.integration;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.profile.edit.support.SupportPage;

/**
 * Authentication page for native username/password credentials.
 */
public abstract class IntegrationAuthPage extends SubPage implements IntegrationAuth {
    /**
     * Supplies the optional credential prompt and username hint; both are applied only when
     * non-empty, so otherwise the layout's own text stays.
     */
    @NonNull
    private final IntegrationData integrationData;
    private TextView usernameView;
    private TextView passwordView;

    IntegrationAuthPage(MainView mainView, @NonNull final IntegrationData integrationData) {
        super(mainView);
        this.integrationData = integrationData;
    }

    @Override
    protected int getLayoutID () {
        return R.layout.subpage_integration_auth_native;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.log_in;
    }

    @Override
    protected void actionHelpButton (@NonNull ClickCallback callback) {
        openPage(new SupportPage(mainView));
        callback.complete();
    }

    @Override
    protected void initComponents(View view) {
        if (!StringUtils.isEmpty(integrationData.app_credential_prompt_text)) {
            TextView credentialPromptView = (TextView) view.findViewById(R.id.subpage_integration_auth_native_cred_prompt);
            credentialPromptView.setVisibility(View.VISIBLE);
            credentialPromptView.setText(integrationData.app_credential_prompt_text);
        }

        usernameView = (TextView) view.findViewById(R.id.login_email_input);
        if (!StringUtils.isEmpty(integrationData.app_username_prompt)) {
            usernameView.setHint(integrationData.app_username_prompt);
        }
        passwordView = (TextView) view.findViewById(R.id.login_passwd_input);

        view.findViewById(R.id.subpage_login_log_in_button).setOnClickListener(new ClickAction(AnalyticsAction.INTEGRATION_SIGN_IN) {
            @Override
            public void onClickImpl(View view, @NonNull ClickCallback callback) {
                validateAndSubmit();
                callback.complete();
            }
        });
    }

    /**
     * For example, username "jo" with an empty password shows the "cannot be empty" dialog and
     * nothing is submitted; only when both are non-empty does submitCredentials run.
     */
    private void validateAndSubmit() {
        final String username = usernameView.getText().toString();
        final String password = passwordView.getText().toString();
        DialogUtils.AlertDialogBuilder nameOrPasswordIsEmpty = null;

        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            nameOrPasswordIsEmpty = new DialogUtils.AlertDialogBuilder(controller.getActivity());
            nameOrPasswordIsEmpty.setMessage(R.string.login_and_password_cannot_be_empty);
        }

        if (nameOrPasswordIsEmpty != null) {
            DialogUtils.showDialog(nameOrPasswordIsEmpty);
        } else {
            submitCredentials(username, password);
        }
    }

    /**
     * Fills the fields from the integration store and submits automatically only when both values
     * are non-empty; a stored username with an empty password, as saved after a 403, just
     * pre-fills the form.
     */
    final void loadStoredCredentials() {
        final IntegrationCredentials stored = controller.getAccountManager().getIntegrationStore().getCredentials();
        if (stored == null) {
            return;
        }
        usernameView.setText(stored.username);
        passwordView.setText(stored.password);
        if (!StringUtils.isEmpty(stored.username) && !StringUtils.isEmpty(stored.password)) {
            validateAndSubmit();
        }
    }

    /**
     * Reports the outcome to whoever opened the page; null means no credentials were obtained.
     */
    public abstract void onAuthResult(@Nullable IntegrationCredentials credentials);

    /**
     * Called only after validateAndSubmit has confirmed that both values are non-empty.
     */
    abstract void submitCredentials(String username, String password);

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext () {
        return AnalyticsContext.INTEGRATION_AUTH;
    }
}
