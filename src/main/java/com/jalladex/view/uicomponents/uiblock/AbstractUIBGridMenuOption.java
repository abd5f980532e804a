/*
 * Binds Params to the image and label views of uib_grid_menu_option: a background colour behind
 * the image, an image loaded from a url, and the label text. The Params setters return the
 * concrete Params type so that calls chain.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * One cell of a grid menu: an image on a coloured background above a label.
 */
public abstract class AbstractUIBGridMenuOption<P extends AbstractUIBGridMenuOption.Params<?, P>> extends AbstractUIBlock<P> {

	@NonNull
	private final WebImageView imageView;
	@NonNull
	private final TextView textView;

	protected AbstractUIBGridMenuOption(@NonNull Context context) {
		super(context);
		imageView = findView(R.id.uib_grid_menu_option_image);
		textView = findView(R.id.uib_grid_menu_option_text);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_grid_menu_option;
	}

	@Override
	protected void bind(@NonNull P params) {
		// 0 by default, which as an ARGB int is fully transparent.
		imageView.setBackgroundColor(params.imageBackgroundColor);
		// Only a non-null url is wrapped in an ImageSource; otherwise null is passed to the image
		// view.
		imageView.setImage(params.imageUrl == null ? null : new ImageSource(params.imageUrl));
		textView.setText(params.text);
	}

	/**
	 * The fields are package-private and read only by bind; callers set them through the chaining
	 * setters.
	 */
	public abstract static class Params<B extends AbstractUIBlock, P extends Params<B, P>> extends AbstractUIBParams<B, P> {

		@ColorInt
		int imageBackgroundColor = 0;
		@Nullable
		String imageUrl;
		@Nullable
		CharSequence text;

		protected Params(@NonNull Context context) {
			super(context);
		}

		public P setImageBackgroundColor(@ColorInt int imageBackgroundColor) {
			this.imageBackgroundColor = imageBackgroundColor;
			return self();
		}

		public P setImageUrl(@Nullable String imageUrl) {
			this.imageUrl = imageUrl;
			return self();
		}

		public P setText(@Nullable CharSequence text) {
			this.text = text;
			return self();
		}
	}
}
