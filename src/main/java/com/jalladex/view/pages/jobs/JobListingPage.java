/*
 * Fills the shared resource-details layout with one job listing: logo, title, an
 * employer-and-location line, the description and an apply button. The listing is fixed at
 * construction. Its id keys both the page's unique ID and the page-view log, and all views are
 * filled once in initComponents.
 */
package com.jalladex.view.pages.jobs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

/**
 * One job listing: employer logo, title, employer and location, description, and an "Apply"
 * button that opens the listing's application link when it has one.
 */
public class JobListingPage extends SubPage {

	@NonNull
	private final JobListing job;

	public JobListingPage(@NonNull MainView mainView, @NonNull JobListing job) {
		super(mainView);
		this.job = job;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.JOB_LISTING;
	}

	@Override
	protected Integer getLogEventPageViewedExtraId() {
		// Logged with the page view as its extra id.
		return job.id;
	}

	@Override
	public String getPageUniqueID() {
		// Appending the job id gives each listing its own page ID, so two different jobs never
		// share one.
		return super.getPageUniqueID() + job.id;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_resource_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.job_details;
	}

	@Override
	protected void initComponents(View v) {
		WebImageView imageView = v.findViewById(R.id.subpage_resource_details_image);
		TextView title = v.findViewById(R.id.subpage_resource_details_title);
		TextView subtitle = v.findViewById(R.id.subpage_resource_details_subtitle);
		TextView description = v.findViewById(R.id.subpage_resource_details_description);
		Button applyButton = v.findViewById(R.id.subpage_resource_details_action_button);

		imageView.setBitmapUrl(job.logo_url);
		title.setText(job.title);
		// Employer "Library" with location "Main campus" gives "Library - Main campus"; a null or
		// empty location leaves just the employer name.
		subtitle.setText(StringUtils.isNullOrEmpty(job.location) ? job.employer_name : job.employer_name + " - " + job.location);
		description.setText(job.description);
		applyButton.setText(R.string.apply);
		// Hidden when there is no apply URL, so the click handler below only runs when one exists.
		applyButton.setVisibility(StringUtils.isNullOrEmpty(job.apply_url) ? View.GONE : View.VISIBLE);
		applyButton.setOnClickListener(new ClickAction(AnalyticsAction.JOB_APPLY_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// Opens the link inside the app and logs the click with the job's id.
				controller.openLinkInApp(job.apply_url);
				callback.completeWithItemId(job.id);
			}
		});
	}
}
