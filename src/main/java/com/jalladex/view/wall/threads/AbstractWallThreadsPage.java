/*
 * Shared base for a pull-to-refresh list of wall posts, with a header row for posting, an optional
 * search bar and a scroll-to-top button. The constructor wires the list, search bar, header and an
 * empty-feed footer, then asks the subclass for its adapter; setupViews must be called afterwards
 * to attach the click and scroll listeners and fill in the avatar. A search stores its term in
 * searchText and goes through reloadThreads, which clears and reloads the adapter on the UI
 * thread. Subclasses decide whether posting and search are allowed and what a new post does.
 */
package com.jalladex.view.wall.threads;

import app.ui.controller.AppController;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.drawables.ButtonBackground;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.SearchablePageBase;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.social.UseAsStorePage;
import com.jalladex.view.wallpost.list.WallPostAdapter;

import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;
import app.ui.logging.Logger;
import app.ui.model.listener.CampusListener;

import java.util.List;

public abstract class AbstractWallThreadsPage<T extends WallPost> {
	
	final AppController controller;
	final MainView pageContainer;
	@NonNull
	final BasePage pageContext;
	final WallPostAdapter<T> adapter;
	private final PullToRefreshListViewContainer listContainer;
	
	/**
	 * Stays null if the search bar could not be built, and every use checks for that first.
	 */
	@Nullable
	SearchablePageBase<String> searchInfo;
	
	/**
	 * Run after the search bar opens or closes; when null, nothing runs.
	 */
	@Nullable
	private Runnable onShowListener;
	@Nullable
	private Runnable onHideListener;
	
	private View headerView;
	
	
	@NonNull
	private View inflateHeader(AppController controller, REAListView listView) {
		return DialogUtils.getLayoutInflater(controller.getActivity()).inflate(R.layout.page_wall_social_group_post_header, listView, false);
	}
	
	
	/**
	 * Order matters: the header and the empty-feed footer are added before setAdapter, as ListView
	 * expects, and initSearchInfo runs while adapter is still null, which is why the search
	 * callback checks for it.
	 */
	AbstractWallThreadsPage(AppController controller, MainView pageContainer, @NonNull BasePage pageContext, View contentView) {
		this.controller = controller;
		this.pageContainer = pageContainer;
		this.pageContext = pageContext;
		
		listContainer = (PullToRefreshListViewContainer) contentView.findViewById(R.id.page_wall_threads_list);
		
		listContainer.getListView().setDivider(null);
		listContainer.getListView().setDividerHeight(0);
		
		initSearchInfo(contentView);
		
		addHeader();
		
		EmptyFeedView emptyFeed = new EmptyFeedView(controller.getActivity(), listContainer.getListView());
		// The empty-feed view starts hidden and collapsed; the -1 ids are not used when the state
		// is false.
		emptyFeed.updateState(controller.getActivity(), false, -1, -1);
		
		adapter = createAdapter(emptyFeed, listContainer);
		
		listContainer.getListView().addFooterView(emptyFeed.getView());
		listContainer.setAdapter(adapter);
		
	}
	
	
	/**
	 * Any failure while building the search bar is logged and swallowed, leaving searchInfo null
	 * rather than breaking the page.
	 */
	private void initSearchInfo(View contentView) {
		try {
			searchInfo = new SearchablePageBase<String>(controller.getActivity(), pageContext, contentView) {
				
				@Override
				protected void showResults(List<String> newlyAdded) {
				}
				
				@Override
				protected void search(String searchTerm, ResultCallback<List<String>> callback) {
					// only runs if the adapter is there
					if (adapter == null) {
						return;
					}

					searchText = searchTerm;
					reloadThreads(new Runnable() {
						
						@Override
						public void run() {
							callback.result(null);
						}
					});
					
				}
				
				@Override
				protected Integer getListViewId() {
					return R.id.page_wall_threads_list;
				}
				
				@Override
				public void onSearchShown() {
					super.onSearchShown();
					runIfNotNull(onShowListener);
				}
				
				@Override
				protected void onSearchHidden() {
					super.onSearchHidden();
					runIfNotNull(onHideListener);
				}
				
			};
			searchInfo.setSearchButtonMargin(48);
			searchInfo.setInitiallyOpen(false);
		}
		catch (Throwable e) {
			Logger.log(Logger.LogCategory.MISC, "Could not init UISearchInfo");
		}
	}
	
	
	private static void runIfNotNull(@Nullable Runnable runnable) {
		if (runnable == null) {
			return;
		}
		runnable.run();
	}
	
