/*
 * Builds and binds chat list rows, one message per row, and wires a long-press menu for copying
 * and deleting. bindMessage wraps a UserChatMessage in a ChatMessageData that puts the content on
 * the right for the current user's messages and on the left otherwise. bindMessageElement then
 * fills a recycled row through the ChatElementViewHolder kept in the row's tag. Each content view
 * also gets that ChatMessageData as its own tag, which MessageLongClickListener reads back to
 * build its dialog. Deleting passes through a confirmation dialog and then deleteMessage, which
 * refreshes the page on success.
 */
package com.jalladex.view.chat.element;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;
import app.ui.utils.DialogUtils.DialogItem;
import app.ui.utils.DialogUtils.ButtonStyle;
import app.ui.utils.DialogUtils.DialogStyle;
import app.ui.utils.DialogUtils.DialogBuilder;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.LongClickAction;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.subpage.FullImageSubPage;
import com.jalladex.view.otheruserprofile.SubpageContext;

public class ChatMessageElement {
    
    /**
     * Binds the row as a composing indicator: a left bubble with the composing drawable and the
     * avatar, but no text, image, timestamp or status. Every part is set explicitly because the
     * row may be a recycled one that last showed a real message.
     */
    private static View bindPlaceholderView(@NonNull MainView mainView, @Nullable View convertView, @Nullable ViewGroup parent, @Nullable String leftAvatarUrl, boolean showLeftBadge) {
        
        AppController appController = mainView.getAppController();
        // A row is inflated only once, and the holder stored in its tag spares repeated view
        // lookups when the row is reused.
        if (convertView == null) {
            convertView = appController.getActivity().getLayoutInflater().inflate(R.layout.component_chat_list_element_display, parent, false);
            convertView.setTag(new ChatElementViewHolder(convertView));
        }
        
        final ChatElementViewHolder vh = (ChatElementViewHolder) convertView.getTag();
        vh.timestampView.setVisibility(View.GONE);
        vh.leftContainer.setVisibility(View.VISIBLE);
        vh.leftContainer.setBackgroundResource(R.drawable.oll4inputcomposing);
        vh.leftAvatar.setVisibility(View.VISIBLE);
        vh.leftBadge.setVisibility(showLeftBadge ? View.VISIBLE : View.GONE);
        vh.rightContainer.setVisibility(View.GONE);
        vh.rightTextView.setVisibility(View.GONE);
        vh.rightAvatar.setVisibility(View.GONE);
        vh.rightBadge.setVisibility(View.GONE);
        
        vh.leftAvatar.setBitmapUrl(leftAvatarUrl);
        vh.leftTextView.setVisibility(View.GONE);
        vh.leftImageView.setVisibility(View.GONE);
        
        vh.statusContainer.setVisibility(View.GONE);
        
        return convertView;
    }
    
    /**
     * Entry point for one row. listPosition is kept by the long-press listeners for deleteMessage.
     * userChatMessageBefore decides whether the timestamp is repeated. isNicknameNonEmpty controls
     * the badge beside the avatar. A placeholder row skips the message data entirely.
     */
    public static View bindMessage(MainView mainView, BasePage page, int listPosition, @NonNull UserChatMessage message, @Nullable UserChatMessage userChatMessageBefore, View convertView, @Nullable ViewGroup parent,
            boolean isMine, boolean isPlaceholder, String userAvatarURL, boolean isNicknameNonEmpty, boolean showSendProgress, @Nullable String messageStatusText) {
        
        if (isPlaceholder) {
            return bindPlaceholderView(mainView, convertView, parent, userAvatarURL, isNicknameNonEmpty);
        }
        
        //construct left/right data representations
        final ChatMessageData messageData = new ChatMessageData(message, isMine, userAvatarURL, isNicknameNonEmpty);
        // The previous message is wrapped with the same flags, but only its timestamp is read
        // afterwards.
        ChatMessageData userChatMessageBeforeData = userChatMessageBefore == null ? null : new ChatMessageData(userChatMessageBefore, isMine, userAvatarURL, isNicknameNonEmpty);
        return bindMessageElement(mainView, page, listPosition, messageData, userChatMessageBeforeData, convertView, parent, showSendProgress, messageStatusText);
    }
    
