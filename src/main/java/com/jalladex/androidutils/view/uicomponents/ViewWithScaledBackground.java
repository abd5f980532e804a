/*
 * Shows its background picture as the ImageView image with FIT_CENTER, so it is scaled to fit and
 * centred instead of stretched.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A view whose background picture is scaled to fit inside it, keeping its proportions (where a
 * plain view background would be stretched).
 */
public class ViewWithScaledBackground extends ImageView {

	public ViewWithScaledBackground(@NonNull Context context) {
		this(context, null);
	}

	public ViewWithScaledBackground(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Only resource backgrounds are redirected to the image; setBackground with a drawable still
	 * sets the plain background.
	 */
	@Override
	public void setBackgroundResource(@DrawableRes int resId) {
		setImageResource(resId);
	}
}
