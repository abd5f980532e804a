/*
 * Builds the inner image view through the subclass's createImageView and fills the frame with it.
 * Every setter funnels into setImage, which hands the context, the view and an
 * ImageSources.ImageSource to ImageSources.setImage for display.
 */
package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources;

/**
 * A frame around an image view that shows an image from the web, a file, a drawable or a bitmap.
 * A web or file image is loaded in the background; a plain placeholder shows until it arrives, and
 * stays when it cannot be loaded or when there is no image.
 *
 * @param <V> the type of the inner image view
 */
public abstract class AbstractWebImageView<V extends ImageView> extends FrameLayout {

	@NonNull
	private final V imageView;

	protected AbstractWebImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Called from the constructor, before the subclass's own fields are set, so
		// createImageView must not rely on them.
		imageView = createImageView(context);
		// Crops to fill by default; setScaleType changes this later.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Starts on the placeholder, so the frame never shows an empty view before an image is
		// set.
		setImage(null);
	}

	@NonNull
	protected abstract V createImageView(@NonNull Context context);

	@NonNull
	public V getImageView() {
		return imageView;
	}

	/**
	 * Shows the image; null shows the placeholder.
	 */
	public void setImage(@Nullable ImageSources.ImageSource image) {
		ImageSources.setImage(getContext(), imageView, image);
	}

	/**
	 * Shows the image at a web URL or file path; null or empty shows the placeholder.
	 */
	public void setBitmapUrl(@Nullable String url) {
		// Only null is mapped to no image here; an empty string is passed on inside an
		// ImageSource.
		setImage(url == null ? null : new ImageSources.ImageSource(url));
	}

	public void setImageResource(@DrawableRes int resId) {
		setImage(new ImageSources.ImageSource(resId));
	}

	public void setScaleType(@NonNull ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}
}
