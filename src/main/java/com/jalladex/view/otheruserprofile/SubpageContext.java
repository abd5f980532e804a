/*
 * Shows another user on two tabs, a profile tab and a chat tab, that share one content container.
 * showTab swaps the chosen tab's view in, refreshUIImpl fetches the user by id into the shared
 * user field, and refreshUIRun then feeds that user to the tabs. initComponents must run first,
 * since showTab and selectTab use the views it binds, and every tab switch runs the fetch again
 * through refreshUI. While the user is still null, handlers that need it only complete their
 * callback.
 */
package com.jalladex.view.otheruserprofile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

/**
 * Page of another user, with a profile tab (0) and a chat tab (1). It loads the user once it is
 * shown and hands the user to both tabs.
 */
public class SubpageContext extends SubPage {
	
	private final int userId;
	/**
	 * Index into tabs: 0 is the profile tab and 1 the chat tab. showTab puts it back to 0 when
	 * chat is off for the account.
	 */
	private int selectedTab;
	
	/**
	 * Null until the user is loaded.
	 */
	@Nullable
	public User user = null;
	
	/**
	 * Built once in the constructor and indexed by selectedTab, so their order must match the
	 * order of tabButtons in initComponents.
	 */
	private final OtherUserSubpageBase[] tabs;
	private FrameLayout contentContainer;
	private TextView[] tabButtons;
	
	public SubpageContext(@NonNull MainView mainView, int userId, int selectedTab) {
		super(mainView);
		this.userId = userId;
		// Any value but 1 falls back to the profile tab: 1 gives chat, while 0, 2 or -1 give
		// profile.
		this.selectedTab = (selectedTab == 1) ? 1 : 0;
		this.tabs = new OtherUserSubpageBase[] {
				new OtherUserProfilePage(controller, mainView, this),
				new OtherUserChatSubpage(controller, mainView, this)
		};
	}
	
	/**
	 * The other user's id.
	 */
	public int getPageId() {
		return userId;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return tabs[selectedTab].getPageType();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_other_user;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appending the user id keeps the pages of two users apart; for user 42 it is the base id
		// followed by 42.
		return super.getPageUniqueID() + userId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return tabs[selectedTab].getTitleResId();
	}
	
	@Override
	protected void initComponents(View v) {
		contentContainer = v.findViewById(R.id.subpage_other_user_content);
		tabButtons = new TextView[] {
				v.findViewById(R.id.subpage_other_user_tab_profile),
				v.findViewById(R.id.subpage_other_user_tab_chat)
		};
		for (int i = 0; i < tabButtons.length; i++) {
			// A copy of the loop index for the listener, so that each button selects its own tab.
			final int tab = i;
			tabButtons[i].setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View view, @NonNull ClickCallback callback) {
					selectTab(tab);
					callback.complete();
				}
			});
		}
		View title = v.findViewById(R.id.header_title_textview);
		if (title != null) {
			title.setOnClickListener(new ClickAction(AnalyticsAction.FEED_USER) {
				@Override
				public void onClickImpl(View view, @NonNull ClickCallback callback) {
					if (user == null) {
						callback.complete();
						return;
					}
					// Clicking the title passes the loaded user and the click callback on to the
					// visible tab's loadUser.
					tabs[selectedTab].loadUser(user, callback);
				}
			});
		}
		// The tab view goes in before the first refresh, and the wait view stays up until
		// refreshUIRun sees a user.
		showTab();
		setWaitViewVisible(true);
		refreshUI();
	}
	
	/**
	 * Every refresh loads the user again (friendship and block state included) before the tabs
	 * are redrawn; a user that can't be had closes the page.
	 */
	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		controller.getRequestController().getUser(userId, new GetRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User result) {
				if (result == null) {
					// runAfter runs first, and then the page closes with code 404 whatever the
					// failure was.
					runAfter.run();
					closeSubPageWithHttpErrorCode(404);
					return;
				}
				// Stored before the base refresh is handed on to, so the code it reaches reads the
				// new user.
				user = result;
				SubpageContext.super.refreshUIImpl(runAfter);
			}
		});
	}
	
	public void selectTab(int tab) {
		// Picking the tab already shown neither swaps views nor fetches again.
		if (tab == selectedTab) {
			return;
		}
		selectedTab = tab;
		showTab();
		refreshUI();
	}
	
	private void showTab() {
		boolean chatEnabled = controller.getAccountManager().getCurrentAccount().isChatEnabled();
		// With chat off, tab 1 can't stay selected, and its button is hidden.
		selectedTab = chatEnabled ? selectedTab : 0;
		tabButtons[1].setVisibility(chatEnabled ? View.VISIBLE : View.GONE);
		View tabView = tabs[selectedTab].getView();
		// An Android view can have only one parent, so the view is detached from any old parent
		// before it is added. If it already sits in the container, nothing moves.
		if (tabView.getParent() != contentContainer) {
			if (tabView.getParent() != null) {
				((ViewGroup) tabView.getParent()).removeView(tabView);
			}
			contentContainer.removeAllViews();
			contentContainer.addView(tabView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setSelected(i == selectedTab);
		}
		setTitleComponentText(tabs[selectedTab].getTitleResId());
	}
	
	@Override
	protected void actionContextButton(@NonNull ClickCallback callback) {
		if (user == null) {
			callback.complete();
			return;
		}
		tabs[selectedTab].showOverflowMenu(user, callback);
	}
	
	@Override
	protected void refreshUIRun() {
		if (user == null) {
			return;
		}
		setWaitViewVisible(false);
		// The more button shows only on the profile tab.
		setMoreButtonVisible(selectedTab == 0);
		// the profile tab binds its views even while the chat tab is shown
		tabs[0].getView();
		tabs[0].refreshFromUser();
		if (selectedTab == 1) {
			tabs[1].getView();
			tabs[1].startChat();
		}
		else {
			// On the profile tab, the username replaces the tab title that showTab set.
			setTitleComponentText(user.username);
		}
	}
}
