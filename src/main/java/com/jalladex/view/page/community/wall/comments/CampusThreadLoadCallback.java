/*
 * Hands the result of a get request for a campus wall thread to its comments sub page by posting
 * to the page's root view, and treats a null result as the thread being gone.
 */
package com.jalladex.view.page.community.wall.comments;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import app.ui.utils.DialogUtils;

/**
 * Sets up the comments of CampusWallCommentsSubPage once its thread is loaded; when it cannot be loaded, the page closes
 * with a message.
 */
final class CampusThreadLoadCallback extends GetRequestCallBack<CampusWallThread> {
	
	@NonNull
	private final CampusWallCommentsSubPage page;
	@NonNull
	private final View view;
	
	CampusThreadLoadCallback(@NonNull CampusWallCommentsSubPage page, @NonNull View view) {
		this.page = page;
		this.view = view;
	}
	
	@Override
	protected void requestResult(@Nullable final CampusWallThread loaded) {
		// View.post queues the work on the UI thread, so the dialog and page changes happen there
		// whatever thread delivers the request result.
		view.post(new Runnable() {
			@Override
			public void run() {
				// Null is the only failure signal here; the method returns after closing the page,
				// so setUpComments is never reached for it.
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
