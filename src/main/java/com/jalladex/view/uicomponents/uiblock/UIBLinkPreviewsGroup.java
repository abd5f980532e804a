/*
 * Fills a container, cleared on each bind, with one inflated card per link that has a URL, and
 * hides the whole block when no card results. Tapping a card sends a recognised YouTube link to
 * the full-screen player page when an AppController is found, and any other link to
 * UIBLinks.openLink with the analytics item id.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;
import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.utils.analytics.click.action.params.AnalyticsParams;
import com.jalladex.view.subpage.YoutubeFullScreenPlayerSubPage;

import java.util.List;

/**
 * One preview card per link (image, title, description and site), opening the link when tapped
 * (a YouTube video in the full-screen player). Hidden when there are no links.
 */
public class UIBLinkPreviewsGroup extends AbstractUIBlock<UIBLinkPreviewsGroup.Params> {

	@NonNull
	private final LinearLayout previewsContainer;

	public UIBLinkPreviewsGroup(@NonNull Context context) {
		super(context);
		previewsContainer = findView(R.id.uib_link_previews_container);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_link_previews_group;
	}

	@Override
	protected void bind(@NonNull Params params) {
		previewsContainer.removeAllViews();
		// Read once before the loop; null analytics params give a null item id for every card's
		// click.
		final Integer analyticsItemId = params.linkClickAnalyticsActionParams == null ? null : params.linkClickAnalyticsActionParams.itemId;
		if (params.linksMetadataList != null) {
			for (final MetadataInformation metadata : params.linksMetadataList) {
				// Entries without a URL are skipped, since both the site line and the click need
				// it.
				if (metadata == null || metadata.url == null) {
					continue;
				}
				// Inflated with the container as parent but not attached, so the card gets the
				// container's layout params and is added explicitly below.
				View card = LayoutInflater.from(context).inflate(R.layout.uib_link_preview, previewsContainer, false);
				WebImageView imageView = card.findViewById(R.id.uib_link_preview_image);
				imageView.setVisibility(metadata.image_url == null ? View.GONE : View.VISIBLE);
				imageView.setImage(metadata.image_url == null ? null : new ImageSource(metadata.image_url));
				setTextOrHide((TextView) card.findViewById(R.id.uib_link_preview_title), metadata.title);
				setTextOrHide((TextView) card.findViewById(R.id.uib_link_preview_description), metadata.description);
				setTextOrHide((TextView) card.findViewById(R.id.uib_link_preview_site), Uri.parse(metadata.url).getHost());
				card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(metadata.url);
						String host = String.valueOf(uri.getHost());
						// For youtu.be the id is the last path segment, so a link ending in /abc
						// gives abc; for youtube.com or any subdomain of it, the id is the v query
						// parameter. The leading dot lets youtube.com itself match while a host
						// such as notyoutube.com does not, and a null host becomes the text null,
						// which matches neither.
						String videoId = host.equals("youtu.be") ? uri.getLastPathSegment() : ("." + host).endsWith(".youtube.com") ? uri.getQueryParameter("v") : null;
						AppController controller = AppController.fromContext(context);
						// Otherwise the link is opened normally, for example a youtube.com URL
						// without v or a context with no reachable controller.
						if (videoId != null && controller != null) {
							controller.getPageManager().openPage(new YoutubeFullScreenPlayerSubPage(controller.getPageManager(), videoId));
							return;
						}
						UIBLinks.openLink(context, metadata.url, analyticsItemId);
					}
				});
				previewsContainer.addView(card);
			}
		}
		// Visibility depends on the cards actually added, so a list holding only null or URL-less
		// entries also hides the block.
		getInflatedView().setVisibility(previewsContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	public static class Params extends AbstractUIBParams<UIBLinkPreviewsGroup, Params> {

		@Nullable
		List<MetadataInformation> linksMetadataList;
		@Nullable
		AnalyticsParams linkClickAnalyticsActionParams;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setLinksMetadataList(@Nullable List<MetadataInformation> linksMetadataList) {
			this.linksMetadataList = linksMetadataList;
			return this;
		}

		public Params setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams linkClickAnalyticsActionParams) {
			this.linkClickAnalyticsActionParams = linkClickAnalyticsActionParams;
			return this;
		}
	}
}
