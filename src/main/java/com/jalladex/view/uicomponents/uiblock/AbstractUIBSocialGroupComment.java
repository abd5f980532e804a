/*
 * Extends the social post block with comment state flags, which bind applies after the base post
 * is shown. The flags set the alpha for grayed out, a section background for just posted, a
 * fetching indicator, and a hide-replies label. Params wraps a WallComment, which also becomes the
 * associated object, and maps its fields to the post accessors; only a SocialGroupComment reports
 * a reply count.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.WallComment;

/**
 * A comment of a discussion, with its reply count. It can be grayed out (while a reply is being
 * written), highlighted (just posted), and show that its replies are shown or being fetched.
 */
public abstract class AbstractUIBSocialGroupComment<P extends AbstractUIBSocialGroupComment.Params<?, P>> extends AbstractUIBSocialPost<P> {

	@NonNull
	private final View fetchingView;

	protected AbstractUIBSocialGroupComment(@NonNull Context context) {
		super(context);
		fetchingView = findView(R.id.uib_social_post_fetching);
	}

	@Override
	protected void bind(@NonNull P params) {
		// The base bind runs first, so the hide-replies text below replaces the reply count it
		// set.
		super.bind(params);
		// Set on every bind so that a reused row does not stay gray.
		getInflatedView().setAlpha(params.grayedOut ? 0.4f : 1f);
		// No else branch is needed: setParams already restored the background before calling bind.
		if (params.justPosted) {
			getInflatedView().setBackgroundColor(context.getResources().getColor(R.color.uib_section_background, null));
		}
		fetchingView.setVisibility(params.fetchingChildren ? View.VISIBLE : View.GONE);
		// Forces the count view visible even with 0 replies, where the base bind had hidden it.
		if (params.displayingChildren) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(R.string.uib_hide_replies);
		}
	}

	public abstract static class Params<B extends AbstractUIBlock, P extends Params<B, P>> extends AbstractUIBSocialPost.Params<B, P> {

		@NonNull
		public final WallComment feedPostComment;

		boolean grayedOut = false;
		boolean justPosted = false;
		boolean displayingChildren = false;
		boolean fetchingChildren = false;

		protected Params(@NonNull Context context, @NonNull WallComment feedPostComment) {
			super(context);
			this.feedPostComment = feedPostComment;
			// Lets callers get the comment back through getAssociatedObject.
			setAssociatedObject(feedPostComment);
		}

		public P setGrayedOut(boolean grayedOut) {
			this.grayedOut = grayedOut;
			return self();
		}

		public P setJustPosted(boolean justPosted) {
			this.justPosted = justPosted;
			return self();
		}

		public P setDisplayingChildren(boolean displayingChildren) {
			this.displayingChildren = displayingChildren;
			return self();
		}

		public P setFetchingChildren(boolean fetchingChildren) {
			this.fetchingChildren = fetchingChildren;
			return self();
		}

		@Nullable
		@Override
		protected String getAvatarUrl() {
			return feedPostComment.user_avatar_url;
		}

		@Nullable
		@Override
		protected String getAuthorName() {
			return feedPostComment.user_name;
		}

		@Override
		protected long getTimeEpochSeconds() {
			return feedPostComment.added_time;
		}

		@Nullable
		@Override
		protected String getMessage() {
			return feedPostComment.message;
		}

		/**
		 * @return the replies of a social group comment; other comments have none
		 */
		@Override
		protected int getCount() {
			return feedPostComment instanceof SocialGroupComment ? ((SocialGroupComment) feedPostComment).sub_comment_count : 0;
		}
	}
}
