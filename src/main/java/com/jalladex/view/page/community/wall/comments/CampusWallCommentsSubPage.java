/*
 * Shows the comment list for one campus wall thread, with a footer for writing new comments. The
 * page can be built from a thread id alone (optionally with a group id) or from a thread that is
 * already loaded. With only an id, initComponents requests the thread first; otherwise it goes
 * straight to setUpComments. The helper is created in the constructor, but it reaches the list
 * only after setUpComments builds it. The footer is shown only when the thread's post category is
 * known and not integrated, and a posted comment sends its text and local image paths to this
 * thread id.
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
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.community.wall.comments.WriteNewCommentFooterView.CommentRequestProvider;
import com.jalladex.view.social.SocialSubPage;
import com.jalladex.view.screen.social.wall.list.CampusCommentsHelper;
import com.jalladex.view.screen.social.wall.list.CampusCommentsList;

import java.util.List;

public final class CampusWallCommentsSubPage extends SocialSubPage {
	
	private final int threadId;
	/**
	 * Null when the page was opened from an id only; the thread is then loaded in initComponents
	 * and passed to setUpComments, since this final field cannot be filled later.
	 */
	@Nullable
	private final CampusWallThread thread;
	/**
	 * Stays null until setUpComments runs, which is why the helper checks it before forwarding
	 * change notices.
	 */
	private CampusCommentsList commentsView;
	private final CampusCommentsHelper commentsHelper;
	private WriteNewCommentFooterView footerView;
	
	/**
	 * Resolves to the public constructor that takes a group id, with that group id null.
	 */
	public CampusWallCommentsSubPage(MainView main_view, int threadId) {
		this(main_view, threadId, null);
	}
	
	private CampusWallCommentsSubPage(MainView main_view, int threadId, CampusWallThread thread, @Nullable Integer groupId) {
		super(main_view, groupId);
		
		this.threadId = threadId;
		this.thread = thread;
		
		// Built before the list exists, so its change notices reach commentsView only once
		// setUpComments has assigned it; earlier notices are dropped.
		this.commentsHelper = new CampusCommentsHelper(this.mainView, this, new PullToRefreshListViewContainer(this.controller.getActivity()), groupId) {
			
			@Override
			public void notifyDataSetChanged() {
				if (CampusWallCommentsSubPage.this.commentsView == null) {
					return;
				}
				
				CampusWallCommentsSubPage.this.commentsView.notifyDataSetChanged();
			}

			@Override
			protected void runLoadTask(int load_async_task_id, int wait_view_id_to_display, Runnable refresh_action, Runnable fail_action) {
				//not used
			}
		};
	}
	
	public CampusWallCommentsSubPage(MainView main_view, int threadId, @Nullable Integer groupId) {
		this(main_view, threadId, null, groupId);
	}
	
	public CampusWallCommentsSubPage(MainView main_view, CampusWallThread thread) {
		this(main_view, thread.id, thread, null);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_post_comments;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appends the class name and thread id, so pages for different threads get different IDs;
		// for thread 42 the suffix is CampusWallCommentsSubPage42.
		return super.getPageUniqueID() + getClass().getSimpleName() + threadId;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.comments;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_FEED_COMMENT;
	}
	
	@Override
	protected void getViewedNotification(List<Pair<ViewedNotification, Integer>> notifications) {
		// Both entries are keyed by the thread id, one for new comments and one for comment likes.
		notifications.add(new Pair<>(ViewedNotification.NEW_CAMPUS_WALL_COMMENT, this.threadId));
		notifications.add(new Pair<>(ViewedNotification.NEW_CAMPUS_WALL_COMMENT_LIKE, this.threadId));
	}
	
	@Override
	public void initComponents(View view) {
		if (this.thread == null) {
			//if the thread information is not available, load it first.
			this.controller.getRequestController().loadCampusWallThread(this.threadId, new CampusThreadLoadCallback(this, view));
		}
		else {
			this.setUpComments(view, this.thread);
		}
	}
	
	/**
	 * Package-private, so load callbacks in this package can finish setup once a thread is
	 * available. The footer is looked up before the list is built and loaded, because the list's
	 * refreshThread override and the category listener both change the footer's visibility.
	 */
	void setUpComments(View view, final CampusWallThread thread){
		PullToRefreshListViewContainer pullToRefreshListViewContainer = view.findViewById(R.id.campus_feed_thread_comments_list);
		
		this.footerView = (WriteNewCommentFooterView) view.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		
		// set content adapter to list view
		this.commentsView = new CampusCommentsList(this.mainView, this, pullToRefreshListViewContainer, this.commentsHelper, thread, this.groupId) {
			
			@Override
			public void refreshThread(Runnable refresh_thread) {
				// Re-evaluates footer visibility from the thread's post type, then runs the normal
				// refresh.
				CampusWallCommentsSubPage.this.refreshTitleOnUi(thread.post_type);
				super.refreshThread(refresh_thread);
			}
		};
		
		pullToRefreshListViewContainer.setAdapter(new ListAdapter(commentsView));
		// Removes row dividers, both the drawable and its height.
		pullToRefreshListViewContainer.getListView().setDivider(null);
		pullToRefreshListViewContainer.getListView().setDividerHeight(0);
		
		
		this.footerView.setUpComponents(this.controller, this, view, new CommentRequestProvider() {
			
			@Override
			@NonNull
			protected AbstractRequestCallBack<?> createRequest(String text, List<String> local_image_paths_to_upload) {
				return CampusWallCommentsSubPage.this.createPostCallback(text, local_image_paths_to_upload);
			}
			
			@Nullable
			@Override
			protected Integer getMaxLength() {
				// Passes null as the group argument when asking for the character limit.
				return SocialSubPage.getPostCharLimit(CampusWallCommentsSubPage.this.controller, null);
			}
		});
		
		this.addModelListener(new CampusListener() {
			
			@Override
			public void onPostCategoriesChanged() {
				// Category data can change after the page opens, so the footer is checked again on
				// every category change.
				CampusWallCommentsSubPage.this.refreshTitleOnUi(thread.post_type);

			}
		});
		
		// first loading of content
		this.commentsView.loadContent();

		// Hides the wait view once the list and footer are wired and the first load has been
		// started.
		this.setWaitViewVisible(false);
	}
	
	@NonNull
	private AbstractRequestCallBack<?> createPostCallback(String text, List<String> local_image_paths_to_upload) {
	
		PostRequestCallBack postCallback = new PostRequestCallBack<>();
		
		// The same callback given to the request is returned, so the footer's composer receives
		// the callback attached to this post.
		this.controller.getRequestController().postCampusWallComment(this.threadId, text, local_image_paths_to_upload, postCallback);
		
		return postCallback;
	}
	
	private void refreshTitleOnUi(int thread_post_type){
		
		// Posts the work to the activity's UI thread, so the view change happens there whichever
		// thread calls this.
		this.controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CampusWallCommentsSubPage.this.updateFooterVisibility(thread_post_type);
			}
		});
	}
	
	private void updateFooterVisibility(int thread_post_type){
		// Looks up the post type in the campus wall model. For example, a known category that is
		// not integrated shows the footer, while an integrated category, or a type with no
		// category in the model (null), hides it.
		SocialPostCategory cat = this.controller.getAccountManager().getCampusWallModel().getPostCategory(thread_post_type);
		
		if(cat != null && !cat.is_integrated){
			this.footerView.setVisibility(View.VISIBLE);
		}
		else{
			this.footerView.setVisibility(View.GONE);
		}
	}
	
}