    /**
     * Sets every view in the row for one message, because a recycled row keeps whatever the last
     * bind left on it. The order is timestamp, then left or right bubble, then status line, then
     * tags and long-press listeners.
     */
    private static View bindMessageElement(MainView mainView, BasePage page, int listPosition, final ChatMessageData data, @Nullable ChatMessageData userChatMessageBeforeData, @Nullable View convertView, @Nullable ViewGroup parent,
            boolean showSendProgress, @Nullable String messageStatusText) {
        
        AppController appController = mainView.getAppController();
        
        if (convertView == null) {
            convertView = appController.getActivity().getLayoutInflater().inflate(R.layout.component_chat_list_element_display, parent, false);
            convertView.setTag(new ChatElementViewHolder(convertView));
        }
        final ChatElementViewHolder vh = (ChatElementViewHolder) convertView.getTag();
        
        //handle timestamp
        String timestamp = formatTimestamp(appController.getActivity(), data.timestamp);
        // The timestamp is hidden when the previous message formats to the same text, so a run of
        // messages shows it only once. A row with no previous message always shows it.
        if (userChatMessageBeforeData != null && formatTimestamp(appController.getActivity(), userChatMessageBeforeData.timestamp).equals(timestamp)) {
            vh.timestampView.setVisibility(View.GONE);
        }
        else {
            vh.timestampView.setVisibility(View.VISIBLE);
            vh.timestampView.setText(timestamp);
        }
        
        // A null rightText and a null rightImageUrl select the left layout.
        if (data.rightText == null && data.rightImageUrl == null) {
            //display left half
            vh.leftContainer.setVisibility(View.VISIBLE);
            vh.leftContainer.setBackgroundResource(R.drawable.oll4chatbubble);
            vh.leftAvatar.setVisibility(View.VISIBLE);
            vh.leftBadge.setVisibility(data.showLeftBadge ? View.VISIBLE : View.GONE);
            vh.rightContainer.setVisibility(View.GONE);
            vh.rightTextView.setVisibility(View.GONE);
            vh.rightAvatar.setVisibility(View.GONE);
            vh.rightBadge.setVisibility(View.GONE);
            
            //bind data
            if (data.leftAvatarUrl == null) {
                // ChatMessageData has already turned an empty avatar URL into null, so an empty
                // URL also gets the generic person icon here.
                vh.leftAvatar.setImageResource(R.drawable.ic_person_solid);
            }
            else {
                vh.leftAvatar.setBitmapUrl(data.leftAvatarUrl);
            }
            // A message with an image shows only the image, and its text view stays hidden.
            if (data.leftImageUrl == null) {
                vh.leftTextView.setVisibility(View.VISIBLE);
                vh.leftImageView.setVisibility(View.GONE);
                setTextView(vh.leftTextView, data.leftText);
                vh.leftTextView.setTextColor(DialogUtils.getColor(appController.getActivity(), R.color.default_text_color));
            }
            else {
                vh.leftTextView.setVisibility(View.GONE);
                vh.leftImageView.setVisibility(View.VISIBLE);
                vh.leftImageView.setBitmapUrl(data.leftImageUrl);
                // Tapping the image opens it full screen from the page and completes the click
                // with the message id, which is null when the message has no server id.
                vh.leftImageView.setOnClickListener(new ClickAction(AnalyticsAction.IMAGE_FULLSCREEN_CLICK) {
                    
                    @Override
                    public void onClickImpl(View v, @NonNull ClickCallback callback) {
                        page.openPage(new FullImageSubPage(mainView, data.leftImageUrl));
                        callback.completeWithItemId(data.messageId);
                    }
                });
            }
        }
        else {
            //display right half
            vh.leftContainer.setVisibility(View.GONE);
            // Hiding every left-side view lets a recycled left row switch to the right side
            // cleanly.
            vh.leftAvatar.setVisibility(View.GONE);
            vh.leftBadge.setVisibility(View.GONE);
            vh.leftTextView.setVisibility(View.GONE);
            
            vh.rightContainer.setVisibility(View.VISIBLE);
            vh.rightAvatar.setVisibility(View.VISIBLE);
            vh.rightBadge.setVisibility(data.showRightBadge ? View.VISIBLE : View.GONE);
            
            if (data.rightImageUrl == null) {
                vh.rightTextView.setVisibility(View.VISIBLE);
                vh.rightImageView.setVisibility(View.GONE);
                setTextView(vh.rightTextView, data.rightText);
                
                vh.rightAvatar.setBitmapUrl(data.rightAvatarUrl);
            }
            else {
                vh.rightTextView.setVisibility(View.GONE);
                vh.rightImageView.setVisibility(View.VISIBLE);
                vh.rightImageView.setBitmapUrl(data.rightImageUrl);
                vh.rightImageView.setOnClickListener(new ClickAction(AnalyticsAction.IMAGE_FULLSCREEN_CLICK) {
                    
                    @Override
                    public void onClickImpl(View v, @NonNull ClickCallback callback) {
                        page.openPage(new FullImageSubPage(mainView, data.rightImageUrl));
                        callback.completeWithItemId(data.messageId);
                    }
                });
            }
        }
        
        // Status container
        View statusContainer = vh.statusContainer;
        // There are three status states. While sending, the spinner shows and the status text
        // stays INVISIBLE, so it still takes up space. A null status text hides the whole line.
        // Otherwise the text shows with the check mark.
        if (showSendProgress) {
            statusContainer.setVisibility(View.VISIBLE);
            vh.sendProgress.setVisibility(View.VISIBLE);
            vh.statusCheck.setVisibility(View.GONE);
            vh.statusTextView.setVisibility(View.INVISIBLE);
        }
        else if (messageStatusText == null) {
            statusContainer.setVisibility(View.GONE);
            vh.statusCheck.setVisibility(View.GONE);
        }
        else {
            statusContainer.setVisibility(View.VISIBLE);
            vh.sendProgress.setVisibility(View.GONE);
            vh.statusTextView.setVisibility(View.VISIBLE);
            vh.statusTextView.setText(messageStatusText);
            vh.statusCheck.setVisibility(View.VISIBLE);
        }
        
        //set data associated to elements and their long click listeners
        vh.leftTextView.setTag(data);
        // All four content views get the data tag, whether visible or not. That way, whichever
        // view is long-pressed finds the current message rather than one left over from an earlier
        // bind.
        vh.leftImageView.setTag(data);
        vh.rightTextView.setTag(data);
        vh.rightImageView.setTag(data);
        
        // The listeners are replaced on every bind, so each one carries the list position the row
        // has now.
        setRowLongClick(appController, page, vh.leftTextView, listPosition);
        setRowLongClick(appController, page, vh.leftImageView, listPosition);
        setRowLongClick(appController, page, vh.rightTextView, listPosition);
        setRowLongClick(appController, page, vh.rightImageView, listPosition);
        
        return convertView;
    }
    
