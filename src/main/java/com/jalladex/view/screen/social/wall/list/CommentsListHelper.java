/*
 * Gives a CommentsList the page-level actions it cannot do itself: openAuthor hands a user id to
 * UserProfileNavigator, and openImage opens a FullImageSubPage on the page. Subclasses supply
 * notifyDataSetChanged, which CommentsList calls after each merge, and runLoadTask.
 */
package com.jalladex.view.screen.social.wall.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.subpage.FullImageSubPage;

/**
 * What a comments list asks of the page that shows it: opening an author's profile or a picture
 * in full screen, and redrawing once the list data changed.
 */
public abstract class CommentsListHelper {
	
	protected final MainView mainView;
	/**
	 * The page that full-screen pictures are opened from.
	 */
	protected final BasePage page;
	protected final PullToRefreshListViewContainer listContainer;
	@Nullable
	protected final Integer groupId;
	
	public CommentsListHelper(@NonNull MainView mainView, @NonNull BasePage page, @NonNull PullToRefreshListViewContainer listContainer, @Nullable Integer groupId) {
		this.mainView = mainView;
		this.page = page;
		this.listContainer = listContainer;
		this.groupId = groupId;
	}
	
	/**
	 * Called on the UI thread after the list data changed.
	 */
	public abstract void notifyDataSetChanged();
	
	/**
	 * Runs a load with the page's wait view; the pages that show comments load through the list
	 * itself and leave this unused.
	 */
	protected abstract void runLoadTask(int loadAsyncTaskId, int waitViewIdToDisplay, Runnable refreshAction, Runnable failAction);
	
	void openAuthor(int userId) {
		UserProfileNavigator.openProfile(mainView, userId);
	}
	
	void openImage(@Nullable String imageUrl) {
		if (StringUtils.isNullOrEmpty(imageUrl)) {
			// A null or empty URL opens nothing.
			return;
		}
		page.openPage(new FullImageSubPage(mainView, imageUrl));
	}
}
