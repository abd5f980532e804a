/*
 * Drives the inbox list: an ItemListAdapter2 loads pages and single rows through the request
 * controller and binds each UserInbox to a recycled row view. Row clicks open the other user's
 * chat and long clicks offer a delete option. The floating button opens a user picker. Session
 * changes, notifications and page updates feed back into the same adapter, either reloading it
 * whole or reloading one row found by the other user's id. initViews runs from the constructor, so
 * the list starts loading as soon as the component is built.
 */
package com.jalladex.view.chat.element;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickAction;
import com.jalladex.androidutils.view.listeners.ItemLongClickAction;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.UserInbox;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.otheruserprofile.SubpageContext;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import app.ui.ActivityHelper;
import app.ui.model.listener.CampusListener;
import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;

/*
 * Conversation list of the inbox page, with its new message button
 */
public class InboxComponent {
	
	/**
	 * Package-visible so DeleteConfirmRunnable can build its alert on the controller's activity.
	 */
	final AppController controller;
	private final MainView mainView;
	private final BasePage page;
	
	private final PullToRefreshListViewContainer listContainer;
	private final FloatingActionButton fab;
	
	/**
	 * Set once in initViews; every reload and row reload goes through it, so it must exist before
	 * any listener registered there fires.
	 */
	private ItemListAdapter2<Object> adapter;
	
	public InboxComponent(MainView mainView, BasePage page, View parentView, @IdRes int listContainerViewid, @IdRes int fabListenerViewId) {
		this.mainView = mainView;
		this.controller = mainView.getAppController();
		this.page = page;
		
		// The list is looked up in the given parent view but the button in the page itself, so the
		// two ids may sit in different view trees.
		this.listContainer = (PullToRefreshListViewContainer) parentView.findViewById(listContainerViewid);
		this.fab = (FloatingActionButton) page.findViewById(fabListenerViewId);
		
		initViews();
	}
	
