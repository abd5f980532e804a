/*
 * Holds the id a channel-post comments page asks for and caches the post it leads to. loadPost
 * answers from the cache when it can; otherwise load fetches by id and climbs parent links, one
 * request per level, then stores and reports the post where the climb stops.
 */
package com.jalladex.view.page.community.wall.comments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractChannelPost;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

import app.ui.controller.AppController;

/**
 * Which channel post a comments page shows: a top-level post, or the post a comment (a sub-level
 * post) belongs to. The post is loaded once and then kept.
 */
public final class WallPostParams {
	
	/**
	 * Channel posts belong to no social group.
	 */
	@Nullable
	public final Integer groupId;
	final int postId;
	@Nullable
	private ChannelPost post = null;
	
	private WallPostParams(int postId) {
		this.groupId = null;
		this.postId = postId;
	}
	
	@NonNull
	public static WallPostParams forPost(int postId) {
		return new WallPostParams(postId);
	}
	
	/**
	 * The page of a comment shows the post it belongs to: postId may be the comment's own id, as
	 * a loaded sub-level post leads to its parent.
	 */
	@NonNull
	public static WallPostParams forComment(int postId, @Nullable Integer commentId) {
		// A given comment id wins over the post id: forComment(10, 25) asks for 25 first, and if
		// post 25 has parent_id 10, load goes on to 10.
		return new WallPostParams(commentId != null ? commentId : postId);
	}
	
	/**
	 * Null until loaded.
	 */
	@Nullable
	public AbstractChannelPost getPost() {
		return post;
	}
	
	/**
	 * The callback gets the top-level post, or null when it could not be loaded.
	 */
	public void loadPost(@NonNull AppController controller, @NonNull ResultCallback<ChannelPost> callback) {
		// A cached post is answered at once, before loadPost returns, with no request sent.
		if (post != null) {
			callback.result(post);
			return;
		}
		load(controller, postId, callback);
	}
	
	private void load(@NonNull final AppController controller, int id, @NonNull final ResultCallback<ChannelPost> callback) {
		controller.getRequestController().getChannelPost(id, new GetRequestCallBack<ChannelPost>() {
			@Override
			protected void requestResult(@Nullable ChannelPost loaded) {
				// The climb goes on while parent_id is positive and not the post's own id; null,
				// parent_id 0 or a self-parent ends it, and each level reuses the same callback.
				if (loaded != null && loaded.parent_id > 0 && loaded.parent_id != loaded.id) {
					load(controller, loaded.parent_id, callback);
					return;
				}
				// A null result is stored too, so the next loadPost sends a request again.
				post = loaded;
				callback.result(loaded);
			}
		});
	}
}
