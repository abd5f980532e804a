/*
 * Loads the comments of one campus wall thread a page at a time for CommentsList, asking the
 * request controller for PAGE_SIZE comments of page cid in thread tid. The post shown in the first
 * row is the thread itself, and its id is the thread id sent with each request.
 */
package com.jalladex.view.screen.social.wall.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

import java.util.List;

/**
 * The comments of a campus wall thread.
 */
public class CampusCommentsList extends CommentsList<CampusWallComment, CampusWallThread> {
	
	public CampusCommentsList(@NonNull MainView mainView, @NonNull BasePage page, @NonNull PullToRefreshListViewContainer listContainer, @NonNull CommentsListHelper helper,
			@NonNull CampusWallThread thread, @Nullable Integer groupId) {
		super(mainView, page, listContainer, helper, thread, groupId);
	}
	
	@Override
	protected int getThreadId(@NonNull CampusWallThread thread) {
		return thread.id;
	}
	
	@Override
	protected void loadItems(int cid, int tid, final Runnable source_success, final Runnable source_fail, final ResultCallback<List<CampusWallComment>> done_callback) {
		// The thread id comes first here and the page second, the reverse of the order in
		// loadItems' own parameters.
		controller.getRequestController().getCampusWallComments(tid, cid, PAGE_SIZE, new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusWallComment> result) {
				// done_callback runs before the success or fail runnable, so CommentsList has the
				// comments in hand when its success step adds them.
				done_callback.result(result == null ? null : result.resourcesList);
				(result == null ? source_fail : source_success).run();
			}
		});
	}
}
