/*
 * Shows one campus link in one of three modes chosen from its resolved URL. PDF links get a
 * description with a button that opens the file, Play Store links get a description with a store
 * button, and all other links load in the inherited WebView under browser nav controls. refreshUI
 * resolves the URL in a background task and passes the result to showLink on the UI thread. Each
 * mode hides the widgets the other modes use.
 */
package com.jalladex.view.campuslinks;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;

@SuppressLint("SetJavaScriptEnabled")
public class CampusLinkDetailsPage extends BaseWebPage {

    @NonNull
    private final CampusLink campusLink;

    private LinearLayout webViewContainer;

    private TextView descriptionView;
    private View openPlayStoreButton;
    private TextView openPdfButton;

    public CampusLinkDetailsPage(final MainView mainView, @NonNull final CampusLink campusLink) {
        super(mainView);
        this.campusLink = campusLink;
    }

    @Override
    protected int getWebViewId() {
        return R.id.subpage_campus_link_details_webview;
    }

    @Override
    public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.CAMPUS_LINK_OPEN;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_link_details;
    }

    @Override
    protected @Nullable Integer getLogEventPageViewedExtraId() {
        // Attaches the link id to the page-viewed log event.
        return campusLink.id;
    }

    @Override
    public String getPageUniqueID() {
        // Appending the link id keeps the unique ids of detail pages for different links apart;
        // link id 12 adds "12" to the base id.
        return super.getPageUniqueID() + campusLink.id;
    }

    @Override
    public void initComponents(final View inflatedView) {
        super.initComponents(inflatedView);

        // A title the page already has is kept. The link's name is used only when that title is
        // null or empty.
        if (StringUtils.isNullOrEmpty(getTitleString())) {
            setTitleComponentText(campusLink.name);
        }

        webViewContainer = (LinearLayout) inflatedView.findViewById(R.id.subpage_campus_link_details_webview_container);

        descriptionView = (TextView) inflatedView.findViewById(R.id.subpage_campus_link_details_description_textview);
        openPlayStoreButton = inflatedView.findViewById(R.id.subpage_campus_link_details_open_play_store_button);
        openPdfButton = (TextView) inflatedView.findViewById(R.id.subpage_campus_link_details_open_pdf_button);

        // The more button stays hidden until showWebLink turns it on for web content.
        setMoreButtonVisible(false);

        refreshUI();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void refreshUI() {
        // StringUtils.resolveUrl runs off the UI thread, and the views are touched only inside the
        // posted runnable.
        controller.executeTask(new Runnable() {
            @Override
            public void run() {
                final String url = StringUtils.resolveUrl(campusLink.getWebLinkUrl());
                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLink(url);
                    }
                });
            }
        });
    }

    @UiThread
    private void showLink(@Nullable final String link) {
        // The background task can finish after the page was killed, so the views are left alone
        // then. A null URL also leaves the page as it is.
        if (killed) {
            return;
        }

        if (link == null) {
            return;
        }

        if (link.endsWith(".pdf")) {
            showPdfLink(link);
        } else if (link.startsWith("market://") || link.startsWith("http://play.google.com/store/apps/") || link.startsWith("https://play.google.com/store/apps/")) {
            showPlayStoreLink();
        } else {
            showWebLink();
        }
    }

    private void showPlayStoreLink() {
        setMoreButtonVisible(false);
        descriptionView.setText(campusLink.description);
        webView.setVisibility(View.GONE);
        // The click completes its callback whether or not opening the link failed, and any error
        // is only printed.
        openPlayStoreButton.setOnClickListener(new ClickAction(AnalyticsAction.LINKS_DETAILS_OPEN_PLAY_STORE_BUTTON) {
            @Override
            public void onClickImpl(final View view, final @NonNull ClickCallback clickCallback) {
                try {
                    controller.openLinkInApp(campusLink.getWebLinkUrl());
                } catch (final Throwable t) {
                    t.printStackTrace();
                }
                clickCallback.complete();
            }
        });
        openPdfButton.setVisibility(View.GONE);

        setWaitViewVisible(false);
    }

    @UiThread
    private void showPdfLink(@NonNull final String pdfUrl) {
        setMoreButtonVisible(false);
        descriptionView.setText(campusLink.description);
        webView.setVisibility(View.GONE);
        openPlayStoreButton.setVisibility(View.GONE);
        openPdfButton.setVisibility(View.VISIBLE);
        openPdfButton.setOnClickListener(new ClickAction(AnalyticsAction.LINKS_DETAILS_OPEN_PDF_BUTTON) {
            @Override
            public void onClickImpl(final View view, final @NonNull ClickCallback clickCallback) {
                try {
                    controller.openLinkInApp(pdfUrl);
                } catch (final Throwable t) {
                    t.printStackTrace();
                    // Unlike the Play Store button, a failure here also shows the user an error
                    // message.
                    DialogUtils.showErrorMessage(controller.getActivity(), R.string.cannot_open_file);
                }
                clickCallback.complete();
            }
        });

        setWaitViewVisible(false);
    }

    private void showWebLink() {
        setMoreButtonVisible(true);
        descriptionView.setVisibility(View.GONE);
        openPlayStoreButton.setVisibility(View.GONE);
        openPdfButton.setVisibility(View.GONE);

        //set-up buttons above web view
        webViewContainer.addView(getNavControls().getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The nav controls are added before loading, so they exist to receive the page start and
        // finish events from the WebView client.
        webView.loadUrl(campusLink.getWebLinkUrl());
    }
}