	/**
	 * Caches a row's child views on the row via setTag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		
		final WebRoundImageView avatar;
		final View avatarBadge;
		final View messageContainer;
		final TextView userName;
		final TextView lastMessage;
		final TextView lastMessageDate;
		final TextView unreadCounter;
		
		ViewHolder(View convertView) {
			avatar = convertView.findViewById(R.id.component_inbox_list_element_display_avatar_imageview);
			avatarBadge = convertView.findViewById(R.id.component_inbox_list_element_display_avatar_badge);
			messageContainer = convertView.findViewById(R.id.component_inbox_list_element_display_message_container);
			userName = convertView.findViewById(R.id.component_inbox_list_element_display_user_name);
			lastMessage = convertView.findViewById(R.id.component_inbox_list_element_display_last_message_textview);
			lastMessageDate = convertView.findViewById(R.id.component_inbox_list_element_display_last_message_date_textview);
			unreadCounter = convertView.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview);
		}
		
	}
	
	/**
	 * Shows a bottom overflow dialog with a single delete item; choosing it runs
	 * DeleteConfirmRunnable, which asks again before anything is removed.
	 */
	private void showConversationOptions(@NonNull ClickCallback callback, @NonNull UserInbox userInbox) {

		DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(controller.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		DialogUtils.DialogItem item = builder.addItem(AnalyticsAction.DIALOG_OPTION_DELETE);
		
		item.setText(R.string.delete_conversation);
		item.setStyle(DialogUtils.ButtonStyle.LIGHT_RED_ROUNDED);
		
		item.setAction(new DeleteConfirmRunnable(this, userInbox));
		
		DialogUtils.showMultiChoiceDialog(builder);

		// The click callback completes as soon as the dialog is shown, not after the user picks an
		// option.
		callback.complete();
	}
	
	/*
	 * Event -1 refreshes the row of the given user, unless the chat with that user is the top page.
	 * Event 201 reloads the whole list.
	 */
	private void handleNotificationPayload(NotificationPayload payload) {
		// Example: for a type -1 payload with chatId 42, nothing happens while the chat page with
		// id 42 is on top; with any other page on top, the row whose other_user_id is 42 is
		// reloaded.
		switch (payload.type) {
			case -1:
				BasePage topPage = mainView.getPagesContainer().getTopPage();
				// payload.chatId is unboxed by the comparison below, so it must be checked for
				// null first.
				if (payload.chatId != null) {
					if (topPage instanceof SubpageContext && ((SubpageContext)topPage).getPageId() == payload.chatId) {
						return;
					}
					refreshItem(payload.chatId);
				}
				break;
			case 201:
				adapter.reload();
				break;
			// Every other payload type is ignored.
			default:
				
		}
	}
	
	/**
	 * Deletes by the other user's id, not the inbox id. On success the whole list is reloaded
	 * rather than one row being removed; on failure an error dialog is shown and the list is left
	 * as it was.
	 */
	void deleteConversation(@NonNull UserInbox userInbox) {
		
		int otherUserId = userInbox.other_user_id;
		
		controller.getRequestController().deleteUserChat(otherUserId, new DeleteRequestCallBack<UserChatMessage>() {

			@Override
			public void requestResult(boolean success) {
				if (success) {
					adapter.reload();
				}
				else {
					DialogUtils.showErrorMessage(controller.getActivity(), R.string.could_not_delete_chat_message);
				}
			}
			
		});
		
	}
	
	private void handleModelUpdate(BasePage updatedPage) {
		
		// Only subpages carrying a page id are handled, and that id is used as the other user's
		// id.
		if (!(updatedPage instanceof SubpageContext)) {
			return;
		}
		final int userId = ((SubpageContext)updatedPage).getPageId();
		
		//check for whether there are any messages in the chat and refresh the view with the specific user record
		controller.getRequestController().getUserChatMessages(userId, 1, 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {

			@Override
			protected void requestResult(ResourcesListResource<UserChatMessage> res) {
				// Only page 1 with size 1 is fetched; any non-null result, even an empty list,
				// reloads the row, while null leaves it untouched.
				if (res != null) {
					refreshItem(userId);
				}
			}
			
		});
		
	}
	
	/**
	 * Static so it depends only on its arguments; a row is inflated and given its ViewHolder once,
	 * then reused through convertView.
	 */
	private static View bindInboxRow(AppController controller, View convertView, ViewGroup parent, UserInbox userInbox) {
		
		View res = convertView;
		if (res == null) {
			res = controller.getActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, parent, false);
			res.setTag(new ViewHolder(res));
		}
		
		ViewHolder holder = (ViewHolder) res.getTag();
		
		holder.avatar.setBitmapUrl(userInbox.other_user.avatar_thumb_url);
		
		holder.avatarBadge.setVisibility(userInbox.other_user.hasCCUserBadge() ? View.VISIBLE : View.GONE);
		
		holder.userName.setText(userInbox.other_user.username);
		
		// A recycled row may still show a previous item's state, so each visibility below is set
		// in both branches.
		holder.messageContainer.setVisibility(View.VISIBLE);
		// A last_message_time of -1 marks a conversation with no messages: the row shows a "chat
		// with" prompt built from the first name and hides the date.
		if (userInbox.last_message_time == -1) {
			holder.lastMessage.setText(controller.getActivity().getString(R.string.chat_with, userInbox.other_user.firstname));
			holder.lastMessageDate.setVisibility(View.GONE);
			
		} else {
			// Image messages show a camera symbol instead of their text; last_message_time is read
			// as epoch seconds.
			holder.lastMessage.setText(userInbox.last_message_is_image ? "📷" : userInbox.last_message);
			holder.lastMessageDate.setVisibility(View.VISIBLE);
			holder.lastMessageDate.setText(RETimeFormatter.pastMessageTimeToString(controller.getActivity(), RETimeFormatter.Timestamp.fromEpochSeconds(userInbox.last_message_time)));
		}
		
		// The hint is set from the unread count even when that count is zero.
		holder.lastMessage.setHint(ActivityHelper.getNewItemsDescription(controller.getActivity(), userInbox.num_unread));
		
		// A count of zero or below hides the counter view instead of showing a number.
		if (userInbox.num_unread > 0) {
			DialogUtils.setUnreadCounter(controller.getActivity(), holder.unreadCounter, userInbox.num_unread);
		} else {
			holder.unreadCounter.setVisibility(View.GONE);
		}
		
		return res;
	}
	
	@NonNull
	private ItemListAdapter2<Object> createAdapter() {
		return new ItemListAdapter2<Object>(controller.getActivity(), listContainer) {

			@Override
			protected int getItemUniqueId(Object item) {
				// Items that are not a UserInbox all share the id 0.
				if (item instanceof UserInbox) {
					return ((UserInbox)item).id;
				}
				return 0;
			}
			
			@Override
			protected View createEmptyView() {

				return UIBlocksContainer
						.createUIBlock(controller.getActivity(), 
								new UIBEmptyStateListFooter.Params(controller.getActivity())
								.setIconImageResId(R.drawable.empty_discussions)
								.setHintTitleText(R.string.no_messages)
								.setHintBodyText(R.string.send_private_messages_to_other_students))
						.getInflatedView();
			}
			
			@Override
			protected View getItemView(final int pos, final Object item, ViewGroup parent, View convertView) {

				return bindInboxRow(controller, convertView, parent, (UserInbox)item);
			}
			
			@Override
			protected View createRefreshView() {
				return createMessageView(controller.getActivity(), controller.getActivity().getString(R.string.refresh));
			}
			
			@Override
			protected boolean acceptsItem(Object item) {
				// Both checks must pass: the type test here and the base class's own acceptsItem.
				return (item instanceof UserInbox ||
						item instanceof User)
						&& super.acceptsItem(item);
			}
			
			@Override
			protected void loadPage(final int offset, final int limit, final Runnable scrollDownRunnableOnAddedSuccess, final Runnable onAddedFailure) {
				controller.getRequestController().getUserInboxList(offset, limit, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<UserInbox> serverRes) {
						onPageLoaded(offset, limit, scrollDownRunnableOnAddedSuccess, onAddedFailure, serverRes);
					}
				});
			}
			
