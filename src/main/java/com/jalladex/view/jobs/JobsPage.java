/*
 * Fills the shared resource list page with job listings. The base page asks loadResources for each
 * page of results with an offset, a limit and the current search text. It maps each listing to its
 * id, title, employer line and logo through the getResource methods. initComponents adds the tap
 * handler that opens JobListingPage.
 */
package com.jalladex.view.jobs;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.view.MainView;
import com.jalladex.view.search.BaseResourceListPage;
import com.jalladex.view.pages.jobs.JobListingPage;

/**
 * Searchable, paged list of job listings; a tap opens the listing.
 */
public class JobsPage extends BaseResourceListPage<JobListing> {

	public JobsPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.JOBS_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.jobs;
	}

	@Override
	public void initComponents(View rootView) {
		// The base setup runs before the click listener is set.
		super.initComponents(rootView);
		setResourceClickListener(new ItemSelectionListener<JobListing>() {
			@Override
			public void onItemSelected(@Nullable JobListing item, @NonNull ClickCallback callback) {
				if (item == null) {
					return;
				}
				// The listing page opens before the callback reports the listing's id.
				openPage(new JobListingPage(mainView, item));
				callback.completeWithItemId(item.id);
			}
		});
	}

	@Override
	protected void loadResources(int offset, int limit, @NonNull String searchText, @NonNull final ListResultCallback<JobListing> callback) {
		// Offset, limit and search text go straight to the server search; the list callback, in
		// request form, receives the results.
		controller.getRequestController().searchJobListings(offset, limit, searchText, callback.asRequestCallBack());
	}

	@Override
	protected int getResourceId(@NonNull JobListing item) {
		return item.id;
	}

	@Override
	protected String getResourceTitle(@NonNull JobListing item) {
		return item.title;
	}

	@Nullable
	@Override
	protected ImageSource getResourceImage(@NonNull JobListing item) {
		// A new ImageSource is built from logo_url for every listing.
		return new ImageSource(item.logo_url);
	}

	@Override
	protected String getResourceDescription(@NonNull JobListing item) {
		// The employer's name serves as the row's description line.
		return item.employer_name;
	}
}