	private void addHeader() {
		headerView = inflateHeader(controller, listContainer.getListView());
		listContainer.getListView().addHeaderView(headerView);
		ButtonBackground.applyBackground(headerView, true, Color.WHITE, null);
	}

	protected abstract WallPostAdapter<T> createAdapter(EmptyFeedView emptyFeed, PullToRefreshListViewContainer listContainer);
	
	protected abstract void onNewPost();

	@UiThread
	private void refreshUserAvatar() {
		// Must run on the UI thread after addHeader; shows the avatar from getUserAvatar, which
		// may be null, and the badge only for a badged current user.
		AbstractWebImageView userAvatarImageView = (WebRoundImageView) headerView.findViewById(R.id.page_wall_social_group_post_header_user_avatar_imageview);
		View userAvatarBadged = headerView.findViewById(R.id.page_wall_social_group_post_header_user_avatar_badge);
		userAvatarImageView.setImage(getUserAvatar());
		userAvatarBadged.setVisibility(isCurrentUserBadged() ? View.VISIBLE : View.GONE);
	}
	
	public void setSearchType(int searchType) {
		if (searchInfo == null) {
			return;
		}
		searchInfo.setSearchButtonMargin(searchType);
	}

	
	/**
	 * Current search term, empty when no search is active; set by the search callback and reset by
	 * clearSearch.
	 */
	private String searchText = "";
	
