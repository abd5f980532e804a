/*
 * Base for a page that fetches one resource by id and fills a fixed details layout. Subclasses
 * supply load, which issues the request, and show, which fills the bound views from the result.
 * Each time the view is added the page refreshes: refreshUIImpl shows the wait view, and the
 * answer is handled on the UI thread.
 */
package com.jalladex.view.page;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;

/**
 * One resource, loaded by id, on the details layout: image, title, subtitle, description and an
 * action button, hidden until the page shows it. The page closes with the HTTP code when the
 * resource cannot be loaded.
 */
public abstract class ResourceDetailsPage<T> extends SubPage {

	protected final int resourceId;

	protected WebImageView imageView;
	protected TextView titleView;
	protected TextView subtitleView;
	protected TextView descriptionView;
	protected Button actionButton;

	protected ResourceDetailsPage(@NonNull MainView mainView, int resourceId) {
		super(mainView);
		this.resourceId = resourceId;
	}

	/**
	 * Requests the resource.
	 */
	protected abstract void load(@NonNull GetRequestCallBack<T> callback);

	/**
	 * Runs on the UI thread with a non-null resource, after the views are bound and the wait view
	 * is hidden; it may reveal actionButton.
	 */
	protected abstract void show(@NonNull T resource);

	@Override
	protected Integer getLogEventPageViewedExtraId() {
		// Gives the resource id as the extra id of the page-viewed log event.
		return resourceId;
	}

	@Override
	public String getPageUniqueID() {
		return super.getPageUniqueID() + resourceId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_resource_details;
	}

	@Override
	protected void initComponents(View v) {
		imageView = v.findViewById(R.id.subpage_resource_details_image);
		titleView = v.findViewById(R.id.subpage_resource_details_title);
		subtitleView = v.findViewById(R.id.subpage_resource_details_subtitle);
		descriptionView = v.findViewById(R.id.subpage_resource_details_description);
		actionButton = v.findViewById(R.id.subpage_resource_details_action_button);
		actionButton.setVisibility(View.GONE);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		setWaitViewVisible(true);
		load(new GetRequestCallBack<T>() {
			@Override
			public void requestResult(@Nullable final T resource, final int httpCode, String body) {
				// The answer can come in off the UI thread, so all view work is posted to it.
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						if (resource == null) {
							closeSubPageWithHttpErrorCode(httpCode);
						} else {
							show(resource);
						}
						// runAfter runs on both paths, after the page is filled or while it
						// closes.
						runAfter.run();
					}
				});
			}
		});
	}
}
