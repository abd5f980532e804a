/*
 * Runnable that holds the flag action and, when run, asks that action's adapter to flag the
 * action's post.
 */
package com.jalladex.view.wallpost.list;

import com.jalladex.studentlifemobileapi.resource.CampusWallThread;

/**
 * Runs once the user confirmed the flag of a post: the feed that shows it flags it.
 */
class FlagConfirmListener implements Runnable {
	
	private final WallPostFlagAction action;
	
	FlagConfirmListener(WallPostFlagAction action) {
		this.action = action;
	}
	
	@Override
	public void run() {
		// Does nothing unless the adapter is a FeedListComponent and the post is a
		// CampusWallThread; any other pairing is ignored without error.
		if (action.adapter instanceof FeedListComponent && action.post instanceof CampusWallThread) {
			((FeedListComponent) action.adapter).flagPost((CampusWallThread) action.post);
		}
	}
}
