/*
 * Drives the chat tab of another user's page. messages holds the server copy sorted by time, and
 * pending holds messages still being sent; the adapter shows pending after messages. Sends and
 * image uploads go through the request controller, and every list change goes through updateOnUi
 * on the main thread. A push for this conversation triggers refresh when the tab is shown, or is
 * held until it is. The owner calls kill when done, after which list changes and new uploads are
 * skipped.
 */
package com.jalladex.view.otheruserprofile;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.utils.KillableResource;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.chat.element.ChatMessageElement;
import com.jalladex.view.page.BasePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.ui.account.AccountManagerImpl;
import app.ui.controller.AppController;
import app.ui.model.listener.CampusListener;
import app.ui.utils.DialogUtils;

/**
 * The conversation of the chat tab: loads the messages with the other user, oldest first, and
 * sends texts and pictures. A message being sent shows at the bottom with a spinner until the
 * server has stored it.
 */
class ChatResource implements KillableResource {
	
	/**
	 * Request code of the picture picker; the picture comes back as an activity event of this type.
	 */
	static final int PICTURE_REQUEST_CODE = 3;
	/**
	 * Size requested on every reload; refresh never asks for more.
	 */
	private static final int PAGE_SIZE = 50;
	
	private final AppController controller;
	private final MainView mainView;
	private final SubpageContext page;
	private final User currentUser;
	private final User otherUser;
	
	/**
	 * Replaced as a whole on each refresh, and only touched on the UI thread through updateOnUi.
	 */
	private final List<UserChatMessage> messages = new ArrayList<>();
	/**
	 * Local copies awaiting the server; each is removed as soon as its send request answers,
	 * success or not.
	 */
	private final List<UserChatMessage> pending = new ArrayList<>();
	private final BaseAdapter adapter;
	private final EditText input;
	private final View sendButton;
	private boolean killed = false;
	/** A push of the other user came while the chat was not shown: it reloads once it shows again. */
	private boolean pushWhileHidden = false;
	
	ChatResource(@NonNull AppController controller, @NonNull MainView mainView, @NonNull SubpageContext page, @NonNull AppConfiguration configuration,
			@NonNull User currentUser, @NonNull User otherUser, @NonNull View view, @Nullable Bitmap pendingBitmap) {
		this.controller = controller;
		this.mainView = mainView;
		this.page = page;
		this.currentUser = currentUser;
		this.otherUser = otherUser;
		
		ListView listView = view.findViewById(R.id.subpage_other_user_chat_listview);
		this.input = view.findViewById(R.id.subpage_other_user_chat_edittext);
		this.sendButton = view.findViewById(R.id.subpage_other_user_chat_send_button);
		View imageButton = view.findViewById(R.id.subpage_other_user_chat_image_button);
		
		this.adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Example: 3 loaded and 2 pending give 5 rows, and position 4 is pending.get(1).
				return messages.size() + pending.size();
			}
			
