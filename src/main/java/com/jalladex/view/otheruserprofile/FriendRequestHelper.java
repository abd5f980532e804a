/*
 * Sends the answer to a friend request and turns the server's reply into a true or false result.
 */
package com.jalladex.view.otheruserprofile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback2;

import app.ui.controller.AppController;

/**
 * Answers a friend request received from a user.
 */
final class FriendRequestHelper {
	
	private FriendRequestHelper() {}
	
	/**
	 * The callback gets true once the server has stored the answer, false otherwise.
	 */
	static void respondToRequest(@NonNull AppController controller, int fromUserId, boolean accept, @NonNull final ResultCallback2<Boolean> callback) {
		controller.getRequestController().respondToFriendRequest(fromUserId, accept, new PutRequestCallBack<FriendRequest>() {
			@Override
			protected void requestResult(@Nullable FriendRequest result) {
				// Any non-null reply counts as stored; a null result gives false.
				callback.result(result != null);
			}
		});
	}
}
