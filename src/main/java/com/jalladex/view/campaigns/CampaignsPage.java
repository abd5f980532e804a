/*
 * Lists the school's campaigns a page at a time, passing the offset, limit and search text
 * unchanged to the campaign search request. Each row shows the campaign's title, description and
 * image, and a tap opens a SchoolCampaignPage for that campaign's id.
 */
package com.jalladex.view.campaigns;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SchoolCampaign;
import com.jalladex.view.MainView;
import com.jalladex.view.search.BaseResourceListPage;


/**
 * Searchable, paged list of the school's campaigns; a tap opens the campaign.
 */
public class CampaignsPage extends BaseResourceListPage<SchoolCampaign> {

	public CampaignsPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPAIGNS_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campaigns;
	}

	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		setResourceClickListener(new ItemSelectionListener<SchoolCampaign>() {
			@Override
			public void onItemSelected(@Nullable SchoolCampaign item, @NonNull ClickCallback callback) {
				// A null item returns early, so no page opens and the click callback is never
				// completed.
				if (item == null) {
					return;
				}
				openPage(new SchoolCampaignPage(mainView, item.id));
				callback.completeWithItemId(item.id);
			}
		});
	}

	@Override
	protected void loadResources(int offset, int limit, @NonNull String searchText, @NonNull final ListResultCallback<SchoolCampaign> callback) {
		// No filtering is done here; offset, limit and search text go out with the request as
		// given.
		controller.getRequestController().searchSchoolCampaigns(offset, limit, searchText, callback.asRequestCallBack());
	}

	@Override
	protected int getResourceId(@NonNull SchoolCampaign item) {
		return item.id;
	}

	@Override
	protected String getResourceTitle(@NonNull SchoolCampaign item) {
		return item.title;
	}

	@Nullable
	@Override
	protected ImageSource getResourceImage(@NonNull SchoolCampaign item) {
		// A new ImageSource is built from the campaign's image URL on each call.
		return new ImageSource(item.image_url);
	}

	@Override
	protected String getResourceDescription(@NonNull SchoolCampaign item) {
		return item.description;
	}
}
