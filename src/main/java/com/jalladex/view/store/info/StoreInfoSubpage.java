/*
 * Shows a store's details as a stack of UI blocks filled from StoreInfoData. initComponents hands
 * the layout's block container to addStoreInfoBlocks. That method adds an optional activity block,
 * then location, address, phone, email, website, Twitter, link previews and description in that
 * order, and returns the location block. The page keeps that block so kill can release it after
 * the base class cleanup. addStoreInfoBlocks is static and package-visible, so it can fill any
 * container given the controller, main view and data.
 */
package com.jalladex.view.store.info;

import app.ui.controller.AppController;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.analytics.click.action.params.AnalyticsParams;
import com.jalladex.view.MainView;
import com.jalladex.view.campuslinks.CampusLinkDetailsPage;
import com.jalladex.view.page.attendance.ServiceActivityPage;
import com.jalladex.view.page.attendance.StoreActivityPage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBEmail;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBLocationString;
import com.jalladex.view.uicomponents.uiblock.UIBMyActivity;
import com.jalladex.view.uicomponents.uiblock.UIBPhone;
import com.jalladex.view.uicomponents.uiblock.UIBWebLink;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class StoreInfoSubpage extends SubPage {
	
	@NonNull
	private final StoreInfoData infoData;
	
	/**
	 * Null until initComponents runs; kept only so kill can release it.
	 */
	private UIBLocation locationBlock;
	
	StoreInfoSubpage(@NonNull MainView mainView, @NonNull StoreInfoData infoData) {
		super(mainView);
		
		this.infoData = infoData;
	}
	
	@Override
	protected int getTitleStringResId() {
		return infoData.getDetailsTitleResId();
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.STORE_INFO;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_store_info;
	}
	
	@Override
	protected void initComponents(View root_view) {
		UIBlocksContainer uib_container = root_view.findViewById(R.id.subpage_store_info_uiblock);
		
		locationBlock = addStoreInfoBlocks(controller, mainView, infoData, uib_container);
	}
	
	@Override
	public void kill() {
		super.kill();
		
		UIBLocation.kill(locationBlock);
	}
	
	static UIBLocation addStoreInfoBlocks(@NonNull AppController controller, @NonNull MainView mainView, @NonNull StoreInfoData infoData, UIBlocksContainer uib_container) {
		Store store = infoData.getStore();
		CampusService campus_service = infoData.getCampusService();
		
		boolean separator_after = true;
		// One params object asking for a separator after the block is shared by every block added
		// below, except the location block.
		UIBlocksContainer.UIBAddParams uibap = new UIBlocksContainer.UIBAddParams().setSeparatorAfter(separator_after);

		// The activity block appears when the campus service keeps a provider attendance log or
		// the store keeps an event attendance log.
		if ((campus_service != null && campus_service.has_service_provider_attendance_log) || infoData.getStore().has_event_attendance_log) {
			//my activity UIB
			UIBMyActivity uib_my_activity = uib_container.addUIBlockItem(controller.getActivity(), UIBMyActivity.class, uibap);
			uib_my_activity.setParams(new UIBMyActivity.Params(controller.getActivity())
					.setTitle(R.string.my_activity)
					.setOnClickListener(new ClickAction(AnalyticsAction.STORE_MY_ACTIVITY_BUTTON) {

						@Override
						public void onClickImpl(View v_id, @NonNull ClickCallback callback) {
							// Whenever a campus service exists its activity page opens, even if
							// only the store has the log. The store page opens only when there is
							// no campus service. The callback is completed after the page is
							// shown.
							if (campus_service == null) {
								//store has event attendance log
								mainView.showPage(new StoreActivityPage(mainView, store.id));
							} else {
								mainView.showPage(new ServiceActivityPage(mainView, campus_service.id));
							}
							callback.complete();
						}
					}));
		}
		
		// All blocks are added in display order before any of them is filled. The location block
		// gets no add params.
		UIBLocation uib_location = uib_container.addUIBlockItem(controller.getActivity(), UIBLocation.class);
		UIBLocationString uib_address = uib_container.addUIBlockItem(controller.getActivity(), UIBLocationString.class, uibap);
		UIBPhone uib_phone = uib_container.addUIBlockItem(controller.getActivity(), UIBPhone.class, uibap);
		UIBEmail uib_email = uib_container.addUIBlockItem(controller.getActivity(), UIBEmail.class, uibap);
		UIBWebLink uib_website = uib_container.addUIBlockItem(controller.getActivity(), UIBWebLink.class, uibap);
		UIBWebLink uib_twitter = uib_container.addUIBlockItem(controller.getActivity(), UIBWebLink.class, uibap);
		UIBLinkPreviewsGroup uib_link_previews = uib_container.addUIBlockItem(controller.getActivity(), UIBLinkPreviewsGroup.class, uibap);
		UIBDescription uib_description = uib_container.addUIBlockItem(controller.getActivity(), UIBDescription.class, uibap);

		{
			// Passes null as the second argument, along with the store's coordinates.
			uib_location.setLocationInfo(controller, null, store.latitude, store.longitude);
		}
		uib_address.setParams(new UIBLocationString.Params(controller.getActivity())
				.setLocationString(AbstractResourceWithLocation.getLocationString(store))
				.setLatLng(store.latitude, store.longitude));

		uib_phone.setParams(new UIBPhone.Params(controller.getActivity()).setPhoneNumber(store.phone));

		uib_email.setParams(new UIBEmail.Params(controller.getActivity()).setEmail(store.email));

		uib_website.setParams(new UIBWebLink.Params(controller.getActivity()).setLinkUrl(store.website));
		// A missing twitter_info or an empty handle gives the block a null link. Otherwise the
		// shown text is "@" plus the handle. A click opens a campus link page for the profile
		// address built from the bare handle, so handle "club" shows "@club".
		if (store.twitter_info == null || StringUtils.isEmpty(store.twitter_info.twitter_handle)) {
			uib_twitter.setParams(new UIBWebLink.Params(controller.getActivity()).setLinkUrl(null));
		} else {
			String twitter_handle = store.twitter_info.twitter_handle;
			String twitter_link = "@" + twitter_handle;
			uib_twitter.setParams(new UIBWebLink.Params(controller.getActivity()).setLinkUrl(twitter_link));

			uib_twitter.setOnClickListener(new ClickAction(AnalyticsAction.TWITTER_SUB_TAB) {
				@Override
				public void onClickImpl(View v_id, @NonNull ClickCallback callback) {
					mainView.showPage(new CampusLinkDetailsPage(mainView, new CampusLink(twitter_handle, "https://twitter.com/" + twitter_handle)));
					callback.complete();
				}
			});
		}

		// link clicks are tracked against the campus service when there is one, else the store
		int input = (campus_service == null) ? store.id : campus_service.id;
		AnalyticsParams analyticsParams = new AnalyticsParams(input);

		uib_link_previews.setParams(new UIBLinkPreviewsGroup.Params(controller.getActivity())
				.setLinksMetadataList(store.metadata)
				.setLinkClickAnalyticsActionParams(analyticsParams));

		uib_description.setText(store.description);
		// The description's link clicks use the same analytics params as the link previews.
		uib_description.setLinkClickAnalyticsActionParams(analyticsParams);


		// Returned so the caller can release the location block later, as kill does for this page.
		return uib_location;
	}
}
