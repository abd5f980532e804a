package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import uk.co.senab.photoview.PhotoView;

/**
 * A web image shown full screen in a PhotoView, which the user can zoom and pan.
 */
public class WebPhotoView extends AbstractWebImageView<PhotoView> {

	public WebPhotoView(@NonNull Context context) {
		this(context, null);
	}

	public WebPhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebPhotoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@NonNull
	@Override
	protected PhotoView createImageView(@NonNull Context context) {
		return new PhotoView(context);
	}

	/**
	 * Shows the full-size picture at the URL (not a thumbnail); null or empty shows the
	 * placeholder.
	 */
	public void setBitmapUrlFullQuality(@Nullable String url) {
		setBitmapUrl(url);
	}
}
