/*
 * Shows one store and, if it has a club group, that group's members button and posts.
 * refreshUIImpl loads the store first, then its store-club groups, and showStore fills the views
 * on the UI thread. The click handlers and the info button all read infoData, which is null until
 * the first load completes, so taps before then do nothing except complete their callbacks. The
 * posts page is built once on the first load that finds a group, and later refreshes only reload
 * it.
 */
package com.jalladex.view.store.info;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.NotificationHandler;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.directory.GroupMembersPage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.socialgroup.posts.SocialGroupThreadsPage;

import java.util.List;

/**
 * A store, club or team: logo and name, a button to its events or deals and, when it has a club
 * group, a button to the group's members and the group's posts; the header's info button opens its
 * full information (StoreInfoSubpage). Opened with a notification id, it marks that social group
 * notification as viewed.
 */
public class StorePage extends SubPage {

	private final int storeId;
	@Nullable
	private final Integer notificationId;

	private WebImageView logoView;
	private TextView nameTextView;
	private Button sectionButton;
	private Button membersButton;
	@Nullable
	private StoreInfoData infoData;
	private View postsView;
	@Nullable
	private SocialGroupThreadsPage postsPage;

	public StorePage(@NonNull MainView mainView, int storeId) {
		super(mainView);
		this.storeId = storeId;
		this.notificationId = null;
	}

	public StorePage(@NonNull MainView mainView, int storeId, @Nullable Integer notificationId) {
		super(mainView);
		this.storeId = storeId;
		this.notificationId = notificationId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.STORE_HOME;
	}

	@Override
	protected Integer getLogEventPageViewedExtraId() {
		return storeId;
	}

	@Override
	public String getPageUniqueID() {
		// Appending the store id gives each store its own page id.
		return super.getPageUniqueID() + storeId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_store;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.store_details;
	}

	@Override
	protected void getViewedNotification(List<Pair<NotificationHandler.ViewedNotification, Integer>> result) {
		// The page reports one viewed notification of the new-thread kind, and only when it was
		// opened with a notification id.
		if (notificationId != null) {
			result.add(new Pair<>(NotificationHandler.ViewedNotification.NEW_SOCIAL_GROUP_THREAD, notificationId));
		}
	}

	@Override
	protected void initComponents(View v) {
		logoView = v.findViewById(R.id.subpage_store_logo);
		nameTextView = v.findViewById(R.id.subpage_store_name_textview);
		sectionButton = v.findViewById(R.id.subpage_store_section_button);
		membersButton = v.findViewById(R.id.subpage_store_members_button);
		postsView = v.findViewById(R.id.subpage_store_posts);
		sectionButton.setOnClickListener(new ClickAction(AnalyticsAction.STORE_SECTION_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				if (infoData != null) {
					infoData.openDetailPage(mainView);
				}
				callback.complete();
			}
		});
		membersButton.setOnClickListener(new ClickAction(AnalyticsAction.STORE_MEMBERS_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				if (infoData != null) {
					// Group id 0 is passed when the store has no club group.
					openPage(new GroupMembersPage(mainView, infoData.getStore(), infoData.getSocialGroup() == null ? 0 : infoData.getSocialGroup().id));
				}
				callback.complete();
			}
		});
		// Both buttons stay hidden until showStore knows the store and its group.
		sectionButton.setVisibility(View.GONE);
		membersButton.setVisibility(View.GONE);
	}

	@Override
	protected void actionInfoButton(@NonNull ClickCallback callback) {
		if (infoData != null) {
			openPage(new StoreInfoSubpage(mainView, infoData));
		}
		callback.complete();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The store is reloaded each time the page's view is added, not only the first time.
		refreshUI();
	}

	/**
	 * Loads the store, then its club group; the page closes with the HTTP code when the store
	 * cannot be loaded.
	 */
	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		setWaitViewVisible(true);
		controller.getRequestController().getStore(storeId, new GetRequestCallBack<Store>() {
			@Override
			public void requestResult(@Nullable final Store store, int httpCode, String body) {
				if (store == null) {
					// When the store cannot be loaded, the page closes with the request's HTTP
					// code. runAfter still runs so the refresh is always completed.
					closeSubPageWithHttpErrorCode(httpCode);
					runAfter.run();
					return;
				}
				// The group request starts only after the store has loaded, and it asks only for
				// groups of the store-club type.
				controller.getRequestController().getStoreSocialGroups(store.id, SocialGroup.SocialGroupType.TYPE_STORE_CLUB.code, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
					@Override
					public void requestResult(@Nullable ResourcesListResource<SocialGroup> groups) {
						// Only the first group is used. A failed request or an empty list both
						// leave group null, and the store is still shown, just without members or
						// posts.
						final SocialGroup group = (groups == null || groups.resourcesList.isEmpty()) ? null : groups.resourcesList.get(0);
						// The groups response is handled by posting to the UI thread, because
						// showStore changes views; runAfter runs only after the views are filled.
						controller.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showStore(store, group);
								runAfter.run();
							}
						});
					}
				});
			}
		});
	}

	private void showStore(@NonNull Store store, @Nullable SocialGroup group) {
		// Group id 0 stands for no group here; hasSocialGroupId decides whether the members button
		// shows.
		infoData = new StoreInfoData(store, null, group == null ? 0 : group.id, group, null, null);
		setTitleComponentText(infoData.getDetailsTitleResId());
		logoView.setBitmapUrl(store.logo_url);
		nameTextView.setText(store.name);

		sectionButton.setText(infoData.getSectionNameResId());
		sectionButton.setVisibility(View.VISIBLE);
		membersButton.setVisibility(infoData.hasSocialGroupId() ? View.VISIBLE : View.GONE);
		postsView.setVisibility(group == null ? View.GONE : View.VISIBLE);
		if (group != null) {
			if (postsPage == null) {
				// bindViews attaches the posts page to postsView once; later refreshes skip this
				// and only reload.
				postsPage = new SocialGroupThreadsPage(controller, this, group);
				postsPage.bindViews(postsView);
			}
			postsPage.reload();
		}
		// The wait view is hidden only once the store has been shown.
		setWaitViewVisible(false);
	}
}
