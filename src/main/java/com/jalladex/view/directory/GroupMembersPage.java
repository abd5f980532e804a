/*
 * Shows a club's members as a paged list: leaders come first under a section title, regular
 * members under a second one, and each user row opens that user's profile. Without a positive club
 * id, the store's first club-type social group supplies one on the first load. Each page of users
 * is fetched from the server, then processed on the UI thread. There, title strings are inserted,
 * the page is trimmed to the requested size, and the delivered title rows are counted so later
 * pages can shift their server offsets. A not-a-member error becomes a single title row saying the
 * list is visible to members.
 */
package com.jalladex.view.directory;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.uicomponents.CommunityMemberList;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBUserRowItem;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersPage extends SubPage {
	
	/**
	 * May be null, in which case storeId is -1. The store's category decides the wording of the
	 * section titles.
	 */
	@Nullable
	private final Store store;
	private final int storeId;
	
	/**
	 * Not final because loadPage replaces a non-positive id with the one found for the store.
	 */
	private int clubId;
	private CommunityMemberList membersAdapter;
	
	public GroupMembersPage(MainView mainView, @Nullable Store store, int clubId) {
		super(mainView);
		this.store = store;
		storeId = this.store != null ? this.store.id : -1;
		this.clubId = clubId;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_group_members_list;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.members_list;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SOCIAL_GROUP_MEMBERS_LIST;
	}
	
	@Override
	public void initComponents(View view) {
		final REPullRecyclerView recyclerView = (REPullRecyclerView) view.findViewById(R.id.subpage_group_members_listview);
		
		membersAdapter = createMembersAdapter(recyclerView);
		recyclerView.setAdapter(membersAdapter);

		membersAdapter.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
			@Override
			public void onItemSelected(@Nullable AbstractUIBParams params, @NonNull ClickCallback clickcallback) {
				Object item = AbstractUIBParams.getAssociatedObject(params);
				
				if (item != null) {
					if (item instanceof String) {
						// Section titles are not selectable
					} else {
						// Only User rows are selectable, so any other object reaching this branch
						// is taken to be a User.
						User user = (User) item;
						int userId = user.id;
						
						UserProfileNavigator.openProfile(mainView, userId);
						
						clickcallback.completeWithItemId(userId);
					}
				}
			}
		});
		
		refreshUI();
	}
	
	private CommunityMemberList createMembersAdapter(REPullRecyclerView recyclerView) {
		return new CommunityMemberList<Object>(controller.getActivity(),
				recyclerView, UIBListSectionTitle.Params.class, UIBUserRowItem.Params.class) {
			
			// Both stay -1 until the matching title is inserted, and both are reset when a load
			// starts at index 1. firstMemberIndex is a position within the page that received the
			// title, not a list-wide index.
			private int firstLeaderIndex = -1;
			private int firstMemberIndex = -1;
			// Title rows delivered so far, counted after trimming.
			private int titleRowCount = 0;
			
			// Moves processResult onto the UI thread, so the title counters are only ever changed
			// there.
			private void deliverResult(final int loadStartIndex, final int loadEndIndex, final List<Object> resources, final @NonNull ListResultCallback<Object> callback) {
				// The result is processed on the UI thread
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						processResult(loadStartIndex, loadEndIndex, resources, callback);
					}
				});
			}
			
			private void processResult(final int loadStartIndex, final int loadEndIndex, final List<Object> resources, final @NonNull ListResultCallback<Object> callback) {
				// A start of 1 is a fresh load, so the title state starts over.
				if (loadStartIndex == 1) {
					firstLeaderIndex = -1;
					firstMemberIndex = -1;
					titleRowCount = 0;
				}
				
				if (resources == null) {
					callback.onItemsLoaded(null);
					return;
				}
				
				// A list holding a single null is the marker requestMembers builds for the
				// not-a-member error.
				if (resources.size() == 1 && resources.get(0) == null) {
					// NOT A MEMBER error
					resources.clear();
					
					resources.add(controller.getActivity().getString(getMembersTitleRes(store)) + " - " + controller.getActivity().getString(R.string.visible_to_members));
					callback.onItemsLoaded(resources);
					return;
				}
				
				// The leader title is added only on the first page, and only when its first user
				// is a leader. If the first user is a regular member, no titles are added, because
				// the member title needs firstLeaderIndex to be set.
				if (firstLeaderIndex == -1 && loadStartIndex == 1) {
					// Add first leader index
					if (!resources.isEmpty() && isLeader(resources.get(0))) {
						firstLeaderIndex = 0;
						resources.add(firstLeaderIndex, controller.getActivity().getString(getLeadersTitleRes(store)));
					}
				}
				
				// Goes before the first regular member on whichever page one first appears. For
				// example, the page [L1, L2, M1] becomes [leaders title, L1, L2, members title,
				// M1].
				if (firstLeaderIndex != -1 && firstMemberIndex == -1) {
					for (int i = 0; i < resources.size(); i++) {
						if (isRegularMember(resources.get(i))) {
							firstMemberIndex = i;
							resources.add(firstMemberIndex, controller.getActivity().getString(getMembersTitleRes(store)));
							break;
						}
					}
				}
				
				
				// For start 1 and end 20, this is 20. If two titles were inserted into 20 users,
				// the last two users are dropped here. They are requested again on the next page,
				// whose server start is shifted back by titleRowCount: start 21 requests from 19.
				int callbackLoadSize = loadEndIndex + 1 - loadStartIndex;
				
				// Trim the result to the size of the requested range
				while (!resources.isEmpty() && resources.size() > callbackLoadSize) {
					resources.remove(resources.size() - 1);
				}
				
				// A running total across pages, read by requestMembers for later offsets.
				for (Object resource : resources) {
					if (resource instanceof String) {
						titleRowCount++;
					}
				}
				
				callback.onItemsLoaded(resources);
			}
			
			private void requestMembers(final int loadStartIndex, final int loadEndIndex,
					final @NonNull ListResultCallback<Object> callback) {
				// Title rows shown on earlier pages shift member positions by their count.
				// Start 1 has no title rows before it.
				final int memberStartIndex = loadStartIndex - (loadStartIndex == 1 ? 0 : titleRowCount);
				// Members are never requested from below index 1
				final int safeMemberStartIndex = Math.max(1, memberStartIndex);
				final int start = loadStartIndex;
				final int end = loadEndIndex;
				
				// end is 0 or less only when loadCount is small enough, for example start 1 with
				// count 0. Then an empty list is delivered without a request.
				if (end > 0) {
					controller.getRequestController().getGroupMembers(clubId, safeMemberStartIndex, end, new GetRequestCallBack<ResourcesListResource<User>>() {
						@Override
						protected void requestResult(ResourcesListResource<User> resources, int errorType, String errorMessage) {
							
							List<Object> differentModelSortedList = null;
							// The not-a-member error becomes the [null] marker. A null response
							// without that error stays null, and processResult passes it on as
							// null.
							if (UserGetRequestParamSet.isNotMemberErrorResponse(errorType, errorMessage)) {
								differentModelSortedList = new ArrayList<Object>();
								differentModelSortedList.add(null);
							} else if (resources != null) {
								differentModelSortedList = new ArrayList<Object>(resources.resourcesList);
							}
							
							deliverResult(start, end, differentModelSortedList, callback);
						}
					});
				} else {
					deliverResult(start, end, new ArrayList<Object>(), callback);
				}
			}
			
			private boolean isLeader(Object object) {
				if (object instanceof User) {
					return ((User) object).isSpecialMember();
				}
				return false;
			}
			
			private boolean isRegularMember(Object object) {
				if (object instanceof User) {
					return !((User) object).isSpecialMember();
				}
				return false;
			}
			
			@Override
			protected void loadPage(final int loadStartIndex, final int loadCount, final @NonNull ListResultCallback<Object> callback) {
				// With no club id, the store's first club-type social group is taken as the club.
				// Its members are then requested for this page.
				if (clubId <= 0) {
					controller.getRequestController().getStoreSocialGroups(
							storeId, SocialGroup.SocialGroupType.TYPE_STORE_CLUB.code, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
								@Override
								protected void requestResult(ResourcesListResource<SocialGroup> resource) {
									if (resource != null && !resource.resourcesList.isEmpty()) {
										clubId = resource.resourcesList.get(0).id;
										requestMembers(loadStartIndex, loadStartIndex + loadCount - 1, callback);
									} else {
										// With no club group found, the raw response, null or
										// empty, goes straight to the callback and no members are
										// requested.
										callback.onResult(resource);
									}
								}
							});
				} else {
					requestMembers(loadStartIndex, loadStartIndex + loadCount - 1, callback);
				}
			}
			
			@Override
			protected boolean isSelectable(AbstractUIBParams item) {
				// Only User rows can be selected, and only when the base class also allows it.
				return AbstractUIBParams.getAssociatedObject(item) instanceof User && super.isSelectable(item);
			}
			
			@Override
			protected int getObjectId(@NonNull Object item) {
				if (item instanceof User) {
					return ((User) item).id;
				}
				return 0;
			}
			
			@Override
			protected int getExtraItemCount() {
				// Adds two to the base count. processResult inserts at most two title rows per
				// load starting at index 1.
				return super.getExtraItemCount() + 2;
			}
			
			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull Object item) {
				AbstractUIBParams params = null;
				if (item instanceof User) {
					String itemRoleDescription = null;
					User user = (User) item;
					// Leaders show their member_position when it is non-empty. Regular members get
					// no description.
					if (user.isSpecialMember() && !StringUtils.isEmpty(user.member_position)) {
						itemRoleDescription = user.member_position;
					}
					params = new UIBUserRowItem.Params(controller.getActivity()).setUser(user).setDescription(
							itemRoleDescription);
				} else {
					// Any non-User item here is a title string.
					params = new UIBListSectionTitle.Params(controller.getActivity()).setTitleText(item.toString());
				}
				
				return params;
			}
		};
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Ends the adapter's refresh state once the base refresh has run.
		membersAdapter.finishRefresh();
	}
	
	/**
	 * Returns store_leaders without a store, store_players when the store's category_id is 16, and
	 * store_executives otherwise.
	 */
	private static int getLeadersTitleRes(Store store) {
		if (store == null) {
			return R.string.store_leaders;
		}
		if (store.category_id == 16) {
			return R.string.store_players;
		}
		return R.string.store_executives;
	}
	
	/**
	 * Returns members without a store or for most categories, and store_fans when category_id is
	 * 16.
	 */
	private static int getMembersTitleRes(Store store) {
		if (store == null) {
			return R.string.members;
		}
		if (store.category_id == 16) {
			return R.string.store_fans;
		}
		return R.string.members;
	}
	
}
