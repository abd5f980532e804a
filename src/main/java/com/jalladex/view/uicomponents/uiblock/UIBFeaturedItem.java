/*
 * A featured tile with a web image and a title. bind loads the image from its URL, or clears it
 * when the URL is null. It fills the image background with the theme colour only when branding is
 * on, and it hides the title when none is set.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;
import app.ui.utils.theme.ThemeColors;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * A featured tile: an image over a title, on the school's branding colour when asked.
 */
public class UIBFeaturedItem extends AbstractUIBlock<UIBFeaturedItem.Params> {

	@NonNull
	private final WebImageView imageView;
	@NonNull
	private final TextView titleView;

	public UIBFeaturedItem(@NonNull Context context) {
		super(context);
		imageView = findView(R.id.uib_featured_item_image);
		titleView = findView(R.id.uib_featured_item_title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_featured_item;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// A null URL gives setImage a null source, which clears any earlier image on a reused
		// tile.
		imageView.setImage(params.imageURL == null ? null : new ImageSource(params.imageURL));
		// Colour 0 is fully transparent, so with branding off no background shows.
		imageView.setBackgroundColor(params.useBrandingColor ? ThemeColors.getThemeColor(context) : 0);
		titleView.setText(params.titleText);
		// Only a null title hides the view; an empty string keeps it visible.
		titleView.setVisibility(params.titleText == null ? View.GONE : View.VISIBLE);
	}

	public static class Params extends AbstractUIBParams<UIBFeaturedItem, Params> {

		@Nullable
		String imageURL;
		/**
		 * Off by default, so the image background stays transparent.
		 */
		boolean useBrandingColor = false;
		@Nullable
		CharSequence titleText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setImageURL(@Nullable String imageURL) {
			this.imageURL = imageURL;
			return this;
		}

		public Params setUseBrandingColor(boolean useBrandingColor) {
			this.useBrandingColor = useBrandingColor;
			return this;
		}

		public Params setTitleText(@Nullable CharSequence titleText) {
			this.titleText = titleText;
			return this;
		}
	}
}
