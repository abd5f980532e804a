/*
 * Hands a loaded channel post to its comments sub page by posting to the page's root view. It
 * takes the ResultCallback form, the one WallPostParams.loadPost accepts, rather than a raw
 * get-request callback.
 */
package com.jalladex.view.page.community.wall.comments;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.utils.ResultCallback;

import app.ui.utils.DialogUtils;

/**
 * Sets up the comments of ChannelPostCommentsSubPage once its post is loaded; when it cannot be loaded, the page closes
 * with a message.
 */
final class ChannelPostLoadCallback implements ResultCallback<ChannelPost> {
	
	@NonNull
	private final ChannelPostCommentsSubPage page;
	@NonNull
	private final View view;
	
	ChannelPostLoadCallback(@NonNull ChannelPostCommentsSubPage page, @NonNull View view) {
		this.page = page;
		this.view = view;
	}
	
	@Override
	public void result(@Nullable final ChannelPost loaded) {
		// Posting to the view runs the dialog and page changes on the UI thread, whatever thread
		// calls result.
		view.post(new Runnable() {
			@Override
			public void run() {
				// A null post shows the message and closes the page, and setUpComments is skipped.
				if (loaded == null) {
					DialogUtils.showErrorMessage(view.getContext(), R.string.error_message_content_no_longer_available);
					page.closeSubPage();
					return;
				}
				page.setUpComments(view, loaded);
			}
		});
	}
}
