/*
 * Adapter that feeds campus wall threads to the shared wall post list and maps each thread's
 * fields to the row accessors the base class asks for. loadPage requests pages filtered by the
 * feed view's category and search text, and by owner when showsOnlyOwnPosts is true, and updates
 * the empty view on the first page. Opening a thread's comments stores it in openedPost, and when
 * the navigator page updates again, that one thread is reloaded. Edits, deletes and flags go
 * through the request controller and reload the whole feed on success.
 */
package com.jalladex.view.wallpost.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsSubPage;
import com.jalladex.view.page.wall.posts.details.pages.CommentDetailsPage;
import com.jalladex.view.page.wall.posts.details.pages.LikeDetailsPage;
import com.jalladex.view.profile.edit.TextEditPage;
import com.jalladex.view.social.SocialSubPage;
import com.jalladex.view.social.WhoLikedPostPage;
import com.jalladex.view.wall.threads.EmptyFeedView;
import com.jalladex.view.wall.threads.FeedListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.model.listener.CampusListener;
import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;

/**
 * The rows of the campus wall: its threads, page by page, for the category and search text of the
 * feed view, or only the user's own threads.
 */
public class FeedListComponent extends WallPostAdapter<CampusWallThread> {
	
	@NonNull
	private final FeedListView feedView;
	@NonNull
	private final EmptyFeedView emptyFeedView;
	/** The thread whose comments are open: refreshed once the list's page shows again. */
	@Nullable
	private CampusWallThread openedPost;
	
	public FeedListComponent(MainView page, BasePage navigator, @NonNull FeedListView feedView, PullToRefreshListViewContainer listViewContainer,
			@NonNull EmptyFeedView emptyFeedView, @Nullable Integer highlightedPostId) {
		super(page, navigator, listViewContainer, highlightedPostId);
		this.feedView = feedView;
		this.emptyFeedView = emptyFeedView;
		// The listener fires on every page update, but only an update of this adapter's own
		// navigator with a stored thread does anything, and the thread is dropped after one
		// refresh.
		navigator.addModelListener(new CampusListener() {
			@Override
			public void onPageUpdated(@NonNull BasePage updatedPage) {
				if (updatedPage == FeedListComponent.this.navigator && openedPost != null) {
					refreshPost(openedPost);
					openedPost = null;
				}
			}
		});
	}
	
	/**
	 * True to list only the threads of the signed-in user.
	 */
	protected boolean showsOnlyOwnPosts() {
		return false;
	}
	
	@Override
	protected int getItemUniqueId(Object item) {
		return ((CampusWallThread) item).id;
	}
	