	/**
	 * Updates the header and reloads threads from the beginning on the UI thread.
	 */
	void reloadThreads(Runnable runAfterReloading) {
		// Posted to the UI thread so any caller can trigger it; the header visibility is
		// recomputed before the list is cleared and reloaded, and runAfterReloading, which
		// clearSearch passes as null, goes to the adapter.
		controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setHeaderVisible(canPostMessage());
				if (adapter != null) {
					adapter.clear();
					adapter.reload(runAfterReloading);
				}
			}
		});

	}
	
	void setHeaderVisible(boolean status) {
		// status sets the height, while visibility also needs canPostMessage: true with posting
		// allowed shows it at full height, true without posting keeps the space but hides it, and
		// false hides it and collapses it to one pixel.
		boolean visible = status && canPostMessage();
		headerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
		if (layoutParams != null) {
			if (status) {
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			else {
				layoutParams.height = 1;
			}
			headerView.setLayoutParams(layoutParams);
		}
	}

	
	
	public String getSearchText() {
		return searchText;
	}

	public void setOnShowListener(@Nullable Runnable onShowListener) {
		this.onShowListener = onShowListener;
	}
	
	void setSearchEnabled(boolean status) {
		if (searchInfo == null) {
			return;
		}
		searchInfo.setSearchButtonVisible(status);
	}

	@Nullable
	ImageSources.ImageSource getUserAvatar() {
		// An acting member takes precedence, so its logo is used even when a current user exists;
		// without one, a missing user gives null.
		if (controller.getAccountManager().getSession().getActingMember() != null) {
			// the store the user posts as
			return new ImageSources.ImageSource(controller.getAccountManager().getSession().getActingMember().getFirst().logoUrl);
		}
		User user = controller.getUserSession().getCurrentUser();
		if (user == null) {
			return null;
		}
		
		return new ImageSources.ImageSource(user.avatar_thumb_url);
	}
	
	public void setOnHideListener(@Nullable Runnable onHideListener) {
		this.onHideListener = onHideListener;
	}
	
	
	/**
	 * loads any views necessary after the layout has been inflated.
	 */
	void setupViews() {
		// add scroll to top button listener
		final Button upButton = (Button) ((View) listContainer.getParent()).findViewById(R.id.page_wall_up_button);
		// The up button is looked up in the list container's parent, so the container must already
		// be attached; a tap jumps only when the list has more than one row, stopping any scroll
		// first so the jump to row 0 holds.
		upButton.setOnClickListener(new ClickAction(AnalyticsAction.FEED_JUMP_TO_START_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				if (listContainer.getListView().getCount() > 1) {
					DialogUtils.stopScroll(listContainer.getListView());
					listContainer.getListView().setSelection(0);
				}
				
				callback.complete();
			}
		});
		
		upButton.setVisibility(View.INVISIBLE);
		listContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			// Last seen first row and its offset; starting at -1 makes the first comparison count
			// as scrolling down.
			private int lastFirstVisible = -1;
			private int lastOffset = 0;
			
			@Override
 			public void onScroll(AbsListView view, int firstVisible, int amountVisible, int numberOfItems) {
				// Within the first ten rows the button stays hidden and the last position is not
				// updated.
				if (firstVisible < 10) {
					DialogUtils.setVisibilityAnimated(upButton, View.INVISIBLE);
					return;
				}
				
				View topButton = listContainer.getListView().getChildAt(0);
				
				if (topButton == null) {
					return;
				}
				
				// The offset grows as the top row scrolls out of view: going from row 12 offset 40
				// to row 12 offset 15 is a move up and shows the button, while row 12 to row 13
				// hides it.
				int offset = -topButton.getTop();
				
				if (lastFirstVisible > firstVisible || 
						(lastFirstVisible == firstVisible && lastOffset > offset)) {
					DialogUtils.setVisibilityAnimated(upButton, View.VISIBLE);
				}
				
				if (lastFirstVisible < firstVisible ||
						(lastFirstVisible == firstVisible && lastOffset < offset)) {
					DialogUtils.setVisibilityAnimated(upButton, View.INVISIBLE);
				}
				
				lastFirstVisible = firstVisible;
				lastOffset = offset;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (searchInfo != null) {
					// Starting a touch scroll hides the keyboard tied to the search field.
					if (scrollState == SCROLL_STATE_TOUCH_SCROLL) DialogUtils.hideKeyboard(controller.getActivity(), searchInfo.getSearchEditText());
				}
			}
		});
		
		refreshUserAvatar();
		
		// The avatar shows who posts: a tap picks the user or a store to post as, and the avatar
		// follows the choice.
		headerView.findViewById(R.id.page_wall_social_group_post_header_user_avatar_imageview).setOnClickListener(new ClickAction(AnalyticsAction.HEADER_AVATAR) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				pageContext.openPage(new UseAsStorePage(pageContainer));
				callback.complete();
			}
		});
		// Social data changes refresh the avatar through refreshUserAvatarAsync, which posts to
		// the UI thread as refreshUserAvatar requires.
		pageContext.addModelListener(new CampusListener() {
			@Override
			public void onSocialDataChanged() {
				refreshUserAvatarAsync();
			}
		});
		
		View newMessageButton = headerView.findViewById(R.id.page_wall_social_group_post_header_new_message_button);
		newMessageButton.setOnClickListener(new ClickAction(AnalyticsAction.POST_MESSAGE_TEXT) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// Posting rights are checked again at click time; without them the click returns
				// without calling onNewPost or completing the callback.
				if (!canPostMessage()) {
					return;
				}
				onNewPost();
				
				callback.complete();
			}
		});
		
		// Initial header and search-button state come from the subclass once the listeners are in
		// place.
		setHeaderVisible(canPostMessage());
		setSearchEnabled(isSearchEnabled());
	}

	abstract protected boolean canPostMessage();

	abstract protected boolean isSearchEnabled();
	
	public boolean isSearchOpen() {
		if (searchInfo == null) {
			return false;
		}
		
		// Returns closeSearchIfOpen's result, or false when the search bar could not be built.
		return searchInfo.closeSearchIfOpen();
	}

	public final void clearSearch() {
		// Resets the term to empty, then reloads from the start with no follow-up runnable.
		searchText = "";
		reloadThreads(null);
	}
	
	final void refreshUserAvatarAsync() {
		controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshUserAvatar();
			}
		});
	}

	boolean isCurrentUserBadged() {
		User user = controller.getUserSession().getCurrentUser();
		// False both when there is no current user and when the user lacks the badge.
		return user != null && user.hasCCUserBadge();
	}

}
