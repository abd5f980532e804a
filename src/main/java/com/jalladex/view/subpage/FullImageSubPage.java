/*
 * Shows one image from a URL at full quality in a full-screen, zoomable photo view, with an
 * optional caption and a header that appears briefly. initComponents hides the header, loads the
 * image, sets up the caption and calls flashHeader once. Every tap on the photo calls flashHeader
 * again.
 */
package com.jalladex.view.subpage;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import app.ui.utils.DialogUtils;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageSubPage extends SubPage {

	private final String imageUrl;
	private final String caption;

	private View headerContainer;

	private long lastShowTime = -1;

	public FullImageSubPage(MainView mainView, String imageUrl) {
		this(mainView, imageUrl, null);
	}

	public FullImageSubPage(MainView mainView, String imageUrl, String caption) {
		super(mainView);
		this.imageUrl = imageUrl;
		this.caption = caption;
	}

	private void flashHeader() {

		// Each call stamps its own time, and its delayed hide runs only if no later call has
		// replaced the stamp. Example with taps at 0 ms and 2000 ms: the check at 3000 ms sees a
		// newer stamp and does nothing, and the check at 5000 ms hides the header. The header
		// therefore stays up three seconds after the last tap.
		final long shownAt = lastShowTime = System.currentTimeMillis();
		DialogUtils.setVisibilityAnimated(headerContainer, View.VISIBLE);
		// The no-argument Handler posts to the looper of the thread that calls flashHeader.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (shownAt == lastShowTime && headerContainer.getVisibility() == View.VISIBLE) {
					DialogUtils.setVisibilityAnimated(headerContainer, View.GONE);
				}
			}
		}, 3000);
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public int getInAnimation() {
		return 4;
	}

	@Override
	public int getOutAnimation() {
		return 4;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_full_image_display;
	}

	@Override
	public void initComponents(View v) {
		headerContainer = v.findViewById(R.id.component_header_container);
		headerContainer.setVisibility(View.GONE);
		WebPhotoView photoView = v.findViewById(R.id.subpage_full_image_display_imageview);
		photoView.setBitmapUrlFullQuality(imageUrl);
		TextView captionTextView = v.findViewById(R.id.subpage_full_image_display_caption_textview);
		// Only a null caption hides the text view; an empty string keeps it visible.
		if (caption == null) {
			captionTextView.setVisibility(View.GONE);
		} else {
			captionTextView.setText(caption);
		}
		((PhotoView)photoView.getImageView()).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

			@Override
			public void onPhotoTap(View view,float x,float y) {
				flashHeader();
			}
		});
		flashHeader();

	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.IMAGE_FULL_SCREEN;
	}
}