	@Override
	protected void loadPage(final int offset, final int limit, final Runnable onSuccess, final Runnable onFailure) {
		// The category and search text are read from the feed view at each load, so a reload picks
		// up their current values.
		SocialPostCategory category = feedView.getCategory();
		Integer ownerId = null;
		if (showsOnlyOwnPosts()) {
			User user = appController.getUserSession().getCurrentUser();
			if (user == null) {
				// With no user to filter by, the page is completed with a null result instead of
				// asking for every thread.
				onPageLoaded(offset, limit, onSuccess, onFailure, null);
				return;
			}
			ownerId = user.id;
		}
		appController.getRequestController().getCampusWallThreads(offset, limit, category == null ? null : category.id, ownerId, feedView.getSearchText(),
				new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
					@Override
					protected void requestResult(@Nullable final ResourcesListResource<CampusWallThread> result) {
						appController.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only a successful, empty page at offset 1 or below shows the
								// empty view, and a failed request or a later empty page passes
								// false. For example, offset 0 with no rows shows it, and offset
								// 20 with no rows doesn't.
								boolean empty = result != null && result.resourcesList.isEmpty() && offset <= 1;
								emptyFeedView.updateState(appController.getActivity(), empty, R.drawable.empty_feed, R.string.no_posts_yet);
							}
						});
						// Called directly from the request callback, not inside the UI-thread
						// runnable above.
						onPageLoaded(offset, limit, onSuccess, onFailure, result);
					}
				});
	}
	
	@Override
	protected void onRowSelected(CampusWallThread item) {
		// Stored so the thread is refreshed when this page shows again after its comments page.
		openedPost = item;
		navigator.openPage(new CampusWallCommentsSubPage(pageContext, item));
	}
	
	@Override
	protected void refreshPost(CampusWallThread post) {
		// Reloads only this thread by id rather than the whole feed.
		reloadItem(post.id);
	}
	
	@Override
	protected void loadItem(final int itemId, @NonNull Object item) {
		appController.getRequestController().getCampusWallThread(itemId, new GetRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(@Nullable CampusWallThread thread) {
				// A failed request passes a null thread on to onItemLoaded.
				onItemLoaded(itemId, thread);
			}
		});
	}
	
	@NonNull
	@Override
	protected CommentDetailsPage getCommentDetails(@NonNull CampusWallThread item) {
		// Works like onRowSelected: the thread is refreshed once the list's page updates again.
		openedPost = item;
		return new CommentDetailsPage(navigator, new CampusWallCommentsSubPage(pageContext, item));
	}
	
	@Override
	protected LikeDetailsPage getLikeDetails(@NonNull final CampusWallThread item) {
		// Likers are paged through fetchLikers, with the thread captured by the anonymous page.
		return new LikeDetailsPage(navigator, new WhoLikedPostPage(pageContext) {
			@Override
			protected void loadLikers(int offset, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
				fetchLikers(item, offset, limit, callback);
			}
		});
	}
	
	@Override
	protected void editPost(@NonNull final CampusWallThread item) {
		TextEditPage.TextEditConfig config = new TextEditPage.TextEditConfig(AnalyticsContext.CAMPUS_FEED_NEW_POST);
		config.setTitleRes(R.string.edit_post);
		// The editor is set up like the new-post one in FeedListView, but it is titled for editing
		// and prefilled with the thread's current message.
		config.setInitialText(item.message);
		config.setMultiLine(true);
		Integer charLimit = SocialSubPage.getPostCharLimit(appController, null);
		if (charLimit != null) {
			config.setMaxLength(charLimit);
		}
		config.setResultCallback(new ResultCallback2<Pair<String, ResultCallback<Void>>>() {
			@Override
			public void result(@NonNull Pair<String, ResultCallback<Void>> result) {
				final ResultCallback<Void> done = result.getSecond();
				appController.getRequestController().updateCampusWallThread(item.id, result.getFirst(), new PutRequestCallBack<CampusWallThread>() {
					@Override
					protected void requestResult(@Nullable CampusWallThread updated) {
						// The editor is told the request ended in both cases, and only a
						// successful update reloads the feed.
						done.result(null);
						if (updated != null) {
							feedView.reload();
						}
					}
				});
			}
		});
		navigator.openPage(new TextEditPage(pageContext, config));
	}
	
	/**
	 * Called once the user confirmed the deletion of an own thread.
	 */
	void deletePost(@NonNull CampusWallThread item) {
		appController.getRequestController().deleteCampusWallThread(item.id, new DeleteRequestCallBack<CampusWallThread>() {
			@Override
			public void requestResult(boolean success) {
				if (success) {
					// The whole feed reloads, so the deleted thread drops out and paging starts
					// again from the first page.
					feedView.reload();
				}
				else {
					// On failure the feed is left as it is and an error dialog shows.
					DialogUtils.showErrorMessage(appController.getActivity(), R.string.generic_api_failure_message);
				}
			}
		});
	}
	
	/**
	 * Called once the user confirmed flagging another user's thread; it is then shown as flagged.
	 */
	void flagPost(@NonNull final CampusWallThread item) {
		appController.getRequestController().flagCampusWallThread(item.id, new PutRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(@Nullable CampusWallThread flagged) {
				// Null means the flag request failed, and nothing is reloaded then.
				if (flagged == null) {
					DialogUtils.showErrorMessage(appController.getActivity(), R.string.generic_api_failure_message);
					return;
				}
				DialogUtils.showToast(appController.getActivity(), R.string.post_flagged);
				feedView.reload();
			}
		});
	}
	
	@Override
	protected void fetchLikers(@NonNull CampusWallThread item, int offset, int limit, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback) {
		appController.getRequestController().getCampusWallThreadLikers(item.id, offset, limit, new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> result) {
				if (result == null) {
					// A failure is passed on as a null list, not an empty one.
					callback.result(null);
					return;
				}
				List<CommunityMemberInterface> likers = new ArrayList<>();
				for (User user : result.resourcesList) {
					// Each User is reduced to a SimpleUser of id, name, avatar thumbnail and admin
					// data for the likers page.
					likers.add(new SimpleUser(user.id, user.username, user.avatar_thumb_url, user.related_cc_admin_data));
				}
				callback.result(likers);
			}
		});
	}
	
	@Override
	protected boolean isCommentable(CampusWallThread post) {
		// Every thread counts as commentable, and canComment decides whether the user may write a
		// comment.
		return true;
	}
	
	@Override
	protected boolean canLike(CampusWallThread post) {
		// Any signed-in user may like a thread, whatever its category.
		return appController.getUserSession().getCurrentUser() != null;
	}
	
	/**
	 * Threads of a known, non-integrated category take comments from signed-in users, as their
	 * comments page offers; the others only show.
	 */
	@Override
	protected boolean canComment(CampusWallThread post) {
		if (appController.getUserSession().getCurrentUser() == null) {
			return false;
		}
		// The category is looked up by the thread's post_type, and an unknown category forbids
		// commenting.
		SocialPostCategory category = appController.getAccountManager().getCampusWallModel().getPostCategory(post.post_type);
		return category != null && !category.is_integrated;
	}
	
	@NonNull
	@Override
	protected CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull CampusWallThread item) {
		// A positive store_id marks a store's thread: store_id 7 gives STORE, while 0 gives USER,
		// and getAuthorId then falls back to user_id.
		return item.store_id > 0 ? CommunityMemberInterface.CommunityMemberType.STORE : CommunityMemberInterface.CommunityMemberType.USER;
	}
	
	@Override
	protected int getAuthorId(@NonNull CampusWallThread item) {
		return item.store_id > 0 ? item.store_id : item.user_id;
	}
	
	@Override
	protected boolean isLiked(CampusWallThread item) {
		return item.has_liked;
	}
	
	@Override
	protected boolean isFlagged(CampusWallThread item) {
		return item.is_flagged;
	}
	
	@Override
	protected int getCommentCount(CampusWallThread item) {
		return item.comment_count;
	}
	
	@Override
	protected int getLikeCount(CampusWallThread item) {
		return item.likes_count;
	}
	
	@Override
	protected long getPostTimestamp(@NonNull CampusWallThread item) {
		return item.added_time;
	}
	
	@Override
	protected String getMessage(CampusWallThread item) {
		return item.message;
	}
	
	@Override
	protected boolean hasImages(CampusWallThread item) {
		// True only with two or more image URLs, while a single picture is reached through
		// getImageUrl.
		return item != null && item.image_urls != null && item.image_urls.size() > 1;
	}
	
	@Override
	protected String getImageUrl(CampusWallThread item) {
		// Gives the first URL or null, and null makes bindPostView hide the picture box.
		return item.image_urls == null || item.image_urls.isEmpty() ? null : item.image_urls.get(0);
	}
	
	/**
	 * A thread without a picture shows no picture box.
	 */
	@Override
	protected View bindPostView(int position, CampusWallThread item, ViewGroup parent, View convertView) {
		// The base class builds the row first, and only then is the picture box hidden for threads
		// without a first image URL.
		View row = super.bindPostView(position, item, parent, convertView);
		if (getImageUrl(item) == null) {
			row.findViewById(R.id.component_wallpost_message_image_container).setVisibility(View.GONE);
		}
		return row;
	}
	
	@Override
	protected String getFullSizeImageUrl(CampusWallThread item) {
		// The full-size URL is the same first image URL.
		return getImageUrl(item);
	}
	
	@Override
	protected List<String> getImageUrls(CampusWallThread item) {
		// Gives an empty list instead of null, so callers can iterate without a check.
		return item.image_urls == null ? Collections.<String>emptyList() : item.image_urls;
	}
	
	@Override
	protected List<String> getFullSizeImageUrls(CampusWallThread item) {
		return getImageUrls(item);
	}
	
	@Override
	protected List<MetadataInformation> getLinkPreviews(CampusWallThread item) {
		// Also never null.
		return item.link_previews == null ? Collections.<MetadataInformation>emptyList() : item.link_previews;
	}
	
	@Override
	protected String getUserAvatarUrl(CampusWallThread item) {
		return item.user_avatar_url;
	}
	
	/**
	 * The icon of the thread's category.
	 */
	@Nullable
	@Override
	protected ImageSources.ImageSource getAvatarImage(CampusWallThread item) {
		// Shown as the row's avatar, and null when post_type names no known category.
		SocialPostCategory category = appController.getAccountManager().getCampusWallModel().getPostCategory(item.post_type);
		return category == null ? null : SocialSubPage.getCategoryIcon(category);
	}
	
	@Override
	protected CharSequence getUserName(CampusWallThread item) {
		return item.user_name;
	}
	
	/**
	 * The category name, left out in a feed of one category.
	 */
	@Override
	protected CharSequence getCategoryText(CampusWallThread item) {
		if (feedView.getCategory() != null) {
			return null;
		}
		// An unknown category or a blank name also gives null.
		SocialPostCategory category = appController.getAccountManager().getCampusWallModel().getPostCategory(item.post_type);
		return category == null || StringUtils.isNullOrEmpty(category.name) ? null : category.name;
	}
	
	@Override
	protected boolean hasBadge(CampusWallThread item) {
		return item.user_has_badge;
	}
	
	@Override
	protected int getPostId(CampusWallThread item) {
		return item.id;
	}
	
	@Override
	protected boolean isCommentMode() {
		// Rows show threads, not comments.
		return false;
	}
}
