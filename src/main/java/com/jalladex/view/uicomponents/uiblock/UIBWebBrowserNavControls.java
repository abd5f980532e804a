/*
 * Wires four buttons to an optional WebView and keeps their enabled state and the progress bar in
 * step with it. The web view is attached later through initWithWebView, so every click handler and
 * refreshButtons check for null, and until then all buttons are disabled. The page reports
 * onPageStarted, onResourceLoaded and onPageFinished. Each of those calls re-reads the web view's
 * back and forward history, so the buttons follow navigation without listening to it.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * Back, forward, reload and open-in-browser buttons for a web view, with a progress bar while a
 * page loads. The web page reports its loading steps to these controls.
 */
public class UIBWebBrowserNavControls extends AbstractUIBlock<UIBWebBrowserNavControls.Params> {

	@NonNull
	private final View backButton;
	@NonNull
	private final View forwardButton;
	@NonNull
	private final View reloadButton;
	@NonNull
	private final View browserButton;
	@NonNull
	private final ProgressBar progressBar;

	/**
	 * Null until initWithWebView, and it may be set back to null, which disables every button.
	 */
	@Nullable
	private WebView webView;

	public UIBWebBrowserNavControls(@NonNull Context context) {
		super(context);
		backButton = findView(R.id.uib_web_nav_back);
		forwardButton = findView(R.id.uib_web_nav_forward);
		reloadButton = findView(R.id.uib_web_nav_reload);
		browserButton = findView(R.id.uib_web_nav_browser);
		progressBar = findView(R.id.uib_web_nav_progress);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null && webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null) {
					webView.reload();
				}
			}
		});
		// getUrl can give null before any page has loaded, and the tap then does nothing.
		browserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = webView == null ? null : webView.getUrl();
				if (url != null) {
					UIBLinks.view(context, url);
				}
			}
		});
		// With no web view yet, this disables all four buttons and hides the progress bar.
		refreshButtons(false);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_web_browser_nav_controls;
	}

	@Override
	protected void bind(@NonNull Params params) {
	}

	public void initWithWebView(@Nullable WebView webView) {
		this.webView = webView;
		refreshButtons(false);
	}

	/**
	 * GONE takes the button out of the layout, and it keeps whatever enabled state refreshButtons
	 * last set.
	 */
	public void setBrowserButtonVisibleRun(boolean visible) {
		browserButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onPageStarted() {
		refreshButtons(true);
	}

	public void onPageFinished() {
		refreshButtons(false);
	}

	/**
	 * The bar stays shown while progress is below 100, and hides at 100 or when there is no web
	 * view.
	 */
	public void onResourceLoaded() {
		refreshButtons(webView != null && webView.getProgress() < 100);
	}

	/**
	 * INVISIBLE keeps the bar's space, so the buttons don't shift as loading starts and stops.
	 */
	private void refreshButtons(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		backButton.setEnabled(webView != null && webView.canGoBack());
		forwardButton.setEnabled(webView != null && webView.canGoForward());
		reloadButton.setEnabled(webView != null);
		browserButton.setEnabled(webView != null);
	}

	public static class Params extends AbstractUIBParams<UIBWebBrowserNavControls, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
