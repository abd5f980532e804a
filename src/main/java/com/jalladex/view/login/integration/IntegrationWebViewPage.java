/*
 * Runs a web-based integration sign-in: it loads the request cycle's URL and watches each finished
 * page load. When a loaded URL matches the cycle's pattern, it extracts a temporary password from
 * the URL itself or from a named cookie, pairs it with the current user's email, and closes the
 * page. The result is held in authResult and reported once from viewRemoved, so leaving the page
 * early reports null.
 */
package com.jalladex.view.login.integration;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.campuslinks.BaseWebPage;
import com.jalladex.view.page.profile.edit.support.SupportPage;

/**
 * Authentication page for OAuth credentials.
 */
abstract class IntegrationWebViewPage extends BaseWebPage implements IntegrationAuth {
    @NonNull
    private final RequestCycleA requestCycle;
    /**
     * Stays null unless a matching page yields a non-empty password; viewRemoved reports whatever
     * it holds.
     */
    private IntegrationCredentials authResult = null;

    IntegrationWebViewPage(MainView mainView, @NonNull final RequestCycleA requestCycle) {
        super(mainView);
        this.requestCycle = requestCycle;
    }

    @Override
    protected int getWebViewId() {
        return R.id.subpage_integration_auth_webview;
    }

    @Override
    protected int getLayoutID () {
        return R.layout.subpage_integration_auth_webview;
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
        super.initComponents(view);

        // webView is set up by the BaseWebPage initialization, so the URL is loaded only after
        // super.initComponents.
        webView.loadUrl(requestCycle.url);
    }


    @Override
    protected void onPageLoaded(final String url) {
        super.onPageLoaded(url);

        if (StringUtils.isEmpty(url)) {
            return;
        }

        // Only "response.url" matching is supported. Each "*" in match_str becomes ".*" and the
        // remaining characters are read as a regex that must match the whole URL; for example
        // "done*" matches "done?code=1" but not "x/done".
        if (!("response.url".equals(requestCycle.match_field) && url.matches(requestCycle.match_str.replaceAll("\\*", ".*")))) {
            return;
        }

        final String password;
        // "response.url" uses the whole matched URL as the password.
        if (requestCycle.temp_password.equals("response.url")) {
            password = url;
        } else if (requestCycle.temp_password.startsWith("response.headers.cookies.")) {
            // For example "response.headers.cookies.token" looks up the cookie named "token" for
            // this URL.
            final String key = requestCycle.temp_password.substring("response.headers.cookies.".length());
            password = DialogUtils.getCookieValue(url, key);
        } else {
            // Any other source leaves the page open and waiting for another load.
            return;
        }
        finishAuth(password);
    }

    private void finishAuth(final String password) {
        final User user = controller.getUserSession().getCurrentUser();
        // The email comes from the current user, or is empty when there is none. An empty password
        // still closes the page, with no result and no toast.
        final String emailAddress = user == null ? "" : user.email;
        if (!StringUtils.isEmpty(password)) {
            authResult = new IntegrationCredentials(emailAddress, password);
            DialogUtils.showToast(controller.getActivity(), R.string.authentication_succeeded);
        }
        closeSubPage();
    }

    @Override
    public void viewRemoved() {
        super.viewRemoved();
        // Reports once per removal, whether the page closed after a match or the user backed out,
        // in which case the result is null.
        onAuthResult(authResult);
    }

    public abstract void onAuthResult(@Nullable IntegrationCredentials result);

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext () {
        return AnalyticsContext.INTEGRATION_AUTH;
    }
}
