package com.jalladex.controller.service;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's unread notifications as last loaded from the server. Each notification
 * received reloads them in the background.
 */
public class NotificationQueue {

	@NonNull private final REService service;
	private volatile List<UserNotification> unread = Collections.emptyList();

	NotificationQueue(@NonNull REService service) {
		this.service = service;
	}

	public void enqueue(@NonNull NotificationPayload payload) {
		refresh();
	}

	/**
	 * Loads the unread notifications of the signed-in user in the background.
	 */
	public void refresh() {
		final com.jalladex.studentlifemobileapi.resource.User user = service.getUserSessionService().getUser();
		if (user == null) {
			unread = Collections.emptyList();
			return;
		}
		final SLMAPIWebServiceCaller caller = service.createWebServiceCaller();
		SLMAPIWebServiceCaller.runAsync(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("user_id", user.id);
				params.put("is_read", false);
				SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<UserNotification>> result =
						caller.executeList("GET", SLMAPIWebServiceCaller.getResourcePath(UserNotification.class), params, null, UserNotification.class);
				ResourcesListResource<UserNotification> list = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(result);
				if (list != null && list.resourcesList != null) {
					unread = new ArrayList<>(list.resourcesList);
					final int count = unread.size();
					// the notifications tab's badge, on the UI thread like its listeners
					new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							app.ui.account.AccountData data = service.getAccountManager().getAccountData();
							data.setUnreadCounts(data.getCampusUnreadCount(), data.getGroupUnreadCount(), data.getConversationUnreadCount(), count);
						}
					});
				}
			}
		});
	}

	@NonNull
	public List<UserNotification> getUnreadNotifications() {
		return new ArrayList<>(unread);
	}

	void clear() {
		unread = Collections.emptyList();
	}
}
