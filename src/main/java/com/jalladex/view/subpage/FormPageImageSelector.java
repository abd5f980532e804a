/*
 * Picks an image for a form page in two steps: selectImage stores a callback and opens the photo
 * picker. The page's activity listener takes the picker's result for this request code and uploads
 * the bitmap. The callback then gets the uploaded image's URL, or null if no bitmap came back or
 * the upload failed. Only one request is pending at a time, and a later selectImage replaces the
 * stored callback.
 */
package com.jalladex.view.subpage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.jalladex.controller.mainactivity.events.ActivityEvents;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

/**
 * Lets a form page attach a picture: the app's photo picker, then an upload; the callback gets the
 * uploaded image's URL, or null when nothing was picked or the upload failed.
 */
public class FormPageImageSelector {
	
	/**
	 * Activity events with any other request code are ignored, so other pickers on the same page
	 * do not reach this selector.
	 */
	private static final int REQUEST_CODE = 6;
	
	private final AppController controller;
	@Nullable
	private ResultCallback<String> pendingCallback;
	
	public FormPageImageSelector(MainView mainView, BasePage page) {
		this.controller = mainView.getAppController();
		page.addActivityListener(new ActivityListener() {
			@Override
			public void onActivityEvent(@NonNull ActivityEvents.ActivityEvent event) {
				// The callback is read once and cleared before the upload starts, so it is
				// answered at most once even if a second matching event arrives.
				ResultCallback<String> callback = pendingCallback;
				if (callback == null || event.requestCode != REQUEST_CODE) {
					return;
				}
				pendingCallback = null;
				// A result without a bitmap answers null at once and uploads nothing.
				if (event.bitmap == null) {
					callback.result(null);
					return;
				}
				controller.getRequestController().uploadImage(1, event.bitmap, 0, false, new PostRequestCallBack<UploadedImage>() {
					@Override
					protected void requestResult(@Nullable UploadedImage image) {
						callback.result(image == null ? null : image.image_url);
					}
				});
			}
		});
	}
	
	public void selectImage(@NonNull ResultCallback<String> callback) {
		// The callback is stored before the picker opens, so a result that arrives at once still
		// finds it.
		pendingCallback = callback;
		controller.showPhotoPicker(REQUEST_CODE, false);
	}
}
