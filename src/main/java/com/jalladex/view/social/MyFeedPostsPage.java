/*
 * Shows the current user's own feed posts in a full-screen social sub-page that has no group.
 * initComponents builds a FeedListView whose list component is overridden to show only own posts
 * and which hides both the composer and the header. It then calls refreshUI, which reloads that
 * view.
 */
package com.jalladex.view.social;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.wall.threads.EmptyFeedView;
import com.jalladex.view.wall.threads.FeedListView;
import com.jalladex.view.wallpost.list.FeedListComponent;

public class MyFeedPostsPage extends SocialSubPage {

	private FeedListView feedView;
	
	public MyFeedPostsPage(MainView mainView) {
		// Passing null as the group id makes getGroupId return null, so this page is not scoped to
		// any group.
		super(mainView, null);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_my_feed_posts;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_FEED_POSTS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_feed_posts;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	
	@Override
	public void initComponents(View v) {
		
		// feedView must be assigned before refreshUI runs, because refreshUI dereferences it; a
		// refreshUI call made before initComponents would throw a NullPointerException.
		feedView = createFeedView(v);
		
		refreshUI();
	}

	@NonNull
	private FeedListView createFeedView(View v) {
		return new FeedListView(controller, mainView, this, v) {
			@Override
			protected FeedListComponent createFeedListComponent(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer listViewContainer) {
				
				// The qualified MyFeedPostsPage.this is needed here because, inside the anonymous
				// FeedListView, plain this is the feed view itself, which is passed as the third
				// argument.
				return new FeedListComponent(MyFeedPostsPage.this.mainView, MyFeedPostsPage.this, this, listViewContainer, emptyFeedView, null) {
					@Override
					protected boolean showsOnlyOwnPosts() {
						return true;
					}
				};
			}

			@Override
			protected boolean showsComposer() {
				return false;
			}

			@Override
			protected boolean showsHeader() {
				return false;
			}
		};
	}
	
	@Override
	public void refreshUI() {
		feedView.reload();
	}
}
