/*
 * Lets the user choose whom to act as: either themselves or one of the stores returned by a paged,
 * searchable list. A header row for the current user is shown only while the search text is empty.
 * Selecting that row clears the choice, while selecting a store first fetches its chat channels.
 * finishWithStore writes the outcome to the account state through setUseAsMember and then closes
 * the page.
 */
package com.jalladex.view.social;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.UseAsMemberInfo;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.search.BaseResourceListPage;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

import app.ui.utils.ImageSources.ImageSource;

public class UseAsStorePage extends BaseResourceListPage {
	
	/**
	 * Stays null if there was no current user when initComponents ran, or if initComponents has
	 * not run yet; loadResources checks for this before touching it.
	 */
	@Nullable private View currentUserRow;

	public UseAsStorePage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	protected boolean isSearchEnabled() {
		return true;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.COMMUNITY_USE_AS_SELECTION;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.use_as_title;
	}

	@Override
	protected void loadResources(int offset, int limit, @NonNull String searchText, @NonNull ListResultCallback callback) {
		
		// The visibility change is posted to the UI thread so the view is only touched there. The
		// row is shown only when the search text is null or empty, so a search for "cafe" hides it
		// and clearing the search shows it again.
		controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (currentUserRow == null) {
					return;
				}
				
				currentUserRow.setVisibility(StringUtils.isNullOrEmpty(searchText) ? View.VISIBLE : View.GONE);
			}
		});
		
		// The result, which may be null, is passed straight to the paging callback, and offset and
		// limit are forwarded unchanged.
		controller.getRequestController().searchStores(offset, limit, searchText, new GetRequestCallBack<ResourcesListResource<Store>>() {

			@Override
			protected void requestResult(@Nullable ResourcesListResource<Store> storesListResource) {
				callback.onResult(storesListResource);
			}
		});
	}

	@Override
	protected int getResourceId(@NonNull AbstractResource abstractResource) {
		// The casts here and in the getters below assume every resource in this list is a Store,
		// which holds because loadResources only requests stores.
		return getStoreId((Store) abstractResource);
	}
	
	protected int getStoreId(final @NonNull Store store) {
		return store.id;
	}

	@Override
	protected String getResourceTitle(@NonNull AbstractResource abstractResource) {
		return getStoreName((Store) abstractResource);
	}
	
	protected String getStoreName(final @NonNull Store store) {
		return store.name;
	}

	@Override
	protected ImageSource getResourceImage(@NonNull AbstractResource abstractResource) {
		return getStoreLogo((Store) abstractResource);
	}
	
	protected ImageSource getStoreLogo(final @NonNull Store store) {
		return new ImageSource(store.logo_url);
	}

	@Override
	protected String getResourceDescription(@NonNull AbstractResource abstractResource) {
		return getStoreDescription((Store) abstractResource);
	}
	
	protected String getStoreDescription(final @NonNull Store store) {
		return store.description;
	}
	
	@Override
	public void initComponents(View v) {
		super.initComponents(v);
		
		// add current user first row
		User user = controller.getUserSession().getCurrentUser();
		if (user != null) {
			// The row shows the user's avatar as a circular image with the username as its title.
			// Tapping it calls chooseStore(null), which stores null as the use-as member and
			// closes the page.
			UIBImageRowItem currentUserRowBlock = (UIBImageRowItem) UIBlocksContainer.createUIBlock(controller.getActivity(), (UIBImageRowItem.Params) new UIBImageRowItem.Params(controller.getActivity()).setImage(new ImageSource(user.avatar_thumb_url)).setHasCircularImage(true).setTitle(user.username).setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					chooseStore(null);
					callback.complete();
				}
			}));
			
			currentUserRow = currentUserRowBlock.getInflatedView();
			addHeaderView(currentUserRow);
		}
		
		// when clicking on a store, request its chat channels
		setResourceClickListener(new ItemSelectionListener<Store>() {
			
			@Override
			public void onItemSelected(@Nullable Store selectedItem, @NonNull ClickCallback callback) {
				
				chooseStore(selectedItem);
				// The id passed to completeWithItemId is null when no store was selected.
				callback.completeWithItemId((selectedItem == null) ? null : selectedItem.id);
			}
			
			
		});
	}
	
	/**
	 * A null store finishes at once without any request. For a store, a wait view is shown while
	 * its channels load. If the result is null, the wait view is hidden and the page stays open so
	 * that another row can be picked.
	 */
	private void chooseStore(final @Nullable Store store) {
		if (store == null) {
			finishWithStore(null, null);
			return;
		}
		
		
		
		setWaitViewVisible(true);
		
		UseAsMemberInfo useAsMemberInfo = new UseAsMemberInfo(CommunityMemberType.STORE, store.id);
		controller.getRequestController().getChannels(useAsMemberInfo, new ResultCallback<List<Channel>>() {
			
			@Override
			public void result(@Nullable List<Channel> result) {
				
				if (result == null) {
					setWaitViewVisible(false);
					return;
				} 
				
				finishWithStore(store, result);
			}
		});
	}
	
	private void finishWithStore(@Nullable Store store, @Nullable List<Channel> storeChatChannels) {
		
		// The channel request can answer after the page has been killed, and this check keeps such
		// a late answer from changing the account state or closing the page.
		if (killed) {
			return;
		}
		
		Pair<UseAsMemberInfo, List<Channel>> storeAndChatChannels;
		// A Pair is stored only when both the store and its channels are present; otherwise null
		// is stored. The stored UseAsMemberInfo also carries the store's logo URL and name, unlike
		// the id-only one used for the channel request.
		if (store == null || storeChatChannels == null) {
			storeAndChatChannels = null;
		} else {
			storeAndChatChannels = new Pair<>(new UseAsMemberInfo(CommunityMemberType.STORE, store.id, store.logo_url, store.name), storeChatChannels);
		}
		
		controller.getAccountManager().getState().setUseAsMember(storeAndChatChannels);
		
		closeSubPageAsAutomaticAction();
		
	}

}
