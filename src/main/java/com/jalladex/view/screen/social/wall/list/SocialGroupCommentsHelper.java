/*
 * Adds no behaviour of its own to CommentsListHelper: the one constructor hands the main view,
 * page, list container and optional group id straight to it, and subclasses supply the rest.
 */
package com.jalladex.view.screen.social.wall.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

/**
 * The helper of the social group comments list.
 */
public abstract class SocialGroupCommentsHelper extends CommentsListHelper {
	
	public SocialGroupCommentsHelper(@NonNull MainView mainView, @NonNull BasePage page, @NonNull PullToRefreshListViewContainer listContainer, @Nullable Integer groupId) {
		super(mainView, page, listContainer, groupId);
	}
}
