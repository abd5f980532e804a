/*
 * Shows a web address or HTML text from the launching Intent in a WebView, and hands phone, email,
 * non-HTML and media links to other apps. onInitView reads the title, URL and HTML extras, sets
 * the header, then calls setupWebView. setupWebView configures the view and installs a chrome
 * client for progress and a view client whose shouldOverrideUrlLoading decides, link by link,
 * whether the WebView, the dialer, an email app or an external viewer opens it. The pageFinished
 * and loadedInternally flags, set by that client, also steer the back-button handling, which steps
 * through WebView history before leaving the page. kill hides the view and schedules a cache
 * clear.
 */
package com.jalladex.view.page.enrollment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

class CollegeSchedulerSubPage extends IntentSubPage {
    /**
     * Used in kill as the delay before the WebView cache is cleared.
     */
    private static final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
    private String htmlText;
    private String url;
    /**
     * Set when a link is loaded in place while a page is still loading. The shown code never
     * resets it, so once true it stays true for this subpage.
     */
    private boolean loadedInternally;//contains bool to check if the web page  content is loaded internally
    /**
     * False from onPageStarted until onPageFinished. shouldOverrideUrlLoading reads it to tell
     * navigations made during a load from navigations made afterwards.
     */
    private boolean pageFinished;
    private class ChromeClient extends WebChromeClient {
        private View progressView;

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            CollegeSchedulerSubPage.this.getPage(EnrollmentPage.class);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and then reused, so repeated video loads share one
            // progress view.
            if (progressView == null) {
                progressView = getLayoutInflater().inflate(R.layout.dialog_transparent_progress, null);
            }
            return progressView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Keeps the shared progress indicator visible until the load reports 100 percent.
            progressController.setVisible(newProgress < 100);
        }
    }

    CollegeSchedulerSubPage(MainView mainView, Info subpageInfo) {
        super(mainView, subpageInfo);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(final WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocusFromTouch();
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden by the next
        // setting.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A scale of 0 lets the WebView choose its default scale, which with wide viewport and
        // overview mode fits the page width.
        webView.setInitialScale(0);
    }
    private boolean canResolveIntent(@NonNull Context context, @NonNull Intent intent){
        // True when at least one installed activity matches the intent. Callers check this before
        // startActivity, so an unmatched intent shows a toast instead.
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }
    /**
     * Looks up the Content-Type header for a URL on a ThreadPool task and waits on the returned
     * Future for the answer. Any failure, such as a malformed URL, an I/O error or an interrupted
     * wait, is logged and yields null, so callers fall back to getMimeTypeFromUrl.
     */
    private static String fetchContentType(final String urlString) {
        String contentType;
        try {
            ThreadPool<String> pool = new ThreadPool<>();
            Callable<String> c = new Callable<String>() {
                @Override
                public String call() throws IOException {
                    URL url = new URL(urlString);
                    URLConnection connection = url.openConnection();
                    // getContentType makes the connection perform the request so it can read the
                    // header.
                    return connection.getContentType();
                }
            };
            Future<String> future = pool.schedule(c);
            contentType = future.get();
        } catch (Exception e) {
            e.printStackTrace();
            contentType = null;
        }
        return contentType;
    }
    /**
     * Maps the URL's file extension through Android's MimeTypeMap, so ".../file.pdf" gives "pdf"
     * and then "application/pdf". The result is null when the URL has no extension or the map does
     * not know it.
     */
    private static String getMimeTypeFromUrl(String url) {
        String type;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
        return type;
    }

    private void sendEmail(@NonNull String mailto){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setData(Uri.parse(mailto));
        try {
            if (canResolveIntent(context, emailIntent)) {
                controller.getActivity().startActivity(emailIntent);
            } else {
                String message = getString(R.string.no_app_found_msg);
                // Drops the last character of the resource string and appends ": ". Nothing
                // follows the colon here, unlike in openUriExternally.
                if(message.length() > 0){
                    message =  message.substring(0, message.length() - 1) + ": ";
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "We are sorry, but we can't find any suitable app for send an email", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Setup Web View
     */
    private void setupWebView(){
        final WebView webView= findViewById(R.id.web_id);
        //add configuration options
        configureWebView(webView);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            // Used by shouldOverrideUrlLoading for non-HTML targets and for touched images,
            // phones, emails or places. It repeats the network-then-extension MIME lookup, starts
            // an ACTION_VIEW intent in a new task if some app can take it, and otherwise shows the
            // trimmed message followed by the MIME type.
            private void openUriExternally(Uri uri){
                String mimeType = CollegeSchedulerSubPage.fetchContentType(uri.toString());
                if (mimeType == null){
                    mimeType = CollegeSchedulerSubPage.getMimeTypeFromUrl(uri.toString());
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // An HTML type is left off the intent so a browser-like app can match on the URI
                // alone.
                if (mimeType != null && !mimeType.contains("text/html")){
                    intent.setType(mimeType);
                }
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(canResolveIntent(context, intent)){
                    controller.getActivity().startActivity(intent);
                }else{
                    String message = getString(R.string.no_app_found_msg);
                    if(message.length() > 0) {
                        message = message.substring(0, message.length() - 1) + ": ";
                        Toast.makeText(context, message + mimeType, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished = true;
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageFinished = false;
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
                progressController.setVisible(false);
                // The default WebViewClient handling cancels the load. The progress indicator is
                // hidden first so it does not stay on screen.
                super.onReceivedSslError(view, handler, e);
            }
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer platforms call this overload. Passing the URL string on keeps one set of
                // routing rules for every API level.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-digits are removed only to check that a number exists: "tel:123-45" leaves
                // "12345" and dials, while "tel:" alone falls through to the later checks.
                // callPhone receives the full tel: URL.
                if (url.startsWith("tel:")) {
                    String number = url.replaceAll("\\D+", "");
                    if(number.length() > 0) {
                        callPhone(url);
                        return true;
                    }
                }
                if (url.startsWith("mailto:")) {
                        // Splits only at the first colon. The remainder must match the whole email
                        // pattern, so an address followed by a query part such as "?subject="
                        // falls through instead of opening an email app.
                        String email = url.split(":", 2)[1];
                        if(Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                            sendEmail(url);
                            return true;
                        }
                }
                // Before the current page finishes, any navigation to a different URL is loaded
                // inside this WebView and marks loadedInternally. This skips the MIME checks
                // below, which would otherwise make a network request for each such step.
                if (!pageFinished && !url.equals(view.getUrl())) {
                    loadedInternally = true;
                     view.loadUrl(url);
                     return true;
                }
                String mimeType = CollegeSchedulerSubPage.fetchContentType(url);
                if (mimeType == null){
                    mimeType = CollegeSchedulerSubPage.getMimeTypeFromUrl(url);
                }
                boolean hasImageOrMedia = false;
                // Without a MIME type, only the kind of element that was touched tells whether to
                // open the link externally.
                if (mimeType == null){
                    //without a mime type, only the kind of element that was touched tells whether to open it externally
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null &&
                            (result.getType() == WebView.HitTestResult.EMAIL_TYPE ||
                                    result.getType() == WebView.HitTestResult.GEO_TYPE ||
                                    result.getType() == WebView.HitTestResult.PHONE_TYPE ||
                                    result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                                    result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)){
                        hasImageOrMedia = true;
                    }
                }
                // A known non-HTML type, or an unknown type on a touched image, phone, email or
                // place, goes to another app. HTML pages, and unknown types on ordinary links,
                // fall to the default handling, which lets the WebView load them.
                if (mimeType != null || hasImageOrMedia){
                    if (mimeType == null || !mimeType.contains("text/html")){
                        Log.e("CollegeSchedulerSubPage", " Loading mimeType = " + mimeType);
                        openUriExternally(Uri.parse(url));
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setDataAndType(Uri.parse(url), mimetype);
                    controller.getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        //check if current url is valid
        if(!StringUtils.isNullOrEmpty(url)){
            if(URLUtil.isValidUrl(url)){
                webView.loadUrl(url);
            }else{
                //show error dialog
                AlertDialogBuilder builder = new AlertDialogBuilder(controller.getActivity());
                builder.setMessage(R.string.error_msg_enter_valid_url);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok);
                DialogUtils.show(builder);
            }
        }else{
            if(!StringUtils.isNullOrEmpty(htmlText)) {
                webView.loadData(htmlText, "text/html", "utf-8");
            }else{
                //show error dialog
                AlertDialogBuilder builder = new AlertDialogBuilder(controller.getActivity());
                builder.setMessage(R.string.error_msg_enter_valid_url);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok);
                DialogUtils.show(builder);
            }
        }
        if(!webView.hasFocus()){
            webView.requestFocus();
        }

    }

    /**
     * Opens the dialer with the number filled in rather than placing the call. Like sendEmail, it
     * checks for a matching app first and also catches the exception in case startActivity still
     * fails.
     */
    private void callPhone(@NonNull String phoneNumber){
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse(phoneNumber));
        try {
            if (canResolveIntent(context, callIntent)) {
                controller.getActivity().startActivity(callIntent);
            } else {
                String message = getString(R.string.no_app_found_msg);
                if(message.length() > 0){
                    message =  message.substring(0, message.length() - 1) + ": ";
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "We are sorry, but we can't find any suitable app for send a phone number", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        //get url from intent
        Intent intent = getIntent();
        String bannerTitle = intent.getStringExtra("com.readyeducation.banner_title");
        url = intent.getStringExtra("com.readyeducation.web_url");
        htmlText = intent.getStringExtra("com.readyeducation.html_text");
        setHeader(bannerTitle, new ClickAction(AnalyticsAction.BACK_CLOSE_BUTTON) {
            @Override
            public void onClickImpl(View view, @NonNull ClickCallback callback) {
                // closeSubPage runs before callback.complete so the click finishes only after the
                // subpage is closed.
                closeSubPage();
                callback.complete();
            }
        });
        setupWebView();
    }

    @Override
    protected int getLayoutID() {
        // The layout must contain R.id.web_id, which setupWebView, interceptBackButtonAction and
        // kill look up.
        return R.layout.subpage_enrollment_collegescheduler;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ENROLLMENT_COLLEGE_SCHEDULER;
    }

    @Override
    public boolean interceptBackButtonAction(){
        WebView webView = findViewById(R.id.web_id);
        if (!webView.canGoBack()) {
            return super.interceptBackButtonAction();
        } else {
            webView.goBack();
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            int index = webBackForwardList.getCurrentIndex();
            if (loadedInternally && (!webView.canGoBack() || index <= 1)) {
                return super.interceptBackButtonAction();
            } else {
                return true;
            }
        }
    }
    @Override
    public synchronized void kill() {
        final WebView webView = this.findViewById(R.id.web_id);

        if(webView != null) {
            webView.setVisibility(View.GONE);
            Handler handler = webView.getHandler();
            if (handler != null) {
                handler.postDelayed(() -> {
                    try {
                        webView.clearCache(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    }, zoomControlsTimeout);
                }
            }
        super.kill();
    }
}
