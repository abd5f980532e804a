/*
 * Chooses and runs the sign-in flow for an integration service, reporting credentials, or null,
 * through one ResultCallback. authenticate picks the first client-auth request cycle when the
 * service needs one and may first ask for confirmation with the service's prompt text. performAuth
 * then tries, in order, stored credentials, the user's verified school email, and finally an
 * interactive page: IntegrationLoginPage when there is no request cycle, IntegrationWebViewPage
 * when there is one. The pages report their result when they are removed, so the callback fires
 * only after the user finishes or leaves.
 */
package com.jalladex.view.login.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import com.jalladex.controller.service.integration.IntegrationService;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.profile.edit.SchoolEmailPage;

public final class IntegrationAuthHelper {
    /**
     * The callback receives null at once when client auth is required but client_auth is empty,
     * and when the user declines or dismisses the prompt.
     */
    public static void authenticate(@NonNull final AppController appController,
                                    @NonNull final IntegrationService service,
                                    @NonNull final IntegrationData data,
                                    @NonNull final ResultCallback<IntegrationCredentials> callback) {
        @Nullable final RequestCycleA requestCycle;
        if (service.usesClientAuth()) {
            if (data.client_auth.isEmpty()) {
                callback.result(null);
                return;
            }
            // Only the first request cycle is used; any further entries are ignored.
            requestCycle = data.client_auth.get(0);
        } else {
            requestCycle = null;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                performAuth(appController, service, data, callback, requestCycle);
            }
        };

        // With no prompt text the flow starts immediately; otherwise it starts only from the
        // dialog's positive button.
        if (StringUtils.isEmpty(data.app_add_account_prompt_text)) {
            runnable.run();
        } else {
            final Runnable cancelRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.result(null);
                }
            };
            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(appController.getActivity());
            builder.setMessageText(data.app_add_account_prompt_text);
            builder.setPositiveButtonText(R.string.yes_continue);
            builder.setNegativeButtonText(R.string.cancel);
            builder.setPositiveAction(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
            builder.setNegativeAction(cancelRunnable);
            // Dismissing the dialog by back or tapping outside reports null just as Cancel does,
            // so the caller hears back on every path through the prompt.
            builder.setCancelAction(cancelRunnable);
            DialogUtils.showDialog(builder);
        }
    }

    /**
     * requestCycle is non-null exactly when the service uses client auth, and it selects the web
     * flow over the native form.
     */
    private static void performAuth(@NonNull final AppController appController,
                             @NonNull final IntegrationService service,
                             @NonNull final IntegrationData data,
                             @NonNull final ResultCallback<IntegrationCredentials> callback,
                             @Nullable final RequestCycleA requestCycle) {
        final IntegrationCredentials stored = service.getCredentials();
        // State 4 with a non-empty stored password reuses the stored credentials without showing
        // any page.
        if (service.getState() == 4 && !StringUtils.isEmpty(stored.password)) {
            callback.result(stored);
            return;
        } else if (data.isNoAuth()) {
            final String emailAddress = SchoolEmailPage.getVerifiedSchoolEmail(appController);
            IntegrationCredentials credentials = null;
            // Without a verified school email the callback still receives null immediately; the
            // dialog only offers to open SchoolEmailPage, and it is shown only when a school is
            // loaded. Setting an email there does not resume this flow.
            if (emailAddress == null) {
                final School school = appController.getAccountManager().getAppDataStore().getSchool();
                if (school != null) {
                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(appController.getActivity());
                    builder.setMessage(R.string.integration_no_verified_school_email_message);
                    builder.setPositiveButtonText(R.string.email_settings);
                    builder.setNegativeButtonText(R.string.cancel);
                    builder.setPositiveAction(new Runnable() {
                        @Override
                        public void run() {
                            appController.getPageManager().showPage(new SchoolEmailPage(appController.getPageManager(), school));
                        }
                    });
                    DialogUtils.showDialog(builder);
                }
            } else {
                // No-auth integrations send the verified school email with an empty password.
                credentials = new IntegrationCredentials(emailAddress, "");
            }
            callback.result(credentials);
        } else {
            final MainView mainView = appController.getPageManager();
            if (requestCycle == null) {
                // The page itself reports null on removal unless the account was saved.
                mainView.showPage(new IntegrationLoginPage(appController.getPageManager(), data) {
                    @Override
                    public void onAuthResult(@Nullable IntegrationCredentials result) {
                        callback.result(result);
                    }
                });
            } else {
                final IntegrationWebViewPage page = new IntegrationWebViewPage(appController.getPageManager(), requestCycle) {
                    @Override
                    public void onAuthResult(@Nullable IntegrationCredentials credentials) {
                        callback.result(credentials);
                    }
                };
                mainView.showPage(page);
            }
        }
    }
}
