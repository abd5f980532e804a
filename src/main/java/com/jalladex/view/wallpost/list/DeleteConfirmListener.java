/*
 * Confirmation action for a post delete: it calls deletePost only when the action's adapter is a
 * FeedListComponent and its post is a CampusWallThread, and otherwise does nothing.
 */
package com.jalladex.view.wallpost.list;

import com.jalladex.studentlifemobileapi.resource.CampusWallThread;

/**
 * Runs once the user confirmed the delete of a post: the feed that shows it deletes it.
 */
class DeleteConfirmListener implements Runnable {
	
	private final WallPostDeleteAction action;
	
	DeleteConfirmListener(WallPostDeleteAction action) {
		this.action = action;
	}
	
	@Override
	public void run() {
		if (action.adapter instanceof FeedListComponent && action.post instanceof CampusWallThread) {
			((FeedListComponent) action.adapter).deletePost((CampusWallThread) action.post);
		}
	}
}