			@Override
			protected void loadItem(final int offset, @NonNull final Object item) {
				controller.getRequestController().getUserInbox(offset, new GetRequestCallBack<UserInbox>() {
					
					@Override
					public void requestResult(UserInbox inboxItem) {
						onItemLoaded(offset, inboxItem);
					}
				});
			}
			
		};
		
	}
	
	/*
	 * Refresh the list item with a given other_user.id
	 */
	private void refreshItem(int userId) {
		controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				ListAdapter l = listContainer.getListView().getAdapter();
				
				for (int i = 0; i < l.getCount(); i++) {
					Object item = l.getItem(i);
					if (item instanceof UserInbox) {
						UserInbox inbox = (UserInbox) item;
						if (inbox.other_user_id == userId) {
							// The lookup is by other user but the reload is by inbox id, and the
							// loop stops after the first match.
							adapter.reloadItem(inbox.id);
							return;
						}
					}
				}
				
			}
		});
	}
	
	
	/**
	 * The adapter is created and attached before any listener is added, and the first reload comes
	 * last, after every listener that calls into the adapter is registered.
	 */
	private void initViews() {
		
		this.adapter = createAdapter();
		listContainer.setAdapter(adapter);
		
		listContainer.getListView().setDivider(new ColorDrawable(DialogUtils.getColor(controller.getActivity(), R.color.separator_color)));
		listContainer.getListView().setDividerHeight(1);
		
		listContainer.getListView().setOnItemClickListener(new ItemClickAction(AnalyticsAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {

				// The item is read through the list view's adapter at the clicked position; rows
				// that are not a UserInbox are ignored.
				Object item = listContainer.getListView().getAdapter().getItem(position);
				if (item instanceof UserInbox) {
					UserInbox userInbox = (UserInbox) item;
					int other_user_id = userInbox.other_user_id;
					// Opens the chat tab of the other user's profile, then reports that user's id
					// to the click callback.
					openChat(other_user_id);
					callback.completeWithItemId(other_user_id);
				}
				
			}
		});
		
		listContainer.getListView().setOnItemLongClickListener(new ItemLongClickAction(AnalyticsAction.ROW_LONG_CLICK) {
			
			@Override
			protected boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback callback) {

				Object item = listContainer.getListView().getItemAtPosition(position);
				if (!(item instanceof UserInbox)) {
					return false;
				}
				
				UserInbox userInbox = (UserInbox)item;
				// Returning false for a conversation with no messages (time -1), or for a row that
				// is not an inbox, leaves the long press unhandled, so no delete option appears.
				if (userInbox.last_message_time == -1) {
					return false;
				}
				
				showConversationOptions(callback, userInbox);
				return true;
			}
		});
		
		
		
		fab.setOnClickListener(new ClickAction(AnalyticsAction.COMMUNITY_MESSAGES_NEW) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Opens the user picker, where choosing someone starts a new conversation.
				controller.getPageManager().showPage(new SelectUserPage(controller.getPageManager()));
				callback.complete();
			}
		});

		DialogUtils.styleFab(fab, ThemeColors.getAccentColor(controller.getActivity()), DialogUtils.getColor(controller.getActivity(), R.color.white));
		
		// A session change reloads the list from the start.
		page.addSessionManagerListener(new SessionListener() {

			@Override
			public void onSessionChanged() {
				refresh();
			}
		});
		
		page.addModelListener(new CampusListener() {
			
			@Override
			public boolean onNotification(NotificationPayload payload) {
				handleNotificationPayload(payload);
				// Always returns false once the payload has been handled.
				return false;
			}

			@Override
			public void onPageUpdated(BasePage updatedPage) {
				handleModelUpdate(updatedPage);
			}
			
		});
		
		adapter.reload();
	}
	
	/**
	 * Public entry point for reloading the whole list.
	 */
	public void refresh() {
		adapter.reload();
	}
	
	/**
	 * Opens the given user's profile on its chat tab.
	 */
	void openChat(int userId) {
		UserProfileNavigator.openProfile(mainView, userId, UserProfileNavigator.TAB_CHAT);
	}
	
}
