/*
 * Lists the social feed's post categories as a resource-list page with search turned off, all of
 * them loaded by a single request. loadResources supplies the categories, and the getters below
 * turn each one into a row's id, title, icon and empty description. The click listener set in
 * initComponents closes this sub page and opens the chosen category's wall in its place.
 */
package com.jalladex.view.page.settings.general.threads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.search.BaseResourceListPage;
import com.jalladex.view.social.WallCategoryPage;

import java.util.ArrayList;

/**
 * The feed's post categories; a tap replaces this page with that category's feed.
 */
public class ThreadsPage extends BaseResourceListPage<SocialPostCategory> {

	public ThreadsPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CATEGORY_SELECTION;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.feed_categories;
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		setResourceClickListener(new ItemSelectionListener<SocialPostCategory>() {
			@Override
			public void onItemSelected(@Nullable SocialPostCategory category, @NonNull ClickCallback callback) {
				// A selection that carries no category is ignored.
				if (category == null) {
					return;
				}
				// The page is closed first and the wall opened after, so the wall takes this
				// page's place rather than opening above it.
				closeSubPage();
				openPage(new WallCategoryPage(mainView, category.id, null));
				// Reports the chosen category's id with the click.
				callback.completeWithItemId(category.id);
			}
		});
	}

	@Override
	protected void loadResources(int offset, int limit, @NonNull String searchText, @NonNull final ListResultCallback<SocialPostCategory> callback) {
		// Any batch after the first gets an empty list instead of a second fetch, so the
		// categories are never listed twice; for example, offset 1 fetches and offset 2 returns at
		// once.
		if (offset > 1) {
			// the categories come in one page (offset is 1-based)
			callback.onItemsLoaded(new ArrayList<SocialPostCategory>());
			return;
		}
		// One request returns every category, so limit and searchText do not shape it; the result,
		// possibly null, goes to onResult unchanged.
		controller.getRequestController().fetchSocialCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>() {
			@Override
			public void requestResult(@Nullable ResourcesListResource<SocialPostCategory> result) {
				callback.onResult(result);
			}
		});
	}

	@Override
	protected int getResourceId(@NonNull SocialPostCategory category) {
		return category.id;
	}

	@Override
	protected String getResourceTitle(@NonNull SocialPostCategory category) {
		return category.name;
	}

	@Nullable
	@Override
	protected ImageSource getResourceImage(@NonNull SocialPostCategory category) {
		// A category without an icon URL falls back to the bundled general-category drawable.
		return category.icon_url == null ? new ImageSource(R.drawable.ic_generalcategory) : new ImageSource(category.icon_url);
	}

	@Override
	protected String getResourceDescription(@NonNull SocialPostCategory category) {
		// Rows carry no description line.
		return null;
	}
}
