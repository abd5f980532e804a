/*
 * Chat subpage shown for another user; it creates a ChatResource lazily and forwards images that
 * arrive through activity events. initViews registers a listener that either hands the image to
 * the existing chat or keeps it in pendingBitmap. startChat later passes that image into the
 * ChatResource constructor. startChat builds the chat only once configuration, current user and
 * other user are all available, then refreshes it on every call.
 */
package com.jalladex.view.otheruserprofile;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.mainactivity.events.ActivityEvents.ActivityEvent;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainView;
import com.jalladex.view.page.social.UserProfileNavigator;

import app.ui.utils.DialogUtils;
import app.ui.controller.AppController;

class OtherUserChatSubpage extends OtherUserSubpageBase {
	
	/**
	 * Image that arrived before the chat existed; handed to the ChatResource constructor on
	 * creation.
	 */
	private @Nullable Bitmap pendingBitmap = null;
	private @Nullable ChatResource chatResource = null;
	
	OtherUserChatSubpage(AppController controller, MainView mainView, SubpageContext subpageContext) {
		super(controller, mainView, subpageContext);
	}
	
	/*
	 * Analytics
	 */
	
	@Override
	public AnalyticsContext getPageType() {
		return AnalyticsContext.OTHER_USER_CHAT;
	}
	
	
	/*
	 * Base Subpage Implementation
	 */
	
	@Override
	public void initViews(View contentView) {
		
		subpageContext.addActivityListener(new ActivityListener() {
			
			@Override
			public void onActivityEvent(@NonNull ActivityEvent activityEvent) {
				// Events with any other request code are ignored.
				if (activityEvent.requestCode == 3) {
					synchronized (this) {
						if (chatResource == null) {
							pendingBitmap = activityEvent.bitmap;
						} else {
							chatResource.onImageReceived(activityEvent.bitmap);
						}
					}
				} 
			}
		});
		
	}
	
	@Override
	void loadUser(@NonNull User user, @NonNull ClickCallback backButtonCallback) {		
		// Keyboard is hidden before navigating to the other user's profile.
		DialogUtils.hideKeyboard(appController.getActivity(), subpageContext.getView()); 

		UserProfileNavigator.openProfile(mainView, user.id);
		
		backButtonCallback.completeWithItemId(user.id);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.subpage_other_user_chat;
	}

	@Override
	public int getTitleResId() {
		return R.string.chat;
	}

	 
	//from base
	@Override
	public void startChat() {
		// Any early return leaves chatResource null and skips refresh, so a later call can retry.
		if (chatResource == null) {
			AppConfiguration configuration = appController.getAccountManager().getConfigurationModel().getAppConfiguration();
			if (configuration == null)
				return;
			
			User currentUser = appController.getUserSession().getCurrentUser();
			if (currentUser == null)
				return;
			
			User otherUser = subpageContext.user;
			if (otherUser == null)
				return;
			
			subpageContext.setTitleComponentText(otherUser.username);
			
			synchronized (this) {
				 
				// Rechecked under the lock so callers synchronizing on this subpage create only
				// one ChatResource.
				if (chatResource == null) {
					chatResource = new ChatResource(appController, mainView, subpageContext, configuration, currentUser, otherUser, subpageContext.getView(), pendingBitmap);
					subpageContext.addKillableResource(chatResource); 
				}
			}
				
		}
		
		
		// Runs on every call, so a repeat startChat refreshes the existing chat.
		chatResource.refresh();
	}
	 
}
