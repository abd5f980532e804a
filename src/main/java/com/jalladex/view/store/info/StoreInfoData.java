/*
 * Holds a store together with its optional campus service and social group and two featured item
 * lists. From the store's isService flag and category_id it derives which detail page, title,
 * section name and analytics context apply. Every field is set once in the constructor.
 */
package com.jalladex.view.store.info;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;
import com.jalladex.view.MainView;
import com.jalladex.view.campusevents.EventsListPage;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;

import java.util.ArrayList;
import java.util.List;

class StoreInfoData {
	
	@Nullable
	private final CampusService campusService;
	@NonNull
	private final Store store;
	
	@Nullable
	private final SocialGroup socialGroup;
	private final int socialGroupId;
	
	@NonNull
	private final List<UIBFeaturedItem.Params> primaryItems = new ArrayList<>();
	@NonNull
	private final List<UIBFeaturedItem.Params> secondaryItems = new ArrayList<>();
	
	/**
	 * Copies the given lists into this object's own lists, so later changes to the caller's lists
	 * do not show here. A null list leaves the matching list empty.
	 */
	StoreInfoData(	@NonNull Store store,
					@Nullable CampusService campusService,
					int socialGroupId,
					@Nullable SocialGroup socialGroup,
					@Nullable List<UIBFeaturedItem.Params> primaryItems,
					@Nullable List<UIBFeaturedItem.Params> secondaryItems) {
		this.store = store;
		this.campusService = campusService;
		this.socialGroupId = socialGroupId;
		this.socialGroup = socialGroup;
		
		if (primaryItems != null) { this.primaryItems.addAll(primaryItems); }
		if (secondaryItems != null) { this.secondaryItems.addAll(secondaryItems); }
	}
	
	@Nullable
	public CampusService getCampusService() {
		return campusService;
	}
	
	public void openDetailPage(MainView mainView) {
		// Deals stores open the deals page; any other store opens its events list by store id.
		mainView.showPage(Store.isDealsStore(store) ? new DealsPage(mainView, store) : new EventsListPage(mainView, store.id));
	}
	
	@NonNull
	public List<UIBFeaturedItem.Params> getPrimaryItems() {
		return primaryItems;
	}
	
	@NonNull
	public List<UIBFeaturedItem.Params> getSecondaryItems() {
		return secondaryItems;
	}
	
	public String getLogoUrl() {
		return store.logo_url;
	}

	/**
	 * Services always map to the events context. Otherwise category_id 0 or 16 gives events and
	 * any other category gives deals, so category 5 gives STORE_HOME_DEALS.
	 */
	public AnalyticsAppAction getHomeContext() {
		if(store.isService){
			return AnalyticsAction.STORE_HOME_EVENTS;
		}else {
			if (store.category_id != 0 && store.category_id != 16) return AnalyticsAction.STORE_HOME_DEALS;
			else return AnalyticsAction.STORE_HOME_EVENTS;
		}
	}

	public int getSectionNameResId() {
		return Store.isDealsStore(store) ? R.string.deals : R.string.events;
	}
	
	@Nullable
	public SocialGroup getSocialGroup() {
		return socialGroup;
	}
	
	@NonNull
	public Store getStore() {
		return store;
	}
	
	/**
	 * Checked in order, so a service whose category is 16 still gets the service title rather than
	 * the team one.
	 */
	public int getDetailsTitleResId() {
		return  store.isService ? R.string.service_details :
				store.category_id == 0 ? R.string.club_details :
				store.category_id == 16 ? R.string.team_details : R.string.store_details;
	}
	
	public boolean hasSocialGroupMembers() {
		return socialGroup != null && socialGroup.member_count > 0;
	}
	
	/**
	 * Only a positive id counts; 0 or a negative id means no social group id.
	 */
	public boolean hasSocialGroupId() {
		return socialGroupId > 0;
		
	}
	
	public boolean isSocialGroupMember() {
		return socialGroup != null && socialGroup.is_member;
	}

}
