/*
 * Shows the comments for one social group thread, with a footer for writing new comments. The page
 * may start from a thread id (with or without a group id) or from a loaded thread. With only an
 * id, the thread is requested before setUpComments runs. The user's member type in the thread's
 * group decides whether the footer is shown and whether the title reads comments or wall post, and
 * this is checked again on each list refresh and each social data change. The list also refreshes
 * the notification queue on one kind of load, and comments are posted against this thread id.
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
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.community.wall.comments.WriteNewCommentFooterView.CommentRequestProvider;
import com.jalladex.view.social.SocialSubPage;
import com.jalladex.view.screen.social.wall.list.SocialGroupCommentsHelper;
import com.jalladex.view.screen.social.wall.list.SocialGroupCommentsList;

import java.util.List;

public final class SocialGroupCommentsSubPage extends SocialSubPage {
	
	private final int threadId;
	/**
	 * Null when opened from an id only; the loaded thread is then passed to setUpComments instead
	 * of being kept here.
	 */
	@Nullable
	private final SocialGroupThread thread;
	/**
	 * Null until setUpComments runs; the helper checks this before forwarding change notices.
	 */
	private SocialGroupCommentsList commentsView;
	private final SocialGroupCommentsHelper commentsHelper;
	private WriteNewCommentFooterView footerView;
	
	public SocialGroupCommentsSubPage(MainView main_view, int threadId) {
		// Both the thread and the group id are null.
		this(main_view, threadId, null, null);
	}
	
	public SocialGroupCommentsSubPage(MainView main_view, int threadId, Integer groupId) {
		this(main_view, threadId, null, groupId);
	}
	
	private SocialGroupCommentsSubPage(MainView main_view, int threadId, SocialGroupThread thread, Integer groupId) {
		super(main_view, groupId);
		
		this.threadId = threadId;
		this.thread = thread;
		
		// Built before the list exists, with a null last argument; its notices are dropped until
		// commentsView is assigned.
		this.commentsHelper = new SocialGroupCommentsHelper(this.mainView, this, new PullToRefreshListViewContainer(this.controller.getActivity()), null) {
			
			@Override
			public void notifyDataSetChanged() {
				if (SocialGroupCommentsSubPage.this.commentsView == null) {
					return;
				}
				
				SocialGroupCommentsSubPage.this.commentsView.notifyDataSetChanged();
			}
			
			@Override
			protected void runLoadTask(int load_async_task_id, int wait_view_id_to_display, Runnable refresh_action, Runnable fail_action) {
				//not used
			}
		};
	}
	
	public SocialGroupCommentsSubPage(MainView main_view, SocialGroupThread thread) {
		this(main_view, thread.id, thread, null);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_post_comments;
	}
	
	@Override
	public String getPageUniqueID() {
		// For thread 7 the suffix is SocialGroupCommentsSubPage7, so each thread gets its own page
		// ID.
		return super.getPageUniqueID() + getClass().getSimpleName() + threadId;
	}

	@Override
	protected int getTitleStringResId() {
		// Placeholder until updateTitle chooses comments or wall post.
		return R.string.loading;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CLASS_WALL_COMMENTS;
	}
	
	@Override
	protected void getViewedNotification(List<Pair<ViewedNotification, Integer>> notifications) {
		// Both entries are keyed by the thread id, one for new comments and one for comment likes.
		notifications.add(new Pair<>(ViewedNotification.NEW_SOCIAL_GROUP_COMMENT, this.threadId));
		notifications.add(new Pair<>(ViewedNotification.NEW_SOCIAL_GROUP_COMMENT_LIKE, this.threadId));
	}
	
	@Override
	public void initComponents(View view) {
		if (this.thread == null) {
			//if the thread information is not available, load it first.
			this.controller.getRequestController().loadSocialGroupThread(this.threadId, new SocialGroupThreadLoadCallback(this, view));
		}
		else {
			this.setUpComments(view, this.thread);
		}
	}
	
	/**
	 * Package-private so the load callback can finish setup. The footer is assigned before the
	 * list exists, because the listener and refreshThread both reach updateTitle, which sets the
	 * footer's visibility.
	 */
	void setUpComments(View view, @NonNull final SocialGroupThread thread){
		PullToRefreshListViewContainer pullToRefreshListViewContainer = view.findViewById(R.id.campus_feed_thread_comments_list);
		
		this.footerView = (WriteNewCommentFooterView) view.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		this.footerView.setUpComponents(this.controller, this, view, new CommentRequestProvider() {
			
			@Override
			@NonNull
			protected AbstractRequestCallBack<?> createRequest(String text, List<String> local_image_paths_to_upload) {
				return SocialGroupCommentsSubPage.this.createPostCallback(text, local_image_paths_to_upload);
			}
			
			@Nullable
			@Override
			protected Integer getMaxLength() {
				// The limit depends on the thread's own group id, not on the page's groupId.
				return SocialSubPage.getPostCharLimit(SocialGroupCommentsSubPage.this.controller, thread.group_id);
			}
		});
		
		this.addModelListener(new CampusListener() {
			
			@Override
			public void onSocialDataChanged() {
				// Title and footer are re-evaluated whenever social data changes.
				SocialGroupCommentsSubPage.this.refreshTitleOnUi(thread);

			}
		});
		
		// set content adapter to list view
		this.commentsView = new SocialGroupCommentsList(this.mainView, this, pullToRefreshListViewContainer, this.commentsHelper, thread, this.groupId) {
			
			@Override
			protected void loadItems(int cid, int tid, Runnable source_success, Runnable source_fail, final ResultCallback<List<SocialGroupComment>> done_callback) {
				// When the first id passed in is 1, the notification queue is refreshed before the
				// normal load; any other value loads directly.
				if (cid == 1) {
					controller.getNotificationQueue().refresh();
				}
				
				super.loadItems(cid, tid, source_success, source_fail, done_callback);
			}
			
			@Override
			public void refreshThread(Runnable refresh_thread) {
				// Updates title and footer before running the normal refresh.
				SocialGroupCommentsSubPage.this.refreshTitleOnUi(thread);
				super.refreshThread(refresh_thread);
			}
			
		};
		
		pullToRefreshListViewContainer.setAdapter(new ListAdapter(commentsView));
		
		// first loading of content
		this.commentsView.loadContent();

		// Hides the wait view after the list, footer and first load are set going.
		this.setWaitViewVisible(false);
	}
	
	@NonNull
	private AbstractRequestCallBack<?> createPostCallback(String text, List<String> local_image_paths_to_upload) {
		PostRequestCallBack<SocialGroupComment> postCallback = new PostRequestCallBack<>();
		Integer classId = null;
		// A null first id is sent together with this page's thread id, the comment text and the
		// local image paths.
		this.controller.getRequestController().postSocialGroupComment(classId, this.threadId, text, local_image_paths_to_upload, postCallback);
		return postCallback;
	}
	
	private void refreshTitleOnUi(SocialGroupThread thread){
		// Runs updateTitle on the activity's UI thread, whichever thread calls this.
		this.controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SocialGroupCommentsSubPage.this.updateTitle(thread);
			}
		});
	}
	
	private void updateTitle(SocialGroupThread thread){
		int thread_group_id = thread.group_id;
		
		// Looks up the thread's group in the social groups model; the result is null if the model
		// does not hold that group.
		SocialGroup group = this.controller.getAccountManager().getSocialGroupsModel().getGroupById(thread_group_id);
		
		int title_res_id;
		// Commenting needs a known group whose member_type is at least min_commenting_member_type.
		// For example, member_type 2 with a minimum of 1 shows the footer and the comments title.
		// Member_type 0 with a minimum of 1, or a missing group, hides the footer and shows the
		// wall post title.
		if (group != null && group.member_type >= group.min_commenting_member_type) {
			footerView.setVisibility(View.VISIBLE);
			title_res_id = R.string.comments;
		}
		else {
			footerView.setVisibility(View.GONE);
			title_res_id = R.string.wall_post;
		}
		
		this.setTitleComponentText(title_res_id);
	}
	
}
