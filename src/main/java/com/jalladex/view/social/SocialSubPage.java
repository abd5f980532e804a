/*
 * Base for social sub-pages that may belong to a group, together with static helpers for post
 * icons and length limits. A subclass passes a nullable group id to the constructor, getGroupId
 * hands it to SocialFeedPage callers, and isFullScreen is fixed to true. getCategoryIcon picks the
 * icon for a post category. getPostCharLimit resolves the posting character limit from the account
 * state, either app-wide or for one group.
 */
package com.jalladex.view.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import app.ui.controller.AppController;
import app.ui.utils.ImageSources.ImageSource;
import app.ui.account.AccountManager;

public abstract class SocialSubPage extends SubPage implements SocialFeedPage {
	
	/**
	 * A null value means the page belongs to no group.
	 */
	@Nullable
	protected final Integer groupId;
	
	protected SocialSubPage(MainView mainView, @Nullable Integer groupId) {
		super(mainView);
		
		this.groupId = groupId;
	}
	
	
	//
	// Static Helper methods
	//
	
	public static int getMessageMaxLength(@NonNull SocialGroup socialGroup) {
		return socialGroup.group_message_max_length;
	}
	
	/**
	 * Picks one of three cases: a null category gets the ic_all drawable, a category whose
	 * icon_url is null or empty gets ic_generalcategory, and any other category gets an image
	 * loaded from its icon_url.
	 */
	public static ImageSource getCategoryIcon(@Nullable SocialPostCategory category) {
		if (category == null) {
			return new ImageSource(R.drawable.ic_all);
		} else if (StringUtils.isNullOrEmpty(category.icon_url)) {
			return new ImageSource(R.drawable.ic_generalcategory);
		} else {
			return new ImageSource(category.icon_url);
		}
	}
	
	/**
	 * Null if not available
	 */
	public static Integer getPostCharLimit(@Nullable AppController appController, @Nullable Integer groupId) {
		if (appController == null) {
			return null;
		}
		
		AccountManager accountManager = appController.getAccountManager();
		
		// With a null groupId the limit is the app configuration's post_char_limit; otherwise it
		// is that group's group_message_max_length. Null is returned when the controller, the
		// configuration or the group is missing, for example when getGroupById finds no group with
		// that id.
		if (groupId == null) {
			AppConfiguration appConfiguration = accountManager.getState().getAppConfiguration();
			if (appConfiguration == null) {
				return null;
			}
			return appConfiguration.post_char_limit;
		}
		
		SocialGroup socialGroup = accountManager.getState().getGroupById(groupId);
		if (socialGroup == null) {
			return null;
		}
		return SocialSubPage.getMessageMaxLength(socialGroup);
	}
	
	
	
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	
	@Override
	@Nullable
	public Integer getGroupId() {
		return groupId;
	}
	
	
}
