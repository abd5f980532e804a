/*
 * Binds a banner: the image view is shown and loaded only for a non-empty URL, and otherwise
 * hidden and given a null source; the title goes through setTextOrHide.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * A wide image with a title below it. The image is left out when there is none.
 */
public class UIBImageBanner extends AbstractUIBlock<UIBImageBanner.Params> {

	@NonNull
	private final WebImageView imageView;
	@NonNull
	private final TextView titleView;

	public UIBImageBanner(@NonNull Context context) {
		super(context);
		imageView = findView(R.id.uib_image_banner_image);
		titleView = findView(R.id.uib_image_banner_title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_image_banner;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Null and empty URLs both count as no image, so an empty string never becomes an image
		// source.
		boolean hasImage = params.imageUrl != null && !params.imageUrl.isEmpty();
		imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
		// Passing null when there is no image replaces the source set by any earlier bind.
		imageView.setImage(hasImage ? new ImageSource(params.imageUrl) : null);
		setTextOrHide(titleView, params.titleText);
	}

	public static class Params extends AbstractUIBParams<UIBImageBanner, Params> {

		@Nullable
		CharSequence titleText;
		/**
		 * Kept as a plain string; bind wraps it in an ImageSource only when it is not empty.
		 */
		@Nullable
		String imageUrl;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitleText(@Nullable CharSequence titleText) {
			this.titleText = titleText;
			return this;
		}

		public Params setImageUrl(@Nullable String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}
	}
}
