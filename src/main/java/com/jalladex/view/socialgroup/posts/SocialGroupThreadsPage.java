/*
 * Lists a social group's threads page by page and expands a thread's comments under it on tap.
 * fetchPage loads threads and sets whether more pages exist. fetchChildren loads all of a thread's
 * comments at once. getParamsId and getThreadId tell thread rows from comment rows for the base
 * page. A repository supplies the base page with a placeholder thread to show while a new post is
 * sent, and with the request that sends it. The reply box's visibility comes from the account's
 * own copy of the group, and it is checked at construction and again whenever social data changes.
 */
package com.jalladex.view.socialgroup.posts;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.ErrorResult;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupCommentRaw;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadRaw;

import java.util.List;

import app.ui.controller.AppController;
import app.ui.model.listener.CampusListener;

/**
 * The posts (threads) of a social group, such as a club's on its store page. The reply box writes a
 * new post to the group when the user's member type allows commenting there, up to the group's
 * message length.
 */
public class SocialGroupThreadsPage extends SocialGroupPostsPage<SocialGroup, SocialGroupThread, SocialGroupComment> {

	public SocialGroupThreadsPage(@NonNull final AppController host, @NonNull BasePage parent, @NonNull final SocialGroup group) {
		// The group's message length limit goes to PostsMode.
		super(host, parent, group, new PostsMode(group.group_message_max_length));
		// The user's groups may arrive after the page: the reply box follows them, as
		// SocialGroupCommentsSubPage's footer does.
		parent.addModelListener(new CampusListener() {
			@Override
			public void onSocialDataChanged() {
				// showReplyBox touches a view, so each social data change is moved onto the UI
				// thread.
				host.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showReplyBox(group);
					}
				});
			}
		});
		source.setRepository(new PostsRepository<SocialGroup, SocialGroupThread>() {
			@Override
			SocialGroupThread findPost(@NonNull SocialGroup parent, @NonNull String text) {
				// the row shown while the post is sent
				SocialGroupThread post = new SocialGroupThread();
				User user = host.getUserSession().getCurrentUser();
				post.user_name = user == null ? null : user.username;
				post.message = text;
				// The timestamp is in whole seconds: 1,700,000,000,500 ms becomes 1,700,000,000.
				post.added_time = System.currentTimeMillis() / 1000;
				return post;
			}

			@Override
			void fetchPost(@NonNull SocialGroup parent, @NonNull String text, @NonNull final ResultCallback2<ErrorResult<Integer, SocialGroupThread>> result) {
				// Both the HTTP code and the posted thread, which may be null, go back in one
				// ErrorResult, and the base page decides what each means.
				host.getRequestController().postSocialGroupThread(parent.id, text, new PostRequestCallBack<SocialGroupThread>() {
					@Override
					protected void requestResult(@Nullable SocialGroupThread posted, int httpCode, @Nullable String body) {
						result.result(new ErrorResult<>(httpCode, posted));
					}
				});
			}
		});
		// Sets the box's visibility at once from the groups already known; the listener above only
		// covers later changes.
		showReplyBox(group);
	}

	/**
	 * Shows the reply box when the user's own record of the group lets them post there.
	 */
	private void showReplyBox(@NonNull SocialGroup group) {
		// The account's groups model is asked, not the group passed in, since only that copy
		// carries the user's member type. If the user is not in the group the lookup gives null
		// and the box is hidden.
		SocialGroup ownGroup = host.getAccountManager().getSocialGroupsModel().getGroupById(group.id);
		parent.getView().findViewById(R.id.subpage_social_group_posts_reply_container)
				.setVisibility(ownGroup == null || ownGroup.member_type < ownGroup.min_commenting_member_type ? View.GONE : View.VISIBLE);
	}

	@Nullable
	@Override
	protected AbstractUIBSocialPost.Params buildAnchorParams(@NonNull SocialGroup group) {
		// the group itself is no row
		return null;
	}

	@NonNull
	@Override
	protected AbstractUIBSocialPost.Params buildParams(@NonNull final SocialGroupThread post, @Nullable SocialGroupThread pendingPost, @Nullable SocialGroupThread fallbackPost) {
		// A thread with no comments gets no click listener, so tapping it never requests an empty
		// comment list.
		return new UIBSocialGroupThreadRaw.Params(host.getActivity(), post).setOnClickListener(post.comment_count <= 0 ? null : new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleChildren(post, post.id);
			}
		});
	}

	@Nullable
	@Override
	AbstractUIBSocialPost.Params toPostParams(@NonNull SocialGroupComment child) {
		return new UIBSocialGroupCommentRaw.Params(host.getActivity(), child);
	}

	@Nullable
	@Override
	Integer getParamsId(AbstractUIBSocialPost.Params params) {
		// Only thread rows have an id here; comment and other rows give null.
		return params instanceof AbstractUIBSocialGroupThread.Params ? ((AbstractUIBSocialGroupThread.Params<?, ?>) params).socialGroupThread.id : null;
	}

	@Nullable
	@Override
	Integer getThreadId(@Nullable AbstractUIBSocialPost.Params params) {
		// For comment rows this gives the id of the thread they belong to, read from
		// group_thread_id, so the base page can find the comments under a thread. Other rows give
		// null.
		return params instanceof AbstractUIBSocialGroupComment.Params
				? ((SocialGroupComment) ((AbstractUIBSocialGroupComment.Params<?, ?>) params).feedPostComment).group_thread_id : null;
	}

	@Override
	void fetchChildren(@NonNull final SocialGroupThread post, @NonNull final ResultCallback<List<SocialGroupComment>> callback) {
		// The count argument is the thread's comment_count, so all counted comments come in one
		// request with no paging.
		host.getRequestController().getSocialGroupComments(post.id, 1, post.comment_count, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupComment> result) {
				callback.result(result == null ? null : result.resourcesList);
			}
		});
	}

	@Override
	protected int countChildren(@NonNull SocialGroupThread post) {
		return post.comment_count;
	}

	@Override
	protected void fetchPage(@NonNull SocialGroup group, int offset, final int limit, @NonNull final ResultCallback<List<SocialGroupThread>> callback) {
		host.getRequestController().getSocialGroupThreads(group.id, offset, limit, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupThread> result) {
				// A full page means more may follow: limit 20 with 20 returned sets true, while 13
				// returned, or a failed request, sets false. It is set before the callback runs,
				// so the source already knows when it handles the page.
				source.setHasMore(result != null && result.resourcesList.size() >= limit);
				callback.result(result == null ? null : result.resourcesList);
			}
		});
	}

	@Override
	boolean isThreadParams(@NonNull AbstractUIBSocialPost.Params params) {
		// Comment rows are not thread rows, even though they appear in the same list.
		return params instanceof AbstractUIBSocialGroupThread.Params;
	}
}
