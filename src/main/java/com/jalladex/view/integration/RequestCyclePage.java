/*
 * Opens an integration's request cycle in the shared web page. parseRequestCycle turns an
 * integration's configuration text into a RequestCycleI and rejects ones without a URL. A caller
 * that builds the page only from a non-null result therefore always has a URL to load when
 * initComponents runs.
 */
package com.jalladex.view.integration;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.campuslinks.BaseWebPage;

import org.json.JSONException;

/**
 * Runs an integration's web request cycle: shows the page its configuration starts from.
 */
public class RequestCyclePage extends BaseWebPage {
	
	@NonNull
	private final RequestCycleI requestCycle;
	
	public RequestCyclePage(MainView mainView, @NonNull RequestCycleI requestCycle) {
		super(mainView);
		this.requestCycle = requestCycle;
	}
	
	/**
	 * @return the request cycle in an integration's config_data JSON, null when it has none or no url
	 */
	@Nullable
	public static RequestCycleI parseRequestCycle(@Nullable String configData) {
		// Empty or null text returns null without trying to parse.
		if (StringUtils.isNullOrEmpty(configData)) {
			return null;
		}
		try {
			RequestCycleI requestCycle = ResourceFactory.parseResource(RequestCycleI.class, configData);
			// A parsed cycle with a null or empty url is treated like no cycle at all.
			return StringUtils.isNullOrEmpty(requestCycle.url) ? null : requestCycle;
		} catch (JSONException e) {
			return null;
		}
	}
	
	@Override
	protected int getWebViewId() {
		return R.id.subpage_webapp_webview;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EXTERNAL_WEBAPP;
	}
	
	@Override
	protected void initComponents(View view) {
		// The base page sets up its views first; the URL loads only after that.
		super.initComponents(view);
		webView.loadUrl(requestCycle.url);
	}
}
