/*
 * Loads the replies to one channel post for CommentsList, which shows the post in the first row
 * and these replies below it. Post and reply share the ChannelPost type; each request names the
 * post's channel, the post id and the page, asking for PAGE_SIZE replies.
 */
package com.jalladex.view.screen.social.wall.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

import java.util.List;

/**
 * The sub-level posts (comments) of a channel post.
 */
public class ChannelCommentsList extends CommentsList<ChannelPost, ChannelPost> {
	
	public ChannelCommentsList(@NonNull MainView mainView, @NonNull BasePage page, @NonNull PullToRefreshListViewContainer listContainer, @NonNull CommentsListHelper helper,
			@NonNull ChannelPost thread, @Nullable Integer groupId) {
		super(mainView, page, listContainer, helper, thread, groupId);
	}
	
	@Override
	protected int getThreadId(@NonNull ChannelPost thread) {
		return thread.id;
	}
	
	@Override
	protected void loadItems(int cid, int tid, final Runnable source_success, final Runnable source_fail, final ResultCallback<List<ChannelPost>> done_callback) {
		// channel_id is read from the post held by CommentsList, so every page is fetched from
		// that post's channel.
		controller.getRequestController().getChannelComments(thread.channel_id, tid, cid, PAGE_SIZE, new GetRequestCallBack<ResourcesListResource<ChannelPost>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<ChannelPost> result) {
				// A null result passes null on and then runs source_fail; otherwise the list goes
				// on before source_success runs.
				done_callback.result(result == null ? null : result.resourcesList);
				(result == null ? source_fail : source_success).run();
			}
		});
	}
}
