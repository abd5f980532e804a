/*
 * Supplies AbstractUIBSocialPost with a SocialGroupThread's avatar, author name, time, message and
 * comment count through the Params accessors, and stores the thread as the associated object. The
 * base block does all the binding.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;

/**
 * A discussion thread of a social group, with its comment count.
 */
public abstract class AbstractUIBSocialGroupThread<P extends AbstractUIBSocialGroupThread.Params<?, P>> extends AbstractUIBSocialPost<P> {

	protected AbstractUIBSocialGroupThread(@NonNull Context context) {
		super(context);
	}

	public abstract static class Params<B extends AbstractUIBlock, P extends Params<B, P>> extends AbstractUIBSocialPost.Params<B, P> {

		@NonNull
		public final SocialGroupThread socialGroupThread;

		protected Params(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
			super(context);
			this.socialGroupThread = socialGroupThread;
			// getAssociatedObject on these params returns the thread.
			setAssociatedObject(socialGroupThread);
		}

		@Nullable
		@Override
		protected String getAvatarUrl() {
			return socialGroupThread.user_avatar_url;
		}

		@Nullable
		@Override
		protected String getAuthorName() {
			return socialGroupThread.user_name;
		}

		@Override
		protected long getTimeEpochSeconds() {
			return socialGroupThread.added_time;
		}

		@Nullable
		@Override
		protected String getMessage() {
			return socialGroupThread.message;
		}

		@Override
		protected int getCount() {
			// A count of 0 or less hides the count view in the base bind.
			return socialGroupThread.comment_count;
		}
	}
}