			@Override
			public UserChatMessage getItem(int position) {
				return position < messages.size() ? messages.get(position) : pending.get(position - messages.size());
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				UserChatMessage message = getItem(position);
				// Authorship is decided by user id alone; every message not by the current user is
				// drawn as the other user's.
				boolean mine = message.user_id == ChatResource.this.currentUser.id;
				User author = mine ? ChatResource.this.currentUser : ChatResource.this.otherUser;
				// The previous row (null for the first) goes to bindMessage with the message, and
				// position >= messages.size() flags pending rows.
				return ChatMessageElement.bindMessage(ChatResource.this.mainView, ChatResource.this.page, position, message, position == 0 ? null : getItem(position - 1),
						convertView, parent, mine, false, author.avatar_thumb_url, author.hasCCUserBadge(), position >= messages.size(), null);
			}
		};
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		sendButton.setOnClickListener(new ClickAction(AnalyticsAction.SEND_MESSAGE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Whitespace-only input sends nothing and the field is left as typed.
				String text = input.getText().toString().trim();
				if (text.isEmpty()) {
					callback.complete();
					return;
				}
				// The field clears before the request, so the next message can be typed at once.
				input.setText("");
				send(text, null);
				callback.complete();
			}
		});
		imageButton.setOnClickListener(new ClickAction(AnalyticsAction.ADD_COMMENT_IMAGE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Only opens the picker; nothing is sent until a picture arrives in
				// onImageReceived.
				ChatResource.this.controller.showPhotoPicker(PICTURE_REQUEST_CODE, false);
				callback.complete();
			}
		});
		
		if (pendingBitmap != null) {
			// A picture picked before this chat was built is sent right away.
			onImageReceived(pendingBitmap);
		}
		page.addModelListener(new CampusListener() {
			@Override
			public boolean onNotification(@NonNull NotificationPayload payload) {
				// Only pushes of type -1 for this conversation are handled; everything else is
				// reported as not handled.
				if (payload.type != -1 || payload.chatId == null || payload.chatId != otherUser.id) {
					return false;
				}
				// only while the chat tab is the one shown: a reload marks the messages read
				if (!input.isShown()) {
					// the pages showing this conversation (the inbox row) update, unread
					pushWhileHidden = true;
					((AccountManagerImpl) controller.getAccountManager()).onPageDisplayed(page);
					return false;
				}
				refresh();
				return true;
			}
			
			@Override
			public void onPageUpdated(@NonNull BasePage updatedPage) {
				// Reloads once this page is updated, but only if a push was missed and the chat is
				// now visible.
				if (updatedPage == page && pushWhileHidden && input.isShown()) {
					refresh();
				}
			}
		});
	}
	
	/**
	 * The picked picture is uploaded first, then sent as a message with its URL.
	 */
	void onImageReceived(@Nullable Bitmap bitmap) {
		if (bitmap == null || killed) {
			return;
		}
		controller.getRequestController().uploadImage(1, bitmap, 0, false, new PostRequestCallBack<UploadedImage>() {
			@Override
			protected void requestResult(@Nullable UploadedImage result) {
				// A failed upload or an empty URL shows the send error and sends nothing.
				if (result == null || StringUtils.isNullOrEmpty(result.image_url)) {
					DialogUtils.showErrorMessage(controller.getActivity(), R.string.error_sending_message);
					return;
				}
				send(null, result.image_url);
			}
		});
	}
	
	private void send(@Nullable String text, @Nullable String imageUrl) {
		final UserChatMessage message = new UserChatMessage();
		message.user_id = currentUser.id;
		message.message = text;
		message.image_url = imageUrl;
		// A fresh random reference for every message.
		message.message_ref_id = UUID.randomUUID().toString();
		// Seconds, not milliseconds: 12345 ms gives 12.
		message.time = System.currentTimeMillis() / 1000;
		updateOnUi(new Runnable() {
			@Override
			public void run() {
				// The message shows at once as pending, before the server answers.
				pending.add(message);
			}
		});
		controller.getRequestController().sendUserChatMessage(otherUser.id, message, new PostRequestCallBack<UserChatMessage>() {
			@Override
			protected void requestResult(@Nullable UserChatMessage result) {
				updateOnUi(new Runnable() {
					@Override
					public void run() {
						// On success the refresh below brings the stored copy into messages, so
						// the row moves from pending to loaded.
						pending.remove(message);
					}
				});
				if (result == null) {
					DialogUtils.showErrorMessage(controller.getActivity(), R.string.error_sending_message);
					return;
				}
				refresh();
			}
		});
	}
	
	/**
	 * Reloads the latest messages.
	 */
	void refresh() {
		// Cleared at the start, so a push arriving during the reload sets it again.
		pushWhileHidden = false;
		controller.getRequestController().getUserChatMessages(otherUser.id, 1, PAGE_SIZE, true, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserChatMessage> result) {
				// A failed reload keeps the messages already shown.
				if (result == null) {
					return;
				}
				final List<UserChatMessage> loaded = new ArrayList<>(result.resourcesList);
				// Oldest first, so the newest sits at the bottom; equal times keep the server's
				// order because the sort is stable.
				Collections.sort(loaded, (a, b) -> Long.compare(a.time, b.time));
				updateOnUi(new Runnable() {
					@Override
					public void run() {
						messages.clear();
						messages.addAll(loaded);
					}
				});
				// The loaded messages are read now: pages showing this conversation (the inbox
				// row) update.
				((AccountManagerImpl) controller.getAccountManager()).onPageDisplayed(page);
				controller.getNotificationQueue().refresh();
			}
		});
	}
	
	/**
	 * Runs the change and the adapter update together on the main thread, so the adapter never
	 * sees the lists mid-change; after kill the change is dropped.
	 */
	private void updateOnUi(@NonNull final Runnable change) {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (killed) {
					return;
				}
				change.run();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void kill() {
		// Callbacks may still arrive afterwards; updateOnUi then drops their list changes.
		killed = true;
	}
}
