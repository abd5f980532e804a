/*
 * Supplies a plain ImageView as the inner view. The shorter constructors chain to the
 * three-argument one with null attributes and a zero default style.
 */
package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A web image in a plain rectangular image view.
 */
public class WebImageView extends AbstractWebImageView<ImageView> {

	public WebImageView(@NonNull Context context) {
		this(context, null);
	}

	public WebImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@NonNull
	@Override
	protected ImageView createImageView(@NonNull Context context) {
		// Built during the superclass constructor, so it must use only the given context.
		return new ImageView(context);
	}
}