    @NonNull
    private static String formatTimestamp(@NonNull Context context, long timestamp) {
        // The message time is in epoch seconds, and this formatted text is also what the timestamp
        // grouping compares.
        return RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromEpochSeconds(timestamp));
    }
    
    private static void setRowLongClick(AppController appController, BasePage page, View elementTextview, int listPosition) {
        // The listener keeps a reference to the very view it is set on and reads that view's tag
        // when it fires.
        elementTextview.setOnLongClickListener(new MessageLongClickListener(AnalyticsAction.ROW_LONG_CLICK, elementTextview, appController, page, listPosition));
    }
    
    private static void setTextView(@NonNull final TextView textView, final String text) {
        textView.setText(text);
    }
    
    /**
     * Deletes a message, then refreshes the page on success or shows an error message on failure.
     * The user id comes from the page only when it is a SubpageContext. A message with a server id
     * is deleted directly, while one with only a ref id is looked up on the server first.
     */
    static void deleteMessage(final AppController appController, final BasePage page, int listPosition, final ChatMessageData data) {
        final DeleteRequestCallBack<UserChatMessage> callback = new DeleteRequestCallBack<UserChatMessage>() {
            
            @Override
            public void requestResult(boolean success) {
                if (success) {
                    page.refreshUI();
                }
                else {
                    DialogUtils.showMessage(appController.getActivity(), R.string.could_not_delete_chat_message);
                }
            }
        };
        
        Integer userId = null;
        if (page instanceof SubpageContext) {
            userId = ((SubpageContext) page).getPageId();
        }
        
        // Without a user id, no request is sent, and the callback is completed with a result that
        // has status 0 and no body.
        if (userId == null) {
            callback.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(null, new SLMAPIHTTPRequestResponse(0, null), null));
            
        }
        else if (data.messageId != null) {
            appController.getRequestController().deleteUserChatMessage(data.messageId, callback);
        }
        else if (data.messageRefId != null) {
            // the message has no id yet: look it up by its ref id among the messages around its list position
            appController.getRequestController().getUserChatMessages(userId, Math.max(1, listPosition - 10 + 1), listPosition + 10 + 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
                
                // The fetch covers max(1, listPosition − 9) to listPosition + 11. Position 25
                // gives 16 and 36, and position 3 gives 1 and 14.
                @Override
                protected void requestResult(@Nullable ResourcesListResource<UserChatMessage> result, int status, String message) {
                    // A failed fetch completes the callback with a status-0 result. If no fetched
                    // message matches the ref id, no delete request is sent.
                    if (result == null) {
                        callback.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(null, new SLMAPIHTTPRequestResponse(0, null), null));
                    }
                    else {
                        // Only the first message whose ref id matches is deleted, using the server
                        // id from the fetched list.
                        for (UserChatMessage message2 : result.resourcesList) {
                            if (StringUtils.areEqual(message2.message_ref_id, data.messageRefId)) {
                                appController.getRequestController().deleteUserChatMessage(message2.id, callback);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Holds one message laid out for a single side, with the other side's content fields null.
     * Empty URLs and a zero id become null, so later code only tests for null.
     */
    static final class ChatMessageData {
        
        @Nullable
        final Integer  messageId;
        @Nullable
        final String   messageRefId;
        final long     timestamp;
        final String   leftAvatarUrl;
        final boolean  showLeftBadge;
        final String   leftText;
        final String   leftImageUrl;
        final String   rightText;
        final String   rightImageUrl;
        final String   rightAvatarUrl;
        final boolean  showRightBadge;
        
        private ChatMessageData(int messageId, @Nullable String messageRefId, long timestamp, String leftAvatarUrl, boolean showLeftBadge,
                String leftText, String leftImageUrl, String rightText, String rightImageUrl, String rightAvatarUrl, boolean showRightBadge) {
            
            // An id of 0 is stored as null, which isDeletable and deleteMessage treat as having no
            // server id.
            this.messageId = messageId == 0 ? null : messageId;
            this.messageRefId = messageRefId;
            this.timestamp = timestamp;
            this.leftAvatarUrl = nullIfEmpty(leftAvatarUrl);
            this.showLeftBadge = showLeftBadge;
            this.leftText = leftText;
            this.leftImageUrl = nullIfEmpty(leftImageUrl);
            this.rightText = rightText;
            this.rightImageUrl = nullIfEmpty(rightImageUrl);
            this.rightAvatarUrl = nullIfEmpty(rightAvatarUrl);
            this.showRightBadge = showRightBadge;
        }
        
        /**
         * Splits the message by owner. For the current user, text, image and avatar fill the right
         * fields, and otherwise the left ones. For example, a current-user message "hi" gives
         * rightText "hi" and a null leftText, with the badge on the right only when
         * showNicknameView is true. The text is stored as given, unlike the URLs, which pass
         * through nullIfEmpty.
         */
        ChatMessageData(@NonNull UserChatMessage message, boolean currentUserMessage, String userAvatarUrl, boolean showNicknameView) {
            this(message.id, message.message_ref_id, message.time,
                    currentUserMessage ? null : userAvatarUrl, !currentUserMessage && showNicknameView,
                    currentUserMessage ? null : message.message,
                    currentUserMessage ? null : message.image_url,
                    currentUserMessage ? message.message : null,
                    currentUserMessage ? message.image_url : null,
                    currentUserMessage ? userAvatarUrl : null,
                    currentUserMessage && showNicknameView);
            
        }
        
        private static String nullIfEmpty(String string) {
            return StringUtils.isNullOrEmpty(string) ? null : string;
        }
        
        /**
         * A message can be deleted when it has a server id, or at least a ref id to find it by.
         */
        boolean isDeletable() {
            return messageId != null || messageRefId != null;
        }
        
    }
    
    /**
     * Caches the row's views once per inflated row. Each ID must exist in
     * component_chat_list_element_display with the type it is cast to.
     */
    static final class ChatElementViewHolder {
        
        final TextView timestampView;
        final View leftContainer;
        final WebRoundImageView leftAvatar;
        final View leftBadge;
        final TextView leftTextView;
        final WebImageView leftImageView;
        final View rightContainer;
        final TextView rightTextView;
        final WebImageView rightImageView;
        final WebRoundImageView rightAvatar;
        final View rightBadge;
        final View statusContainer;
        final TextView statusTextView;
        final View statusCheck;
        final View sendProgress;
        
        ChatElementViewHolder(View convertView) {
            timestampView = (TextView) convertView.findViewById(R.id.component_chat_list_element_timestamp_textview);
            leftContainer = convertView.findViewById(R.id.component_chat_list_element_left_container);
            leftAvatar = (WebRoundImageView) convertView.findViewById(R.id.component_chat_list_element_left_avatar_imageview);
            leftBadge = convertView.findViewById(R.id.component_chat_list_element_left_avatar_badge_view);
            leftTextView = (TextView) convertView.findViewById(R.id.component_chat_list_element_left_textview);
            leftImageView = (WebImageView) convertView.findViewById(R.id.component_chat_list_element_left_imageView);
            rightContainer = convertView.findViewById(R.id.component_chat_list_element_right_container);
            rightTextView = (TextView) convertView.findViewById(R.id.component_chat_list_element_right_textview);
            rightImageView = (WebImageView) convertView.findViewById(R.id.component_chat_list_element_right_imageView);
            rightAvatar = (WebRoundImageView) convertView.findViewById(R.id.component_chat_list_element_right_avatar_imageview);
            rightBadge = convertView.findViewById(R.id.component_chat_list_element_right_avatar_badge_view);
            statusContainer = convertView.findViewById(R.id.component_chat_list_element_message_status_container);
            statusTextView = (TextView) convertView.findViewById(R.id.component_chat_list_element_read_message_status);
            statusCheck = convertView.findViewById(R.id.component_chat_list_element_read_message_status_check);
            sendProgress = convertView.findViewById(R.id.component_chat_list_element_send_message_progressbar);
        }
        
    }
    
    /**
     * Builds the copy and delete menu for a chat bubble. Page and position are fixed when the row
     * is bound, and rebinding replaces the listener with a fresh one.
     */
    static class MessageLongClickListener extends LongClickAction {
        
        final View            view;
        final AppController   appController;
        final BasePage        page;
        final int             position;
        
        MessageLongClickListener(AnalyticsAppAction analyticsAppAction, View view, AppController appController, BasePage page, int position) {
            super(analyticsAppAction);
            this.view = view;
            this.appController = appController;
            this.page = page;
            this.position = position;
        }
        
        @Override
        public boolean onLongClickImpl(View v, ClickCallback callback) {
            // The message comes from the view's tag rather than the constructor, so a recycled
            // view reports the message it currently shows. A view without such a tag returns
            // false.
            Object tag = view.getTag();
            if (tag instanceof ChatMessageData) {
                
                ChatMessageData data = (ChatMessageData) tag;
                
                String copyableTest = null;
                // Only text views offer copying; an image view leaves copyableTest null, so no
                // copy item is added.
                if (view instanceof TextView) {
                    copyableTest = ((TextView) view).getText().toString();
                }
                
                
                DialogBuilder builder = new DialogBuilder(appController.getActivity(), DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
                
                
                // Copy to clipboard action
                if (!StringUtils.isNullOrEmpty(copyableTest)) {
                    DialogItem item = builder.addItem(AnalyticsAction.COPY_TO_CLIPBOARD);
                    item.setText(R.string.copy_to_clipboard);
                    final String texts = copyableTest;
                    item.setAction(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.copyToClipboard(appController.getActivity(), texts);
                        }
                    });
                }
                
                // Delete action
                if (data.isDeletable()) {
                    DialogItem item = builder.addItem(AnalyticsAction.DELETE_CHAT_MESSAGE);
                    item.setText(R.string.delete_chat_message);
                    item.setStyle(ButtonStyle.LIGHT_RED_ROUNDED);
                    item.setAction(new DeleteConfirmationRunnable(this, data));
                }
                
                // Show
                DialogUtils.showMultiChoiceDialog(builder);
                
                //callback
                callback.complete();
                
                return true;
            }
            return false;
        }
        
        /**
         * Asks for yes or no before deleting. Only the positive button calls deleteMessage, using
         * the app controller, page and position stored in the listener.
         */
        static class DeleteConfirmationRunnable implements Runnable {
            
            final MessageLongClickListener listener;
            final ChatMessageData          data;
            
            DeleteConfirmationRunnable(MessageLongClickListener listener, ChatMessageData data) {
                this.listener = listener;
                this.data = data;
            }
            
            @Override
            public void run() {
                
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(listener.appController.getActivity());
                alertDialogBuilder.setTitle(R.string.delete_chat_message);
                alertDialogBuilder.setMessage(R.string.delete_chat_message_confirmation);
                alertDialogBuilder.setPositiveButtonText(R.string.yes);
                alertDialogBuilder.setNegativeButtonText(R.string.no);
                alertDialogBuilder.setPositiveButtonAction(new Runnable() {
                    
                    @Override
                    public void run() {
                        deleteMessage(listener.appController, listener.page, listener.position, data);
                    }
                });
                
                DialogUtils.showDialog(alertDialogBuilder);
            }
            
            
        }
    }
    
    
}
