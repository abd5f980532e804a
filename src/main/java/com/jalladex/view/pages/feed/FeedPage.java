/*
 * Shows the campus wall through a FeedListView built over this page's layout, plus an inbox button
 * that appears only when the account has inbox access. Page refreshes are handed to the feed view,
 * and a session change triggers a refresh. The back button is offered to the feed view first.
 */
package com.jalladex.view.pages.feed;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.view.MainView;
import com.jalladex.view.chat.element.InboxPage;
import com.jalladex.view.page.TabRootPage;
import com.jalladex.view.social.SocialFeedPage;
import com.jalladex.view.wall.threads.FeedListView;

/**
 * The feed tab: the whole campus wall, and a button to the inbox (the tab's other root).
 */
public class FeedPage extends TabRootPage implements SocialFeedPage {
	
	/**
	 * Created in initComponents; refreshUIImpl and the back handling use it, so both rely on that
	 * having run.
	 */
	private FeedListView feedView;
	
	public FeedPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_FEED;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.page_feed;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.feed;
	}
	
	@Override
	protected int getSoftInputMode() {
		// Pan mode: when the keyboard opens, the window shifts instead of resizing.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public Integer getGroupId() {
		// A null group id keeps the feed unscoped.
		return null;
	}
	
	@Override
	protected void initComponents(View v) {
		feedView = new FeedListView(controller, mainView, this, v);
		// the tab's other root: the conversations, where the account has inbox access
		View inboxButton = v.findViewById(R.id.page_feed_inbox_button);
		// Visibility is set only here; the session listener below refreshes the feed but does not
		// recheck inbox access.
		inboxButton.setVisibility(controller.getAccountManager().getAccountState().hasInboxAccess() ? View.VISIBLE : View.GONE);
		inboxButton.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				mainView.showPage(new InboxPage(mainView));
				callback.complete();
			}
		});
		addSessionManagerListener(new SessionListener() {
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
		});
		// Loads the feed on first show.
		refreshUI();
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		// True means the feed view consumed the back press.
		return feedView.handleBackButton();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull Runnable runAfter) {
		feedView.refresh(runAfter);
	}
}
