/*
 * Shows one campaign fetched by the id passed to the base details page: load issues the request
 * and show fills the views with the result. The action button appears only for a campaign link
 * that has a name, and its tap opens that link through CampusLinksPage.
 */
package com.jalladex.view.campaigns;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SchoolCampaign;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.campuslinks.CampusLinksPage;
import com.jalladex.view.page.ResourceDetailsPage;

/**
 * One school campaign, loaded by id: image, title, dates, description and, when the campaign has
 * one, a button to its campus link. The page closes with the HTTP code when the campaign cannot be
 * loaded.
 */
public class SchoolCampaignPage extends ResourceDetailsPage<SchoolCampaign> {

	public SchoolCampaignPage(@NonNull MainView mainView, int campaignId) {
		super(mainView, campaignId);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPAIGN_DETAILS;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campaigns;
	}

	@Override
	protected void load(@NonNull GetRequestCallBack<SchoolCampaign> callback) {
		// resourceId is the campaign id the constructor handed to the base class.
		controller.getRequestController().getSchoolCampaign(resourceId, callback);
	}

	@Override
	protected void show(@NonNull final SchoolCampaign campaign) {
		setTitleComponentText(campaign.title);
		imageView.setBitmapUrl(campaign.image_url);
		titleView.setText(campaign.title);
		// Epochs are seconds, multiplied by 1000L so the product is a long; a start of 0 or less
		// empties the subtitle, an end of 0 or less keeps only the start date, and two positive
		// values give "start - end".
		subtitleView.setText(campaign.start_epoch <= 0 ? "" :
				RETimeFormatter.dateToString(controller.getActivity(), campaign.start_epoch * 1000L, true)
				+ (campaign.end_epoch <= 0 ? "" : " - " + RETimeFormatter.dateToString(controller.getActivity(), campaign.end_epoch * 1000L, true)));
		descriptionView.setText(campaign.description);
		// Both a link object and a non-empty name are needed, because the name becomes the button
		// label.
		boolean hasLink = campaign.campus_link != null && !StringUtils.isNullOrEmpty(campaign.campus_link.name);
		// Visibility is set on every show, so a reload without a link hides a button shown
		// earlier.
		actionButton.setVisibility(hasLink ? View.VISIBLE : View.GONE);
		if (hasLink) {
			actionButton.setText(campaign.campus_link.name);
			actionButton.setOnClickListener(new ClickAction(AnalyticsAction.CAMPAIGN_LINK_BUTTON) {
				@Override
				public void onClickImpl(View view, @NonNull ClickCallback callback) {
					CampusLinksPage.openLink(mainView, campaign.campus_link);
					// The callback reports the campaign id, not the link.
					callback.completeWithItemId(campaign.id);
				}
			});
		}
	}
}
