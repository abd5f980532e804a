/*
 * Shows the feed for one social post category, which is looked up by id in the account state.
 * initComponents sets a loading title, creates the FeedListView, registers a campus listener and
 * then refreshes. Until the category is found, each refresh looks it up again. Once it is found,
 * the title is set and the category is handed to the feed view, and every later refresh just
 * refreshes the feed.
 */
package com.jalladex.view.social;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.NotificationHandler.ViewedNotification;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.settings.general.threads.ThreadsPage;
import com.jalladex.view.wall.threads.FeedListView;

import java.util.List;

import app.ui.model.listener.CampusListener;

public final class WallCategoryPage extends SubPage implements SocialFeedPage {
	
	private FeedListView threadsView;
	private boolean categoryLoaded = false;
	
	/**
	 * categoryId selects the category to show; parentId is what getGroupId returns.
	 */
	private final int categoryId;
	@Nullable
	private final Integer parentId;
	
	public WallCategoryPage(MainView mainView, int categoryId, @Nullable Integer parentId) {
		super(mainView);
		
		this.categoryId = categoryId;
		this.parentId = parentId;
	}
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_category;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appending categoryId gives each category its own page id; for example, category 12 adds
		// "12" to the base id.
		return super.getPageUniqueID() + categoryId;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.FEED_CATEGORY_FEED;
	}
	
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback callback) {
		openPage(new ThreadsPage(mainView));
		
		callback.complete();
	}
	
	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.page_wall_threads_list;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	@Nullable
	public Integer getGroupId() {
		return parentId;
	}
	
	
	@Override
	public void initComponents(View v) {
		this.setTitleComponentText(R.string.loading);
		
		threadsView = new FeedListView(controller, mainView, this, v);
		threadsView.setInitialPosition(0);
		
		// Campus data changes trigger a new lookup only while the category is still missing, which
		// covers a category that arrives after the page has opened.
		this.addModelListener(new CampusListener() {
			@Override
			public void onCampusDataChanged() {
				if (categoryLoaded == true) {
					// if we've already loaded the category, ignore model updates
					return;
				}
				
				WallCategoryPage.this.refreshUI();
			}
		});
		
		refreshUI();
	}
	
	
	@Override
	public boolean interceptBackButtonAction() {
		// The feed view decides whether the back press is consumed.
		return threadsView.handleBackButton();
	}
	
	
	@Override
	protected void refreshUIImpl(@NonNull Runnable rs) {
		// In the lookup branch, rs runs whether or not the category was found, so a refresh does
		// not hang while the category is still missing.
		if (categoryLoaded == true) {
			threadsView.refresh(rs);
			
		} else {
			SocialPostCategory myCategory = controller.getAccountManager().getState().getPostCategory(categoryId);
			if (myCategory == null) {
				rs.run();
				return;
			}
			
			// The flag is set before the view is updated, so later refreshes and campus changes
			// take the feed-refresh branch instead of repeating the lookup.
			categoryLoaded = true;
			this.setTitleComponentText(myCategory.name);
			this.setWaitViewVisible(false);
			
			threadsView.setCategory(myCategory);
			rs.run();
		}
	}
	
	
	@Override
	protected void getViewedNotification(List<Pair<ViewedNotification, Integer>> toRemoveList) {
		// Opening the category marks both new-thread and new-like campus wall notifications as
		// viewed.
		toRemoveList.add(new Pair<>(ViewedNotification.NEW_CAMPUS_WALL_THREAD, -2));
		toRemoveList.add(new Pair<>(ViewedNotification.NEW_CAMPUS_WALL_THREAD_LIKE, -2));
	}
	
}
