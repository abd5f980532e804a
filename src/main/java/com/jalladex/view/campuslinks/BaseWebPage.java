/*
 * Hosts a WebView for link content and wires its clients: settings plus a chrome client for
 * geolocation and file uploads, and a view client that routes non-web URL schemes to other apps,
 * drives optional nav controls and puts SSL errors behind two confirmation dialogs. Subclasses
 * supply the WebView id and can react to finished loads through onPageLoaded. initComponents must
 * run before getNavControls, because the controls bind to the webView it sets. A file chooser
 * request stores its callback in filePathCallback, and the activity result with
 * GALLERY_UPLOAD_IMAGE_REQUEST_CODE later delivers the picked Uri through it.
 */
package com.jalladex.view.campuslinks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.logging.Logger;
import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.controller.mainactivity.events.ActivityEvents;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.Set;
import java.util.TreeSet;

/**
 * Base Page for showing web link content inside a WebView
 */
public abstract class BaseWebPage extends SubPage {

    /**
     * Request code used when picking a file to upload from the web view
     */
    public static final int GALLERY_UPLOAD_IMAGE_REQUEST_CODE = 4;

    /**
     * Assigned in initComponents from the subclass layout and null before then, which is why
     * interceptBackButtonAction and kill check it first.
     */
    protected WebView webView;

    /**
     * Optional callback set by the web view to pick a file to upload from phone
     */
    @Nullable
    private ValueCallback<Uri[]> filePathCallback = null;

    /**
     * Optional web nav controls above web view
     */
    @Nullable
    private UIBWebBrowserNavControls navControls;

    /**
     * Origins the user approved for geolocation during this page's life. grantLocationPermission
     * adds to it, askLocationPermission consults it, and matching is by exact string.
     */
    private final Set<String> allowedLocationOrigins = new TreeSet<>();

    protected BaseWebPage(final MainView mainView) {
        super(mainView);
    }

    /**
     * Called when web view has finished loading URL (even if it was an error)
     */
    protected void onPageLoaded(final String url) {
    }

    /**
     * Id of the WebView inside the subclass layout. initComponents uses the looked-up view without
     * a null check, so the layout must contain a WebView with this id.
     */
    protected abstract int getWebViewId();

    /**
     * Creates and initialize nav controls above the web view
     */
    protected UIBWebBrowserNavControls getNavControls() {
        // The field is read once outside the lock so that, once the controls exist, callers get
        // them without synchronizing. The second check inside the lock keeps two callers from each
        // building a control block.
        UIBWebBrowserNavControls result = navControls;
        if (result != null) {
            return result;
        }

        synchronized (this) {
            if (navControls != null) {
                return navControls;
            }

            // The block is built lazily and bound to webView, so this must only be called after
            // initComponents has assigned it.
            final UIBWebBrowserNavControls controls = UIBlocksContainer.createUIBlock(controller.getActivity(), UIBWebBrowserNavControls.class);
            controls.initWithWebView(webView);
            navControls = controls;

            return navControls;
        }
    }

