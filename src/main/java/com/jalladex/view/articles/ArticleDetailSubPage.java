/*
 * Shows a single article loaded by its id. Adding the view triggers a refresh. The refresh shows
 * the wait view and a loading title, then requests the article. On the UI thread it fills the rich
 * text view and restores the title. If no article comes back, the page closes with the request's
 * HTTP response code.
 */
package com.jalladex.view.articles;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.richtext.RERichTextView;

public class ArticleDetailSubPage extends SubPage {
	
	/**
	 * The one id this page serves, reused as the page-view analytics extra, as the suffix of the
	 * page unique id and as the link-click analytics extra.
	 */
	private final int articleId;
	private RERichTextView contentView;

	public ArticleDetailSubPage (@NonNull MainView mainView, int articleId) {
		super(mainView);
		this.articleId = articleId;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.RESOURCE_DETAILS;
	}
	
	@Override
    protected @Nullable Integer getLogEventPageViewedExtraId () {
        return articleId;
    }
	
	@Override
    public String getPageUniqueID () {
        // Appending the id gives each article its own page id, so with id 42 the base id gets "42"
        // added to its end.
        return super.getPageUniqueID() + articleId;
    }

	@Override
    public int getLayoutID () {
        return R.layout.subpage_article_resource;
    }

	@Override
	protected int getTitleStringResId () {
		return R.string.resource_details;
	}

	@Override
    protected void initComponents (View rootView) {
	    // contentView stays null until this runs, so showArticle relies on the components having
	    // been initialised first.
	    contentView = rootView.findViewById(R.id.subpage_article_resource_rich_text_view);
	}

	@Override
	protected void refreshUIImpl (@NonNull final Runnable uiRefreshFinishedCallback) {
		setWaitViewVisible(true);
		setTitleComponentText(R.string.loading);
		
		
		controller.getRequestController().getArticleResource(articleId, new GetRequestCallBack<ArticleResource>() {
			
			@Override
			protected void requestResult(@NonNull SLMAPIRequestResult<ArticleResource> result) {
				final ArticleResource article = result.resource;
				// A null resource is treated as a failed request: the page is closed with the HTTP
				// code and nothing is shown.
				if (article == null) {
					closeSubPageWithHttpErrorCode(result.getHttpResponseCode());
					return;
				}
				
				// showArticle is marked @UiThread, so the view updates are posted to the
				// activity's UI thread, and the finish callback is run only after the content is
				// set.
				controller.getMainActivity().runOnUiThread(new Runnable () {
	                @Override
	                public void run () {
	                    showArticle(article);
	                    uiRefreshFinishedCallback.run();
	                }
	            });
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Loads the article as soon as the page's view is in place.
		refreshUI();
	}
	
	@UiThread
	private void showArticle(@NonNull ArticleResource resource) {
        contentView.setLinkClickAnalyticsExtraInt(articleId);
	    contentView.setContent(resource.content);
	    setTitleComponentText(R.string.resource_details);
	    setWaitViewVisible(false);
	}
	
}
