/*
 * Inbox tab page that supplies its layout, title, analytics context and pan soft-input mode, and
 * builds an InboxComponent over the page's list and floating-button ids in initComponents.
 * openChat forwards to that component, so it needs initComponents to have run first; before that
 * the field is still null.
 */
package com.jalladex.view.chat.element;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.TabRootPage;

/*
 * Inbox page
 */
public final class InboxPage extends TabRootPage {
	
	private InboxComponent inboxComponent;
	
	public InboxPage(MainView mainView) {
		super(mainView);
		
	}
	
	public void openChat(int userId) {
		inboxComponent.openChat(userId);
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.INBOX;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.inbox;
	}

	@Override
	public void initComponents(View c) {
		inboxComponent = new InboxComponent(mainView, this, c, R.id.page_inbox_list, R.id.page_inbox_fab_menu_overlay);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_inbox;
	}
	

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
}
