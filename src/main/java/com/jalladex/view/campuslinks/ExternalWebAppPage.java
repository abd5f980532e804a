/*
 * Opens an external web app campus link with the user's session. Once the view is added, it checks
 * the link type, requests an external session, passes the session id to DialogUtils.setCookies for
 * the link's raw URL, and loads that URL. Other link types and failed session requests close the
 * page. The inherited nav controls are shown without their browser button.
 */
package com.jalladex.view.campuslinks;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.ExternalSession;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView page that launches a predefined URL from a campus link with an authentication token
 */
public class ExternalWebAppPage extends BaseWebPage {

    @NonNull
    private final CampusLink campusLink;

    /**
     * Package-private, so only code in this package creates these pages.
     */
    ExternalWebAppPage(@NonNull final MainView mainView, @NonNull final CampusLink campusLink) {
        super(mainView);
        this.campusLink = campusLink;
    }

    @Override
    protected int getWebViewId() {
        return R.id.subpage_webapp_webview;
    }

    @Override
    public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.EXTERNAL_WEBAPP;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_webapp;
    }

    @Override
    protected void initComponents(final View inflatedView) {
        super.initComponents(inflatedView);

        final LinearLayout webViewContainer = (LinearLayout) inflatedView.findViewById(R.id.subpage_webapp_webview_container);

        // Created here, after super.initComponents has set the webView that the controls bind to.
        final UIBWebBrowserNavControls navControls = getNavControls();
        navControls.setBrowserButtonVisibleRun(false);
        webViewContainer.addView(navControls.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        // The link type is checked before any network request, so a wrong type closes the page
        // without asking for a session.
        if (!CampusLink.CampusLinkType.isType(campusLink.link_type, CampusLink.CampusLinkType.TYPE_EXTERNAL_WEB_APP)) {
            //not an external web app link
            closeSubPage();
            return;
        }

        //request an external session, then load the link with its token
        controller.getRequestController().createExternalSession(new PostRequestCallBack<ExternalSession>() {
            @Override
            protected void requestResult(@Nullable final ExternalSession session, final int httpErrorCode, final String errorMessage) {
                if (session == null) {
                    closeSubPageWithHttpErrorCode(httpErrorCode);
                } else {
                    controller.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadExternalSession(session);
                        }
                    });
                }
            }
        });
    }

    private void loadExternalSession(@NonNull final ExternalSession session) {
        final Map<String, String> extraMap = new HashMap<>();
        // The session id is stored under "rea.user_token" and handed to DialogUtils.setCookies for
        // the raw URL before loadUrl, so the cookie setup happens before the first request.
        extraMap.put("rea.user_token", session.id);
        final String rawLinkURL = campusLink.getRawLinkURL();
        DialogUtils.setCookies(controller.getActivity(), rawLinkURL, extraMap);
        webView.loadUrl(rawLinkURL);
    }

    @Override
    protected void onPageLoaded(final String url) {
        super.onPageLoaded(url);
        // This also hides the wait view for every finished load, whatever the URL.
        setWaitViewVisible(false);//done loading; remove wait view
    }
}
