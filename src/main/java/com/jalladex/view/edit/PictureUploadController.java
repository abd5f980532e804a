/*
 * Drives one picture slot of an editing form: it lets the user pick a photo, uploads it, and shows
 * progress, the image or an empty add button. A single PictureState field links the parts. The
 * click handlers and tryStartImageSelection move it to a pending state before opening the picker.
 * The page's activity listener then passes the returned bitmap to uploadImage, which goes through
 * UPLOADING to WITH_IMAGE or back to empty. Every state change is followed by scheduleRefresh,
 * which redraws the views on the UI thread, and by notifyResult, which tells the owner whether a
 * usable image is ready.
 */
package com.jalladex.view.edit;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.mainactivity.events.ActivityEvents;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.PicturesUploadsView;

public class PictureUploadController {
	
	/**
	 * The state of the picture upload
	 *
	 */
	public enum PictureState {
		DISABLED_EMPTY,
		ENABLED_EMPTY,
		PENDING_IMAGE_SELECTION,
		PENDING_IMAGE_RE_SELECTION,
		UPLOADING,
		WITH_IMAGE,
		;
	}
	
	
	private final AppController pageContext;
	
	
	private final View pictureView;
	@NonNull
	private final PicturesUploadsView.ViewOptions listener;
	
	private final View addButton;
	private final WebImageView pictureImageView;
	private final View progressBar;
	private final View changeButton;
	
	@NonNull
	private PictureState state;
	
	@Nullable
	private UploadedImage uploadedImage = null;
	
	@Nullable
	private ResultCallback<Boolean> resultCallback = null;
	
	/**
	 * Creates the controller
	 */
	public PictureUploadController(AppController pageContext, BasePage page, View pictureView, @NonNull final PicturesUploadsView.ViewOptions listener) {
		this.pageContext = pageContext;
		this.pictureView = pictureView;
		this.listener = listener;
		
		
		View subContainer = pictureView.findViewById(R.id.component_pictures_upload_view__sub_container);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) subContainer.getLayoutParams();
		params.topMargin = listener.getTopMargin();
		params.leftMargin = listener.getSideMargin();
		params.rightMargin = listener.getSideMargin();
		params.bottomMargin = listener.getSideMargin();
		subContainer.setLayoutParams(params);
		
		addButton = pictureView.findViewById(R.id.component_pictures_upload_view__picture_button_add_picture_button);
		
		pictureImageView = pictureView.findViewById(R.id.component_pictures_upload_view__picture_button_image);
		progressBar = pictureView.findViewById(R.id.component_pictures_upload_view__picture_button_progressbar);
		WebImageView closeImageView = pictureView.findViewById(R.id.component_pictures_upload_view__close_imageview);
		
		changeButton = pictureView.findViewById(R.id.component_pictures_upload_view__picture_button_change_picture_button);
		
