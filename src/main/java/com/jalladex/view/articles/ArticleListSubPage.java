/*
 * Provides an abstract paged and searchable list of article resources built on the shared resource
 * list page. Subclasses only supply requestItems. loadResources adapts that call to the base
 * page's paging callback by passing on the response's resource. The getters map each article to
 * the title, excerpt, cover image and id the list shows. Tapping an item opens the detail page for
 * that article's id and reports the id back to the click callback.
 */
package com.jalladex.view.articles;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;
import com.jalladex.view.search.BaseResourceListPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

public abstract class ArticleListSubPage extends BaseResourceListPage<ArticleResource> {
	
	/**
	 * Package-private, so only subclasses in this package can be created.
	 */
	ArticleListSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.RESOURCE_LISTING;
	}
	
	@Override
	public void initComponents (View rootView) {
	    super.initComponents(rootView);
	    setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
            @Override
            public void onItemSelected(@Nullable AbstractUIBParams selectedItem, @NonNull ClickCallback clickCallback) {
                // Recovers the article stored with the tapped item; the cast assumes every item in
                // this list carries an ArticleResource.
                final ArticleResource select = (ArticleResource) AbstractUIBParams.getAssociatedObject(selectedItem);
                // Taps on items with no associated article are ignored and the click callback is
                // not completed.
                if (select == null) {
                    return;
                }
                
                // Opens the detail page first, then reports the same id so the click is completed
                // with that item.
                openPage(new ArticleDetailSubPage(mainView, select.id));
                clickCallback.completeWithItemId(select.id);
            }
        });
	}
	
	@Override
	protected int getTitleStringResId () {
		return R.string.resources;
	}

	/**
	 * Takes count before startIndex, the reverse of loadResources, so callers must watch the
	 * argument order.
	 */
	protected abstract void requestItems (final int count, final int startIndex, final @NonNull String searchTerm, final @NonNull ResultCallback2<SLMAPIRequestResult<ResourcesListResource<ArticleResource>>> resultCallback);
	
	@Override
	protected void loadResources(int startIndex, int count, @NonNull String searchTerm,
			@NonNull final ListResultCallback<ArticleResource> resultCallback) {
		// Swaps the paging arguments into requestItems order, so loadResources(10, 20, ...)
		// becomes requestItems(20, 10, ...), and forwards only the response's resource to the
		// list.
		requestItems(count, startIndex, searchTerm, new ResultCallback2<SLMAPIRequestResult<ResourcesListResource<ArticleResource>>>() {
			
			@Override
			public void result(@NonNull SLMAPIRequestResult<ResourcesListResource<ArticleResource>> result) {
				resultCallback.onResult(result.resource);
			}
		});
	}
	
	
	@Override
	protected String getResourceDescription(@NonNull ArticleResource obj) {
		// The list shows the short excerpt as its description, not the full content that the
		// detail page renders.
		return obj.content_excerpt;
	}

	@Override
	protected int getResourceId(@NonNull ArticleResource obj) {
		return obj.id;
	}

	@Override
	protected ImageSource getResourceImage(@NonNull ArticleResource obj) {
		return new ImageSource(obj.cover_image_url);
	}

	@Override
	protected String getResourceTitle(@NonNull ArticleResource obj) {
		return obj.title;
	}

}
