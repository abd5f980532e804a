/*
 * Hands the result of a get request for a social group thread to its comments sub page by posting
 * to the page's root view; a null result is taken as the thread being gone.
 */
package com.jalladex.view.page.community.wall.comments;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import app.ui.utils.DialogUtils;

/**
 * Sets up the comments of SocialGroupCommentsSubPage once its thread is loaded; when it cannot be loaded, the page closes
 * with a message.
 */
final class SocialGroupThreadLoadCallback extends GetRequestCallBack<SocialGroupThread> {
	
	@NonNull
	private final SocialGroupCommentsSubPage page;
	@NonNull
	private final View view;
	
	SocialGroupThreadLoadCallback(@NonNull SocialGroupCommentsSubPage page, @NonNull View view) {
		this.page = page;
		this.view = view;
	}
	
	@Override
	protected void requestResult(@Nullable final SocialGroupThread loaded) {
		// View.post queues the work on the UI thread, so the error dialog, the page close and the
		// comment setup never run on the thread that delivered the request result.
		view.post(new Runnable() {
			@Override
			public void run() {
				// Null is the only failure case; returning after closeSubPage keeps setUpComments
				// from running on a closed page.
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