		if (listener.hasCloseButton()) {
			closeImageView.setImage(new ImageSources.ImageSource(R.drawable.ic_scanclose));
		} else {
			closeImageView.setVisibility(View.GONE);
		}
		
		
		addButton.setOnClickListener(new ClickAction(AnalyticsAction.NEW_FEED_MESSAGE_ADD_PHOTO_BUTTON) {
			
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				
				// A true result means an upload is running and a toast was shown, so the click
				// callback is left uncompleted.
				if (tryStartImageSelection()) {
					//Ignore click, image selection not started
				} else {
					callback.complete();
				}
				
			}
			
		});
		
		changeButton.setOnClickListener(new ClickAction(AnalyticsAction.NEW_FEED_MESSAGE_EDIT_PHOTO_BUTTON) {
			
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				
				// With a close button the change button only offers deletion after a confirmation;
				// otherwise it opens the picker with an extra delete option.
				if (listener.hasCloseButton()) {
					//Delete an existing image
					
					DialogUtils.AlertDialogBuilder b = new DialogUtils.AlertDialogBuilder(pageContext.getActivity());
					b.setMessage(R.string.delete_question);
					b.setPositiveButton(R.string.yes);
					b.setPositiveAction(new Runnable() {
						@Override
						public void run() {
							uploadImage(null);
						}
					});
					b.setNegativeButton(R.string.cancel);
					
					DialogUtils.showDialog(b);
				} else {
					//Re-pick an image
					DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(pageContext.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
					DialogUtils.DialogItem item;
					
					item = builder.addOption(AnalyticsAction.DIALOG_OPTION_DELETE);
					item.setText(R.string.delete_photo);
					item.setStyle(DialogUtils.ButtonStyle.LIGHT_RED_ROUNDED);
					item.setAction(new Runnable() {
						@Override
						public void run() {
							uploadImage(null);
						}
					});
					
					// Set before the picker opens so the activity listener accepts the result, and
					// so a cancelled pick can restore WITH_IMAGE instead of clearing the picture.
					state = PictureState.PENDING_IMAGE_RE_SELECTION;
					// Uses request code 0, the only code the activity listener passes on to
					// uploadImage.
					pageContext.showPhotoPickerWith(builder, 0, false);
					
				}
				
				callback.complete();
			}
			
		});
		
		state = PictureState.DISABLED_EMPTY;
		scheduleRefresh();
		
		page.addActivityListener(new ActivityListener() {
			
			@Override
			public void onActivityEvent(@NonNull ActivityEvents.ActivityEvent event) {
				// Events that arrive in any other state, such as results meant for other screens,
				// are ignored.
				if (state == PictureState.PENDING_IMAGE_SELECTION || state == PictureState.PENDING_IMAGE_RE_SELECTION) {
					BasePage topPage = pageContext.getPageManager().getPagesContainer().getTopPage();
					
					if (topPage != page) {
						//Not our page anymore => ignore
						return;
					}
					
					// A cancelled pick during first selection has a null bitmap and reaches
					// uploadImage(null), which leaves the slot empty and disabled; during
					// re-selection it keeps the existing picture.
					if (event.bitmap == null && state == PictureState.PENDING_IMAGE_RE_SELECTION) {
						//No new image chosen => back to the current image
						state = PictureState.WITH_IMAGE;
						scheduleRefresh();
					} else {
						if (event.requestCode == 0) {
							uploadImage(event.bitmap);
						}
					}
					
				}
			}
		});
		
	}
	
	/**
	 * Will be given to the calling component when something happens
	 * @param b Whether the local file is available (if not, it is waiting to be uploaded)
	 */
	private void notifyResult(boolean b) {
		// True means the image is settled, either uploaded or removed; false means an upload has
		// just started.
		ResultCallback.result(resultCallback, b);
	}
	
	
	private void scheduleRefresh() {
		// Posts rather than runs directly, so the redraw reads whatever state holds when the
		// runnable runs; back-to-back calls each redraw from the latest state.
		pageContext.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshViews();
			}
		});
	}
	
	/**
	 * Modifies the views like they need to be
	 */
	private void refreshViews() {
		
		switch (state) {
			
			case DISABLED_EMPTY:
				//Picture not visible, not clickable, small alpha
				if (!listener.isAlwaysVisible()) {
					pictureView.setVisibility(View.GONE);
				}
				addButton.setVisibility(View.VISIBLE);
				addButton.setEnabled(false);
				DialogUtils.setViewAlpha(pictureView, 0.4f);
				
				pictureImageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				changeButton.setVisibility(View.GONE);
				break;
				
			case ENABLED_EMPTY:
				//Picture not visible, add button clickable
				if (!listener.isAlwaysVisible()) {
					pictureView.setVisibility(View.GONE);
				}
				addButton.setVisibility(View.VISIBLE);
				addButton.setEnabled(true);
				DialogUtils.setViewAlpha(pictureView, 1f);
				
				pictureImageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				changeButton.setVisibility(View.GONE);
				break;
				
			case WITH_IMAGE:
				//Picture visible, change button clickable
				if (!listener.isAlwaysVisible()) {
					pictureView.setVisibility(View.VISIBLE);
				}
				addButton.setVisibility(View.GONE);
				addButton.setEnabled(false);
				DialogUtils.setViewAlpha(pictureView, 1f);
				
				pictureImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				changeButton.setVisibility(View.VISIBLE);
				changeButton.setEnabled(true);
				// Returns early so it skips the final line that disables the change button; this
				// is the only case that leaves it enabled.
				return;
				
			case UPLOADING:
				//Picture visible with progress, not clickable
				if (!listener.isAlwaysVisible()) {
					pictureView.setVisibility(View.VISIBLE);
				}
				addButton.setVisibility(View.GONE);
				addButton.setEnabled(false);
				DialogUtils.setViewAlpha(pictureView, 1f);
				
				pictureImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				changeButton.setVisibility(View.VISIBLE);
				break;
				
			case PENDING_IMAGE_SELECTION:
			case PENDING_IMAGE_RE_SELECTION:
				//No change
				return;
		}
		
		changeButton.setEnabled(false); //Will be enabled by upload respone callback if suceeded
	}
	
	@NonNull
	public PictureState getState() {
		return state;
	}
	
	/**
	 * Begins uploading an image
	 */
	public void uploadImage(@Nullable final Bitmap bitmap) {
		if (bitmap == null) {
			uploadedImage = null;
			pictureImageView.setImage(null);
			state = PictureState.DISABLED_EMPTY;
			scheduleRefresh();
			notifyResult(true);
			return;
		} else {
			pictureImageView.setImage(new ImageSources.ImageSource(bitmap));
			
			state = PictureState.UPLOADING;
			scheduleRefresh();
			// Tells the owner before the request starts that the image is not yet usable, for
			// example so it can block submitting.
			notifyResult(false);
		}
		
		
		pageContext.getRequestController().uploadImage(1, bitmap, 0, false, new PostRequestCallBack<UploadedImage>() {
			
			@Override
			public void requestResult(final UploadedImage result, final int status, String message) {
				// The response is moved onto the UI thread before it touches the image view or the
				// state.
				pageContext.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							// A null result takes the same path as removing the picture, so a
							// failed upload leaves the slot empty and disabled.
							uploadImage(null);
						} else {
							uploadedImage = result;
							state = PictureState.WITH_IMAGE;
							scheduleRefresh();
							notifyResult(true);
						}
					}
				});
				
			}
			
		});
	}
	
	/**
	 * Will be called when the local file is available (true), when it is waiting to be uploaded (false)
	 * @param resultCallback
	 */
	public void setResultCallback(@Nullable ResultCallback<Boolean> resultCallback) {
		this.resultCallback = resultCallback;
	}


	/**
	 * Sets the state and refreshes the views
	 */
	public void setState(@NonNull PictureState state) {
		// Lets the owner move between states, for example from DISABLED_EMPTY to ENABLED_EMPTY to
		// allow the first pick.
		this.state = state;
		scheduleRefresh();
	}
	
	/**
	 * Assumes the image is already uploaded
	 */
	public void setImagePath(@NonNull String path) {
		pictureImageView.setImage(new ImageSources.ImageSource(path));
		// The same path is passed as both constructor arguments, since no upload response is
		// available.
		uploadedImage = new UploadedImage(path, path);
	}
	
	public UploadedImage getUploadedImage() {
		return uploadedImage;
	}
	
	/**
	 * Returns true and shows a toast instead of the picker while an upload is in progress. Returns
	 * false once the picker is launched. The state becomes PENDING_IMAGE_SELECTION first so that
	 * onActivityResult accepts the result.
	 */
	public boolean tryStartImageSelection() {
		if (state == PictureState.UPLOADING) {
			DialogUtils.showToast(pageContext.getActivity(), R.string.waiting_for_image_upload);
			return true;
		}
		
		this.state = PictureState.PENDING_IMAGE_SELECTION;
		pageContext.showPhotoPicker(0, false);
		return false;
	}
	
}
