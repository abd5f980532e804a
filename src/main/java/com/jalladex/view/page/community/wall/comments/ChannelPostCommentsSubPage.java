/*
 * Shows the comments for one channel post, with a footer for writing new ones. The post always
 * comes through the WallPostParams provider: initComponents asks it to load, and setUpComments
 * receives the loaded post. The title starts as a loading text. It changes to a comments or wall
 * post title once commenting permission for the post's channel is checked, and the same check
 * shows or hides the footer. That check runs again on each list refresh and each social data
 * change, and new comments go to the channel and post ids the provider holds when the comment is
 * sent.
 */
package com.jalladex.view.page.community.wall.comments;

import app.ui.model.listener.CampusListener;
import app.ui.view.ListAdapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.NotificationHandler.ViewedNotification;
import com.jalladex.studentlifemobileapi.resource.AbstractChannelPost;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.community.wall.comments.WriteNewCommentFooterView.CommentRequestProvider;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.social.SocialSubPage;
import com.jalladex.view.screen.social.wall.list.ChannelCommentsList;
import com.jalladex.view.screen.social.wall.list.CommentsListHelper;

import java.util.List;

public final class ChannelPostCommentsSubPage extends SocialSubPage {

	@NonNull
	private final WallPostParams postProvider;
	private ChannelCommentsList commentsView;
	private final CommentsListHelper commentsHelper;
	private WriteNewCommentFooterView footerView;
	
	public ChannelPostCommentsSubPage(MainView main_view, @NonNull WallPostParams post_provider) {
		super(main_view, post_provider.groupId);
		
		this.postProvider = post_provider;

		// Built before the list exists, so change notices are forwarded only once commentsView is
		// set. Its last argument is null rather than the provider's group id.
		this.commentsHelper = new CommentsListHelper(this.mainView, this, new PullToRefreshListViewContainer(this.controller.getActivity()), null) {
			
			@Override
			public void notifyDataSetChanged() {
				if (ChannelPostCommentsSubPage.this.commentsView == null) {
					return;
				}
				
				ChannelPostCommentsSubPage.this.commentsView.notifyDataSetChanged();
			}

			@Override
			protected void runLoadTask(int load_async_task_id, int wait_view_id_to_display, Runnable refresh_action, Runnable fail_action) {
				//not used
			}
		};
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_post_comments;
	}
	
	@Override
	public String getPageUniqueID() {
		// Keyed by the provider's post id rather than by the loaded post, so the ID is available
		// before loading.
		return super.getPageUniqueID() + getClass().getSimpleName() + postProvider.postId;
	}

	@Override
	protected int getTitleStringResId() {
		// Placeholder until updateTitle picks the comments or wall post title.
		return R.string.loading;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CHANNEL_POST_COMMENTS;
	}

	@Override
	protected @Nullable Integer getLogEventPageViewedExtraId() {
		AbstractChannelPost post = this.postProvider.getPost();
		// Null while the post has not loaded yet.
		return post==null ? null : post.id;
	}
	
	@Override
	protected void getViewedNotification(List<Pair<ViewedNotification, Integer>> notifications) {
		AbstractChannelPost post = this.postProvider.getPost();
		
		if(post == null){
			// No viewed notifications are reported until the post is loaded; after that, both
			// entries are keyed by the post id.
			return;
		}
		notifications.add(new Pair<>(ViewedNotification.NEW_CHANNEL_SUB_LEVEL_POST, post.id));
		notifications.add(new Pair<>(ViewedNotification.REACTION_TO_CHANNEL_SUB_LEVEL_POST, post.id));
	}
	
	@Override
	public void initComponents(View view) {
		// Nothing here calls setUpComments directly; setup is left to the load callback, which
		// receives this page and the view.
		this.postProvider.loadPost(this.controller, new ChannelPostLoadCallback(this, view));
	}
	
	/**
	 * Package-private for the load callback. The footer is looked up first because the listener
	 * and the refreshThread override both reach updateTitle, which sets its visibility.
	 */
	void setUpComments(View view, @NonNull final ChannelPost post) {
		this.footerView = (WriteNewCommentFooterView) view.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		this.footerView.setUpComponents(this.controller, this, view, new CommentRequestProvider() {
			
			@Override
			@NonNull
			protected AbstractRequestCallBack<?> createRequest(String text, List<String> local_image_paths_to_upload) {
				return ChannelPostCommentsSubPage.this.createPostCallback(text, local_image_paths_to_upload);
			}
			
			@Override
			protected Integer getMaxLength() {
				// A fixed limit of 750 characters, unlike the other comment pages, which ask
				// SocialSubPage for their limit.
				return 750;
			}
		});
		
		
		this.addModelListener(new CampusListener() {
			
			@Override
			public void onSocialDataChanged() {
				// Title and footer are re-evaluated whenever social data changes.
				ChannelPostCommentsSubPage.this.refreshTitleOnUi(post);

			}
		});
		
		PullToRefreshListViewContainer pullToRefreshListViewContainer = view.findViewById(R.id.campus_feed_thread_comments_list);
		
		// set content adapter to list view
		this.commentsView = new ChannelCommentsList(this.mainView, this, pullToRefreshListViewContainer, this.commentsHelper, post, this.groupId) {
			
			@Override
			public void refreshThread(Runnable refresh_thread) {
				// Updates title and footer before running the normal refresh.
				ChannelPostCommentsSubPage.this.refreshTitleOnUi(post);
				super.refreshThread(refresh_thread);
			}
			
		};
		
		pullToRefreshListViewContainer.setAdapter(new ListAdapter(commentsView));
		
		// first loading of content
		this.commentsView.loadContent();

		this.setWaitViewVisible(false);
	}
	
	private void refreshTitleOnUi(ChannelPost post) {
		// Runs updateTitle on the activity's UI thread, whichever thread triggers the refresh.
		this.controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ChannelPostCommentsSubPage.this.updateTitle(post);
			}
		});
	}
	
	private void updateTitle(ChannelPost post) {
		
		int title_res_id;
		
		// Permission for the post's channel decides both outcomes. If commenting is allowed, the
		// footer is visible and the title is "comments"; otherwise the footer is hidden and the
		// title is "wall post".
		if (UserProfileNavigator.canComment(this.controller, post.channel_id)) {
			footerView.setVisibility(View.VISIBLE);
			title_res_id = R.string.comments;
		}
		else {
			footerView.setVisibility(View.GONE);
			title_res_id = R.string.wall_post;
		}
		
		this.setTitleComponentText(title_res_id);
	}
	
	@NonNull
	private AbstractRequestCallBack<?> createPostCallback(String text, List<String> local_image_paths_to_upload){
		// Both ids stay 0 when the provider has no post; they are read when the comment is sent,
		// not when the page opens.
		int channel_id = 0;
		int channel_post_id = 0;
		
		AbstractChannelPost post = this.postProvider.getPost();
		if (post != null) {
			channel_id = post.channel_id;
			channel_post_id = post.id;
		}
		
		PostRequestCallBack post_callback = new PostRequestCallBack<>();
		this.controller.getRequestController().postChannelComment(channel_id, channel_post_id, text, local_image_paths_to_upload, post_callback);
		return post_callback;
	}
	
}
