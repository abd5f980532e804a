package com.jalladex.view.campaigns;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SchoolCampaign;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.campuslinks.CampusLinksPage;
import com.jalladex.view.page.SubPage;

/**
 * One school campaign, loaded by id: image, title, dates, description and, when the campaign has
 * one, a button to its campus link. The page closes with the HTTP code when the campaign cannot be
 * loaded.
 */
public class SchoolCampaignPage extends SubPage {

	private final int campaignId;

	private WebImageView imageView;
	private TextView titleView;
	private TextView subtitleView;
	private TextView descriptionView;
	private Button actionButton;

	public SchoolCampaignPage(@NonNull MainView mainView, int campaignId) {
		super(mainView);
		this.campaignId = campaignId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPAIGN_DETAILS;
	}

	@Override
	protected Integer getLogEventPageViewedExtraId() {
		return campaignId;
	}

	@Override
	public String getPageUniqueID() {
		return super.getPageUniqueID() + campaignId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_resource_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campaigns;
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
		controller.getRequestController().getSchoolCampaign(campaignId, new GetRequestCallBack<SchoolCampaign>() {
			@Override
			public void requestResult(@Nullable final SchoolCampaign campaign, final int httpCode, String body) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						if (campaign == null) {
							closeSubPageWithHttpErrorCode(httpCode);
						} else {
							show(campaign);
						}
						runAfter.run();
					}
				});
			}
		});
	}

	private void show(@NonNull final SchoolCampaign campaign) {
		setTitleComponentText(campaign.title);
		imageView.setBitmapUrl(campaign.image_url);
		titleView.setText(campaign.title);
		subtitleView.setText(campaign.start_epoch <= 0 ? "" :
				RETimeFormatter.dateToString(controller.getActivity(), campaign.start_epoch * 1000L, true)
				+ (campaign.end_epoch <= 0 ? "" : " - " + RETimeFormatter.dateToString(controller.getActivity(), campaign.end_epoch * 1000L, true)));
		descriptionView.setText(campaign.description);
		boolean hasLink = campaign.campus_link != null && !StringUtils.isNullOrEmpty(campaign.campus_link.name);
		actionButton.setVisibility(hasLink ? View.VISIBLE : View.GONE);
		if (hasLink) {
			actionButton.setText(campaign.campus_link.name);
			actionButton.setOnClickListener(new ClickAction(AnalyticsAction.CAMPAIGN_LINK_BUTTON) {
				@Override
				public void onClickImpl(View view, @NonNull ClickCallback callback) {
					CampusLinksPage.openLink(mainView, campaign.campus_link);
					callback.completeWithItemId(campaign.id);
				}
			});
		}
	}
}
