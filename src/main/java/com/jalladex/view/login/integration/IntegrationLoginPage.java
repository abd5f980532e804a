/*
 * Sends native integration credentials to the server as an academic account and reports the
 * outcome once. A successful save stores the full credentials, reports them, and closes the page;
 * a failed one leaves the page open, shows an error where one applies, and hides the wait view.
 * viewAdded reloads stored credentials, possibly resubmitting them, and viewRemoved reports null
 * unless the account was saved.
 */
package com.jalladex.view.login.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import app.ui.utils.DialogUtils;

/**
 * Authentication page for native username/password credentials.
 */
public abstract class IntegrationLoginPage extends IntegrationAuthPage {
    /**
     * Set before closeSubPage on success so that viewRemoved does not report a null result after
     * the credentials were already reported.
     */
    private boolean accountSaved = false;

    protected IntegrationLoginPage(MainView mainView, @NonNull IntegrationData integrationData) {
        super(mainView, integrationData);
    }

    @Override
    void submitCredentials(final String username, final String password) {
        // With no selected id the method returns silently, and the wait view is never shown.
        final Integer serviceId = controller.getSelectedId();
        if (serviceId == null) {
            return;
        }
        setWaitViewVisible(true);
        controller.getRequestController().addAcademicAccount(serviceId, username, password, new PutRequestCallBack<AcademicAccount>() {
            @Override
            protected void requestResult(@Nullable AcademicAccount requestResult, int errorHttpStatusCode, String errorMessage) {
                // Ignores results that arrive after the page has been killed, so no dialogs or
                // callbacks come from a dead page.
                if (isKilled()) {
                    return;
                }
                if (requestResult == null) {
                    Integer messageRes = null;
                    if (errorHttpStatusCode == 403) {
                        // Store username so next attempt is pre-populated.
                        controller.getAccountManager().getIntegrationStore().setCredentials(new IntegrationCredentials(username, ""));
                        messageRes = R.string.integration_error_message_credentials;
                    } else if (errorHttpStatusCode != -1) {
                        messageRes = R.string.integration_error_message_server;
                    }
                    if (messageRes != null) {
                        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
                        builder.setMessage(messageRes);
                        DialogUtils.showDialog(builder);
                    }
                    setWaitViewVisible(false);
                } else {
                    accountSaved = true;
                    final IntegrationCredentials credentials = new IntegrationCredentials(username, password);
                    controller.getAccountManager().getIntegrationStore().setCredentials(credentials);
                    onAuthResult(credentials);
                    closeSubPage();
                }
            }
        });
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        // Hides the wait view first, since loadStoredCredentials may submit again and show it.
        setWaitViewVisible(false);
        // Prepopulate with the username of the last attempt.
        loadStoredCredentials();
    }

    @Override
    public void viewRemoved() {
        super.viewRemoved();
        if (!accountSaved) {
            onAuthResult(null);
        }
    }
}