    /**
     * Maps the primary error code to a readable label for the log. A code not listed adds only the
     * newline, and a null error logs an empty label followed by "null".
     */
    private void logSslError(@Nullable final SslError sslError) {
        StringBuilder message = new StringBuilder();
        if (sslError != null) {
            if (sslError.getPrimaryError() == SslError.SSL_NOTYETVALID) {
                message.append("SSL_NOTYETVALID - The certificate is not yet valid");
            } else if (sslError.getPrimaryError() == SslError.SSL_EXPIRED) {
                message.append("SSL_EXPIRED - The certificate has expired");
            } else if (sslError.getPrimaryError() == SslError.SSL_IDMISMATCH) {
                message.append("SSL_IDMISMATCH - Hostname mismatch");
            } else if (sslError.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                message.append("SSL_UNTRUSTED - The certificate authority is not trusted");
            } else if (sslError.getPrimaryError() == SslError.SSL_DATE_INVALID) {
                message.append("SSL_DATE_INVALID - The date of the certificate is invalid");
            } else if (sslError.getPrimaryError() == SslError.SSL_INVALID) {
                message.append("SSL_INVALID - A generic error occurred");
            }
            message.append("\n");
        }

        Logger.log(Logger.LogCategory.WEBVIEW, "Received an SSL error:\n" + message + sslError);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initComponents(final View inflatedView) {
        webView = (WebView) inflatedView.findViewById(getWebViewId());
        if (Build.VERSION.SDK_INT <= 18) {//disable hardware acceleration for the web view on API level 18 and below
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addActivityListener(new ActivityListener() {
            @Override
            public void onVisibilityChanged(final boolean resumed) {
                // Forwards the page's visibility to the WebView so it pauses and resumes its own
                // processing together with the page.
                if (resumed) {
                    webView.onResume();
                } else {
                    webView.onPause();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onActivityEvent(final @NonNull ActivityEvents.ActivityEvent activityEvent) {
                // Only the result of the picker launched from onShowFileChooser matters here;
                // every other activity result passes through untouched.
                if (activityEvent.requestCode != GALLERY_UPLOAD_IMAGE_REQUEST_CODE) {
                    return;
                }

                // check if that callback is set by the web view
                if (BaseWebPage.this.filePathCallback == null) {
                    return;
                }

                // A null Uri means nothing was picked. The callback still gets an empty array so
                // the page's upload request is answered either way.
                final Uri uri = activityEvent.getUri();

                if (uri == null) {
                    //no file picked: deliver an empty result to the web view
                    BaseWebPage.this.filePathCallback.onReceiveValue(new Uri[] { /* no uri */ });
                } else {
                    BaseWebPage.this.filePathCallback.onReceiveValue(new Uri[] { uri });
                }
            }
        });

        //set up web view settings
        final WebSettings webSettings = webView.getSettings();
        // Zoom together with a wide viewport and overview mode lets pages wider than the screen
        // open zoomed out to fit. JavaScript and DOM storage are switched on for every page shown
        // here.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Any Throwable from setSavePassword is only printed, so the rest of the WebView setup
        // continues regardless.
        try {
            webSettings.setSavePassword(false);
        } catch (final Throwable t) {
            t.printStackTrace();
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // With a null origin or callback there is nothing to answer, so the request is
                // dropped without a reply.
                if (callback == null || origin == null) {
                    return;
                }
                askLocationPermission(origin, callback);


            }

            // Returning true tells the WebView that the app will answer through the stored
            // callback. The callback is cleared first so a stale one from an earlier request is
            // never used.
            @Override
            public boolean onShowFileChooser(final WebView mWebView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                // make sure there is no previous callback set
                BaseWebPage.this.filePathCallback = null;

                //handle web view request for uploading photos
                if (Build.VERSION.SDK_INT < 21 || fileChooserParams.getMode() == FileChooserParams.MODE_OPEN || fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    // only plain open requests are handled by the app's picker
                    BaseWebPage.this.filePathCallback = filePathCallback;
                    // The picked image comes back as an activity event with this request code,
                    // which the listener registered above handles.
                    BaseWebPage.this.controller.getActivity().pickImage(GALLERY_UPLOAD_IMAGE_REQUEST_CODE, false);
                    return true;
                }

                // Other modes, such as a save request, fall to the WebChromeClient default, which
                // opens no chooser.
                return super.onShowFileChooser(mWebView, filePathCallback, fileChooserParams);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // API 24 and later call this overload. A URL that handleUrl takes is consumed by
            // returning true; otherwise the default lets the WebView load it.
            @Override
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(final WebView mWebView, final WebResourceRequest request) {
                if (request != null) {
                    final Uri uri = request.getUrl();
                    if (uri != null && handleUrl(uri.toString())) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(mWebView, request);
            }

            // Older platforms call this string overload instead, and it applies the same handleUrl
            // routing.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView mWebView, final String url) {
                return handleUrl(url) || super.shouldOverrideUrlLoading(mWebView, url);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Nav controls exist only if something called getNavControls, so each client
                // callback checks for null before notifying them.
                super.onPageStarted(view, url, favicon);
                if (navControls != null) {
                    navControls.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Order here: update the nav controls, log, run the subclass hook, then hide the
                // wait view.
                super.onPageFinished(view, url);
                if (navControls != null) {
                    navControls.onPageFinished();
                }

                Logger.log(Logger.LogCategory.WEBVIEW, "Finished loading URL: " + url);

                BaseWebPage.this.onPageLoaded(url);

                BaseWebPage.this.setWaitViewVisible(false);
            }

            @Override
            public void onLoadResource(final WebView view, final String url) {
                // The nav controls are notified for every resource the page loads, not only for
                // top-level navigations.
                super.onLoadResource(view, url);

                if (navControls != null) {
                    navControls.onResourceLoaded();
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // Both dialogs are non-cancelable, so the user must press a button. The load
                // proceeds only after Yes in the first dialog and Yes in the second, while Cancel
                // in the first dialog cancels it.
                logSslError(error);

                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(BaseWebPage.this.controller.getActivity());
                builder.setTitle(R.string.website_security_error);
                builder.setMessage(R.string.website_security_error_message);
                builder.setPositiveButton(R.string.yes_continue);
                builder.setNegativeButton(R.string.cancel);
                builder.setCancelable(false);

                builder.setPositiveAction(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.AlertDialogBuilder subBuilder = new DialogUtils.AlertDialogBuilder(BaseWebPage.this.controller.getActivity());
                        subBuilder.setMessage(R.string.website_security_error_message2);
                        subBuilder.setPositiveButton(R.string.yes);
                        subBuilder.setNegativeButton(R.string.no);
                        subBuilder.setCancelable(false);

                        subBuilder.setPositiveAction(new Runnable() {
                            @Override
                            public void run() {
                                handler.proceed();
                            }
                        });

                        DialogUtils.showDialog(subBuilder);
                    }
                });

                builder.setNegativeAction(new Runnable() {
                    @Override
                    public void run() {
                        handler.cancel();
                    }
                });

                DialogUtils.showDialog(builder);
            }
        });
    }

    /**
     * Handles URL loading for web view, returning true if it can handle the load
     */
    private boolean handleUrl(@Nullable final String url) {
        // Every candidate URL is logged before routing, including null.
        Logger.log(Logger.LogCategory.WEBVIEW, "Starting to load URL: " + url);

        if (url == null) {
            return false;
        }

        try {
            if (url.startsWith("mailto:")) {
                controller.getActivity().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }

            if (url.startsWith("tel:")) {
                controller.getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            }

            if (url.startsWith("intent://")) {
                return overrideIntentUrl(url);
            }

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                openExternalApp(url);
                return true;
            }
        } catch (final Throwable t) {
            t.printStackTrace();
            DialogUtils.showMessage((Activity) controller.getActivity(), t.getMessage());
            return false;
        }

        return false;
    }

    /**
     * Answers a WebView geolocation request. Origins approved earlier are granted at once.
     * Otherwise the user is asked, unless controller.needsPermissions() is true, in which case the
     * request is denied without a dialog.
     */
    private void askLocationPermission(@NonNull final String origin, @NonNull final GeolocationPermissions.Callback callback) {
        // Every invoke call passes false for retain, so the WebView keeps no grant of its own and
        // remembering approvals is left to allowedLocationOrigins.
        if (allowedLocationOrigins.contains(origin)) {
            //previously allowed ; do not ask again
            callback.invoke(origin, true, false);
        } else {
            final String message = controller.getActivity().getString(R.string.x_webpage_location_permission_request, origin);
            // The No button and dismissing the dialog both use this, so every way out of the
            // prompt other than Yes sends a denial.
            final Runnable onCancel = new Runnable() {
                @Override
                public void run() {
                    callback.invoke(origin, false, false);
                }
            };

            if (controller.needsPermissions()) {
                onCancel.run();
                return;
            }

            final DialogUtils.AlertDialogBuilder adb = new DialogUtils.AlertDialogBuilder(controller.getActivity());
            adb.setMessageText(message);
            adb.setPositiveButton(R.string.yes);
            adb.setNegativeButton(R.string.no);
            adb.setNegativeAction(onCancel);
            adb.setCancelAction(onCancel);
            // Yes runs GrantLocationAction, which calls grantLocationPermission on this page.
            adb.setPositiveAction(new GrantLocationAction(this, origin, callback, onCancel));
            DialogUtils.showDialog(adb);
        }
    }

    /**
     * Runnable for the Yes button of the location prompt. It holds the page, the origin and the
     * callback, and passes them on to grantLocationPermission.
     */
    private static class GrantLocationAction implements Runnable {

        private final BaseWebPage baseWebPage;
        private final String origin;
        private final GeolocationPermissions.Callback callback;

        GrantLocationAction(final BaseWebPage baseWebPage, final String origin, final GeolocationPermissions.Callback callback, final Runnable onCancel) {
            this.baseWebPage = baseWebPage;
            this.origin = origin;
            this.callback = callback;
        }

        @Override
        public void run() {
            this.baseWebPage.grantLocationPermission(this.origin, this.callback);
        }
    }

    /**
     * Grants the origin and records it so later requests skip the prompt. If system location
     * services are off it also offers to open the location settings, but the grant is sent at once
     * without waiting for that answer.
     */
    final void grantLocationPermission(@NonNull final String s, @NonNull final GeolocationPermissions.Callback callback) {
        if (!DialogUtils.isLocationEnabled(controller.getActivity())) {//prompt to enable system location services if they are off
            final DialogUtils.AlertDialogBuilder adb = new DialogUtils.AlertDialogBuilder(controller.getActivity());
            adb.setMessage(R.string.system_location_settings_enable_prompt_message);
            adb.setPositiveButton(R.string.yes);
            adb.setNegativeButton(R.string.no);
            adb.setPositiveAction(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.openLocationSettings(controller.getActivity());
                }
            });
            DialogUtils.showDialog(adb);
        }
        callback.invoke(s, true, false);
        allowedLocationOrigins.add(s);
    }

