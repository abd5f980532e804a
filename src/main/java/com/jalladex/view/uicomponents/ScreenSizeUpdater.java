/*
 * Registers itself for component callbacks on the view's context only while the view is attached,
 * and unregisters when the view is detached. On each configuration change it recomputes
 * pictureSize from the screen width and has the view lay out its buttons again.
 */
package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;

import app.ui.utils.DialogUtils;

/**
 * Keeps the picture size of a PicturesUploadsView derived from the screen width: while the view is
 * attached, a configuration change (such as a rotation) recomputes the size and the slot layouts.
 */
class ScreenSizeUpdater implements ComponentCallbacks, View.OnAttachStateChangeListener {

	@NonNull
	private final PicturesUploadsView view;
	private final int paddingHorizontal;

	ScreenSizeUpdater(@NonNull PicturesUploadsView view, int paddingHorizontal) {
		this.view = view;
		this.paddingHorizontal = paddingHorizontal;
		view.addOnAttachStateChangeListener(this);
		// If the view is already attached, the attach callback will not fire for this listener, so
		// registration is done here.
		if (view.isAttachedToWindow()) {
			onViewAttachedToWindow(view);
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		view.getContext().registerComponentCallbacks(this);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		view.getContext().unregisterComponentCallbacks(this);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// Posted to the view's queue, so the update runs on the UI thread after this callback
		// returns.
		view.post(new Runnable() {
			@Override
			public void run() {
				// Same formula as PicturesUploadsView: ten horizontal paddings, four slots.
				view.pictureSize = (DialogUtils.getScreenWidth((Activity) view.getContext()) - (paddingHorizontal * 2 * 5)) / 4;
				view.updateButtonLayouts();
			}
		});
	}

	@Override
	public void onLowMemory() {
	}
}
