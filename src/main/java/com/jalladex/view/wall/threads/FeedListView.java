package com.jalladex.view.wall.threads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.profile.edit.TextEditPage;
import com.jalladex.view.social.SocialSubPage;
import com.jalladex.view.wallpost.list.FeedListComponent;
import com.jalladex.view.wallpost.list.WallPostAdapter;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

/**
 * The campus wall: its threads, all of them or those of one category, with the header to write a
 * new post (signed-in users) and the search bar.
 */
public class FeedListView extends AbstractWallThreadsPage<CampusWallThread> {
	
	@Nullable
	private SocialPostCategory category = null;
	@Nullable
	private Integer initialPosition = null;
	
	public FeedListView(AppController controller, MainView pageContainer, @NonNull BasePage pageContext, View contentView) {
		super(controller, pageContainer, pageContext, contentView);
		setupViews();
	}
	
	@Override
	protected final WallPostAdapter<CampusWallThread> createAdapter(EmptyFeedView emptyFeed, PullToRefreshListViewContainer listContainer) {
		return createFeedListComponent(emptyFeed, listContainer);
	}
	
	protected FeedListComponent createFeedListComponent(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer listViewContainer) {
		return new FeedListComponent(pageContainer, pageContext, this, listViewContainer, emptyFeedView, null);
	}
	
	/**
	 * Whether signed-in users may write a new post here.
	 */
	protected boolean showsComposer() {
		return true;
	}
	
	/**
	 * Whether the header with the search bar shows.
	 */
	protected boolean showsHeader() {
		return true;
	}
	
	/**
	 * The category shown, null for all.
	 */
	@Nullable
	public SocialPostCategory getCategory() {
		return category;
	}
	
	public void setCategory(@Nullable SocialPostCategory category) {
		this.category = category;
		reload();
	}
	
	/**
	 * The list scrolls to this row once the first page is shown.
	 */
	public void setInitialPosition(int position) {
		this.initialPosition = position;
	}
	
	/**
	 * Reloads the threads from the first page.
	 */
	public void reload() {
		refresh(null);
	}
	
	public void refresh(@Nullable final Runnable runAfter) {
		reloadThreads(new Runnable() {
			@Override
			public void run() {
				if (initialPosition != null) {
					pageContext.findViewById(R.id.page_wall_threads_list).post(new Runnable() {
						@Override
						public void run() {
							((PullToRefreshListViewContainer) pageContext.findViewById(R.id.page_wall_threads_list)).getListView().setSelection(initialPosition);
							initialPosition = null;
						}
					});
				}
				if (runAfter != null) {
					runAfter.run();
				}
			}
		});
	}
	
	/**
	 * An open search closes first; true when the back press was used for that.
	 */
	public boolean handleBackButton() {
		return isSearchOpen();
	}
	
	@Override
	protected boolean canPostMessage() {
		if (!showsComposer() || controller.getUserSession().getCurrentUser() == null) {
			return false;
		}
		return category == null || !category.is_integrated;
	}
	
	@Override
	protected boolean isSearchEnabled() {
		return showsHeader();
	}
	
	/**
	 * A new post goes to the category shown, or on the general feed to its general category.
	 */
	@Override
	protected void onNewPost() {
		TextEditPage.TextEditConfig config = new TextEditPage.TextEditConfig(AnalyticsContext.CAMPUS_FEED_NEW_POST);
		config.setTitleRes(R.string.new_post);
		config.setHintRes(R.string.write_something);
		config.setMultiLine(true);
		config.setShowKeyboard(true);
		Integer charLimit = SocialSubPage.getPostCharLimit(controller, null);
		if (charLimit != null) {
			config.setMaxLength(charLimit);
		}
		config.setResultCallback(new ResultCallback2<Pair<String, ResultCallback<Void>>>() {
			@Override
			public void result(@NonNull Pair<String, ResultCallback<Void>> result) {
				final ResultCallback<Void> done = result.getSecond();
				SocialPostCategory postCategory = category != null ? category : controller.getAccountManager().getCampusWallModel().getGeneralPostCategory();
				controller.getRequestController().postCampusWallThread(result.getFirst(), postCategory == null ? null : postCategory.id, new PostRequestCallBack<CampusWallThread>() {
					@Override
					protected void requestResult(@Nullable CampusWallThread posted) {
						done.result(null);
						if (posted != null) {
							reload();
						}
						else {
							DialogUtils.showErrorMessage(controller.getActivity(), R.string.generic_api_failure_message);
						}
					}
				});
			}
		});
		pageContext.openPage(new TextEditPage(pageContainer, config));
	}
}