    /**
     * Loads the intent's browser_fallback_url in this web view instead of launching the intent.
     * Returns false when parsing fails or there is no http or https fallback.
     */
    private boolean overrideIntentUrl(@NonNull final String intentUrl) {
        Logger.log(Logger.LogCategory.WEBVIEW, "Attempting to override intent URL: " + intentUrl);
        String fallbackUrl = null;
        try {
            final Intent intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
            fallbackUrl = intent.getStringExtra("browser_fallback_url");
        } catch (final Throwable t) {
            t.printStackTrace();
        }

        // A missing or non-web fallback returns false, so handleUrl reports the URL as not
        // handled.
        if (fallbackUrl == null || !(fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
            Logger.log(Logger.LogCategory.WEBVIEW, "Failed to parse intent URL");
            return false;
        }

        Logger.log(Logger.LogCategory.WEBVIEW, "Successfully parsed intent for URL, requesting web view to load the browser_fallback_url: " + fallbackUrl);
        webView.loadUrl(fallbackUrl);

        return true;
    }

    private void openExternalApp(@NonNull final String url) {
        // The callback receives a Throwable when the link cannot be opened. It prints the
        // Throwable and tells the user with a dialog.
        controller.openLink(url, new ResultCallback2<Throwable>() {
            @Override
            public void result(@NonNull final Throwable t) {
                t.printStackTrace();
                final DialogUtils.AlertDialogBuilder adb = new DialogUtils.AlertDialogBuilder(controller.getActivity());
                adb.setMessage(R.string.web_view_opening_third_party_app_message);
                DialogUtils.showDialog(adb);
            }
        });
    }

    @Override
    public boolean interceptBackButtonAction() {
        // go back in the web view history when possible
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // When there is no WebView history left, the default back handling applies.
        return super.interceptBackButtonAction();
    }

    @Override
    public synchronized void kill() {
        // The WebView is destroyed after the base teardown and must not be used afterwards.
        super.kill();

        // destroy the web view
        if (webView != null) {
            webView.destroy();
        }
    }
}
