package com.jalladex.controller.service;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.UserNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's unread notifications as last loaded from the server. Each notification
 * received, and each sign-in or sign-out, reloads them in the background.
 */
public class NotificationQueue {

	@NonNull private final REService service;
	private volatile List<UserNotification> unread = Collections.emptyList();

	NotificationQueue(@NonNull REService service) {
		this.service = service;
		// a sign-in or sign-out reloads the counts, also at a school whose data is already loaded
		service.getUserSessionService().addListener(new SessionListener() {
			@Override
			public void onUserChanged() {
				refresh();
			}
		});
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
			service.getAccountManager().getAccountData().setUnreadCounts(0, 0, 0, 0);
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
					final List<UserNotification> loaded = new ArrayList<>(list.resourcesList);
					final int count = loaded.size();
					// campus events count on the campus tab; wall, group and channel items on the feed tab
					int campus = 0;
					int group = 0;
					for (UserNotification notification : loaded) {
						int type = notification.notification_type;
						if (type == -24 || type == 402 || type == 403) {
							campus++;
						} else if ((type >= 1 && type <= 8) || (type >= 101 && type <= 114)) {
							group++;
						}
					}
					// the chat messages sent to the user and not read yet, as the inbox counts them
					int conversation = 0;
					ResourcesListResource<UserChatMessage> messages = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(caller.executeList("GET",
							SLMAPIWebServiceCaller.getResourcePath(UserChatMessage.class), java.util.Collections.singletonMap("to_user_id", user.id), null, UserChatMessage.class));
					for (int i = 0; messages != null && messages.resourcesList != null && i < messages.resourcesList.size(); i++) {
						conversation += messages.resourcesList.get(i).read ? 0 : 1;
					}
					final int campusCount = campus;
					final int groupCount = group;
					final int conversationCount = conversation;
					// the tabs' badges, on the UI thread like their listeners, if the user is still the one signed in
					new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (service.getUserSessionService().getUserId() == user.id) {
								unread = loaded;
								service.getAccountManager().getAccountData().setUnreadCounts(campusCount, groupCount, conversationCount, count);
							}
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
