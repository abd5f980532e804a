package com.jalladex.view.socialgroup.posts;

import androidx.annotation.NonNull;

import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialPost;

/**
 * Puts a new post at the top of the list, below the anchor post when there is one. Runs on the UI
 * thread.
 */
final class InsertPostRunnable<P, B, C> implements Runnable {
	
	@NonNull
	private final SocialGroupPostsPage<P, B, C> page;
	@NonNull
	private final B post;
	
	InsertPostRunnable(@NonNull SocialGroupPostsPage<P, B, C> page, @NonNull B post) {
		this.page = page;
		this.post = post;
	}
	
	@Override
	public void run() {
		if (page.adapter == null) {
			return;
		}
		AbstractUIBSocialPost.Params params = page.buildParams(post, null, null);
		// loadPage lists an anchor row first only when the anchor builds one.
		final boolean anchorRow = page.anchor != null && page.buildAnchorParams(page.anchor) != null;
		page.adapter.insertAt(params, page.adapter.getCount() <= 0 || !anchorRow ? 0 : 1);
		page.adapter.notifyDataSetChanged();
	}
}
