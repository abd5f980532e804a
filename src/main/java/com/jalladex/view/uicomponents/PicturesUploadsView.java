/*
 * Shows a horizontally scrolling row of four picture upload slots that fill from the left, and
 * keeps the URLs of the uploaded pictures. The constructors read the slot size and paddings from
 * XML attributes; when no size is given, it is derived from the screen width. setViewOptions must
 * be called once, and it builds the slots on the UI thread. After each successful upload,
 * refreshPictures runs on the UI thread: it moves filled slots to the front, leaves only the first
 * empty slot selectable, rebuilds imageUrls and runs the state-changed runnable. pictureButtons
 * and the children of buttonsContainer are kept in the same order.
 */
package com.jalladex.view.uicomponents;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.REAHorizontalScrollView;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.edit.PictureUploadController;
import com.jalladex.view.page.BasePage;

import java.util.ArrayList;
import java.util.List;

public class PicturesUploadsView extends REAHorizontalScrollView {

	/**
	 * Set by initButtons so that the slots can be built only once.
	 */
	private boolean initialized = false;

	/**
	 * Holds the paddings read from attributes until setViewOptions moves them into the caller's
	 * options object.
	 */
	@NonNull
	private ViewOptions viewOptions = new ViewOptions();

	/**
	 * One controller per slot, in the same order as the children of buttonsContainer;
	 * refreshPictures reorders the two together.
	 */
	private final List<PictureUploadController> pictureButtons = new ArrayList<>();
	/**
	 * URLs of the filled slots before the first empty one; only refreshPictures rebuilds this
	 * list.
	 */
	private final List<String> imageUrls = new ArrayList<>();

	/**
	 * Side of the square picture in pixels, without the padding around it.
	 */
	int pictureSize;

	@Nullable
	private LinearLayout buttonsContainer = null;

	@Nullable
	private Runnable onStateChangedRunnable;

	public PicturesUploadsView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		readAttributes(attrs);
	}

	public PicturesUploadsView(Context context) {
		super(context);

		readAttributes(null);
	}

	/**
	 * Splits the screen width, less ten horizontal paddings, into four. For example, a 1080 px
	 * screen with 24 px padding gives (1080 - 240) / 4 = 210, so each slot is 258 px wide. The
	 * cast assumes the context is an Activity.
	 */
	private int computeButtonSize(int paddingHorizontal) {
		return (DialogUtils.getScreenWidth((Activity) getContext()) - (paddingHorizontal * 2 * 5)) / 4;
	}

	private void readAttributes(AttributeSet attrs) {

		// A null attrs is allowed, and then every lookup returns its -1 default.
		final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PicturesUploadsView, 0, 0);

		int pictureSize = -1;
		int paddingHorizontal = -1;//-1 : not defined
		int paddingVertical = -1;//-1 : not defined

		try {
			pictureSize = typedArray.getDimensionPixelSize(R.styleable.PicturesUploadsView_uploadsPictureSize, -1);
			paddingHorizontal = typedArray.getDimensionPixelSize(R.styleable.PicturesUploadsView_uploadsHorizontalPadding, -1);
			paddingVertical = typedArray.getDimensionPixelSize(R.styleable.PicturesUploadsView_uploadsVerticalPadding, -1);
		}
		finally {
			// Recycled in finally so the TypedArray is released even if a lookup throws.
			typedArray.recycle();
		}

		if (paddingHorizontal < 0) {
			paddingHorizontal = (int) DialogUtils.dpToPx(getContext(), 8.0f);
		}

		// A missing or zero size is computed from the screen width instead.
		if (pictureSize <= 0) {
			this.pictureSize = computeButtonSize(paddingHorizontal);
			new ScreenSizeUpdater(this, paddingHorizontal);
		}
		else {
			this.pictureSize = pictureSize;
		}

		if (paddingVertical < 0) {
			paddingVertical = (int) DialogUtils.dpToPx(getContext(), 8.0f);
		}

		viewOptions.setPaddingHorizontal(paddingHorizontal);
		viewOptions.setPaddingVertical(paddingVertical);

	}

	@UiThread
	final void updateButtonLayouts() {

		if (buttonsContainer == null) {
			return;
		}

		for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
			View child = buttonsContainer.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			lp.width = pictureSize + (viewOptions.getPaddingHorizontal() * 2);
			lp.height = pictureSize + viewOptions.getPaddingVertical() + viewOptions.getPaddingHorizontal();
			child.setLayoutParams(lp);
		}
	}

	/**
	 * Callbacks from the slot controllers may come from other threads, so the refresh is posted to
	 * the activity's UI thread.
	 */
	private void refreshAsync(@NonNull AppController appController) {
		appController.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshPictures();
			}
		});
	}

	private void notifyStateChanged() {
		if (onStateChangedRunnable != null) {
			onStateChangedRunnable.run();
		}
	}

	/**
	 * Two passes: first compact filled slots to the front, then fix the states of the empty ones
	 * and collect the URLs.
	 */
	private void refreshPictures() {

		if (buttonsContainer == null) {
			return;
		}

		imageUrls.clear();

		//reorder pictureButtons list to put non empty slots at the beginning
		boolean image_found = false;//found an image, from now the next items will have to be switched if empty
		// Walking backwards, each empty slot found to the left of a filled one is moved to the end
		// of both the list and the container. Moving it shifts only higher indices, which were
		// already visited. For example, [A, empty, B, empty] becomes [A, B, empty, empty].
		for (int i = pictureButtons.size() - 1; i >= 0; i--) {

			boolean empty = pictureButtons.get(i).getUploadedImage() == null;
			if (!empty) {
				image_found = true;
			}
			else {
				if (image_found) {
					//switch item and view
					PictureUploadController pictureUploadController = pictureButtons.remove(i);
					View child = buttonsContainer.getChildAt(i);
					ViewGroup.LayoutParams lp = child.getLayoutParams();
					buttonsContainer.removeView(child);

					pictureButtons.add(pictureUploadController);
					// The old layout params are reused so that the moved slot keeps its size.
					buttonsContainer.addView(child, lp);
				}
			}

		}

		//change states
		boolean first_empty_found = false;//enable the first empty slot, and disable following empty slots
		// Only the first empty slot becomes ENABLED_EMPTY, and only if it was DISABLED_EMPTY.
		// Later ENABLED_EMPTY slots are disabled. Other states such as UPLOADING are left alone.
		for (int i = 0; i < pictureButtons.size(); i++) {
			PictureUploadController pictureButton = pictureButtons.get(i);

			if (first_empty_found) {
				if (pictureButton.getState() == PictureUploadController.PictureState.ENABLED_EMPTY) {
					pictureButton.setState(PictureUploadController.PictureState.DISABLED_EMPTY);
				}
				continue;
			}

			UploadedImage uploadedImage = pictureButton.getUploadedImage();

			if (uploadedImage == null) {
				//empty slot, enable it
				first_empty_found = true;
				if (pictureButton.getState() == PictureUploadController.PictureState.DISABLED_EMPTY) {
					pictureButton.setState(PictureUploadController.PictureState.ENABLED_EMPTY);
				}
			}
			else {
				imageUrls.add(uploadedImage.image_url);
			}

		}

		notifyStateChanged();
	}

	/**
	 * Empties every slot and disables it, then makes the first slot wait for an image selection.
	 * It needs the slots to exist, because get(0) throws on an empty list.
	 */
	public void clearPictures() {
		for (int i = pictureButtons.size() - 1; i >= 0; i--) {
			PictureUploadController pictureButton = pictureButtons.get(i);

			pictureButton.uploadImage(null);
			pictureButton.setState(PictureUploadController.PictureState.DISABLED_EMPTY);
		}

		//first picture always enabled
		pictureButtons.get(0).setState(PictureUploadController.PictureState.PENDING_IMAGE_SELECTION);
	}

	/**
	 * Runs on the UI thread from setViewOptions. A second call throws. It builds four slots sized
	 * like updateButtonLayouts does, and each slot reports its upload result back through a
	 * callback.
	 */
	private void initButtons(@NonNull AppController appController, BasePage parentPage) {

		if (initialized) {
			throw new RuntimeException("PicturesUploadsView - init called more than once");
		}
		initialized = true;

		LinearLayout buttonsContainer = new LinearLayout(getContext());
		this.buttonsContainer = buttonsContainer;

		buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(buttonsContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


		final int sizesCount = 4;
		for (int i = 0; i < sizesCount; i++) {

			// Inflated without a parent; its size comes from the LinearLayout params passed to
			// addView.
			View buttonView = DialogUtils.getLayoutInflater(getContext()).inflate(R.layout.component_pictures_upload_view__picture_button, null);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(pictureSize + (viewOptions.getPaddingHorizontal() * 2), pictureSize + viewOptions.getPaddingVertical() + viewOptions.getPaddingHorizontal());
			buttonsContainer.addView(buttonView, linearLayoutParams);

			PictureUploadController pictureButton = new PictureUploadController(appController, parentPage, buttonView, viewOptions);
			pictureButton.setResultCallback(new ResultCallback<Boolean>() {
				@Override
				public void result(@Nullable Boolean imageUploaded) {
					// Only a TRUE result triggers the full refresh. A false or null result only
					// notifies the listener.
					if (Boolean.TRUE.equals(imageUploaded)) {
						refreshAsync(appController);//update view
					}
					else {
						notifyStateChanged();
					}
				}
			});

			pictureButtons.add(pictureButton);

		}

		//first picture always enabled
		pictureButtons.get(0).setState(PictureUploadController.PictureState.ENABLED_EMPTY);
		// After these two calls the first slot ends in PENDING_IMAGE_SELECTION.
		pictureButtons.get(0).setState(PictureUploadController.PictureState.PENDING_IMAGE_SELECTION);
	}

	/**
	 * Call this method once everything can be initialized
	 *
	 * @param parentPage     parent page object
	 */
	public void setViewOptions(AppController appController, BasePage parentPage, @NonNull ViewOptions viewOptions) {

		// The caller's options take the paddings read from attributes, because otherwise its zero
		// defaults would replace them.
		viewOptions.setPaddingVertical(this.viewOptions.paddingVertical);
		viewOptions.setPaddingHorizontal(this.viewOptions.paddingHorizontal);

		this.viewOptions = viewOptions;

		// Building the slots is posted, so they do not exist yet when this method returns.
		appController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initButtons(appController, parentPage);
			}
		});

	}

	/**
	 * Fills the first min(n, 4) slots directly as WITH_IMAGE; any URLs past the fourth are
	 * ignored.
	 */
	public void setImageUrls(@NonNull AppController appController, @NonNull List<String> imageUrls) {
		clearPictures();

		final int iterationsCount = Math.min(imageUrls.size(), pictureButtons.size());

		for (int i = 0; i < iterationsCount; i++) {

			PictureUploadController pictureUploadController = pictureButtons.get(i);
			pictureUploadController.setImagePath(imageUrls.get(i));
			pictureUploadController.setState(PictureUploadController.PictureState.WITH_IMAGE);
		}

		//all buttons filled
		if (iterationsCount >= pictureButtons.size()) {
			refreshAsync(appController);
			return;
		}

		//reset the remaining buttons
		for (int i = iterationsCount; i < pictureButtons.size(); i++) {
			pictureButtons.get(i).uploadImage(null);
		}

	}

	/**
	 * Refuses to open a picker while any slot is uploading. Otherwise it starts selection on the
	 * first slot that accepts one, or does nothing if every slot is full.
	 */
	public void pickImage(@NonNull Activity activity) {

		if (isUploading()) {
			DialogUtils.showToast(activity, R.string.waiting_for_image_upload);
			return;
		}

		for (PictureUploadController pictureUploadController : pictureButtons) {

			if (pictureUploadController.getState() == PictureUploadController.PictureState.ENABLED_EMPTY || pictureUploadController.getState() == PictureUploadController.PictureState.PENDING_IMAGE_SELECTION) {
				pictureUploadController.tryStartImageSelection();
				break;
			}

		}

	}

	public boolean isUploading() {

		for (PictureUploadController pictureButton : pictureButtons) {
			if (pictureButton.getState() == PictureUploadController.PictureState.UPLOADING) {
				return true;
			}
		}

		return false;

	}

	/**
	 * An upload in progress counts as no free slot, the same rule pickImage uses.
	 */
	public boolean hasEmptySlot() {

		if (isUploading()) {
			return false;
		}

		for (PictureUploadController pictureUploadController : pictureButtons) {

			if (pictureUploadController.getState() == PictureUploadController.PictureState.ENABLED_EMPTY || pictureUploadController.getState() == PictureUploadController.PictureState.PENDING_IMAGE_SELECTION) {
				return true;
			}

		}

		return false;

	}

	/**
	 * Returns the live list, which a later refresh clears and refills.
	 */
	public List<String> getImagesUrls() {
		return imageUrls;
	}

	/**
	 * Options shared by all slot controllers. Only code in this package can set the paddings;
	 * outside callers set the enabled and highlighted flags.
	 */
	public static final class ViewOptions {

		private int paddingVertical = 0;
		private int paddingHorizontal = 0;

		boolean enabled = true;
		boolean highlighted = false;

		public ViewOptions() {

		}

		public int getPaddingHorizontal() {
			return paddingHorizontal;
		}

		ViewOptions setPaddingHorizontal(int paddingHorizontal) {
			this.paddingHorizontal = paddingHorizontal;
			return this;
		}

		public ViewOptions setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public int getPaddingVertical() {
			return paddingVertical;
		}

		ViewOptions setPaddingVertical(int paddingVertical) {
			this.paddingVertical = paddingVertical;
			return this;
		}

		public ViewOptions setHighlighted(boolean highlighted){
			this.highlighted = highlighted;
			return this;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public boolean isHighlighted() {
			return highlighted;
		}

		/**
		 * Margins of a picture inside its slot: the vertical padding above it, the horizontal
		 * padding on its other sides (the slot size leaves room for exactly these).
		 */
		public int getTopMargin() {
			return paddingVertical;
		}

		public int getSideMargin() {
			return paddingHorizontal;
		}

		/**
		 * Highlighted pictures (a comment's single picture) get a close button that deletes them.
		 */
		public boolean hasCloseButton() {
			return highlighted;
		}

		/**
		 * Enabled slots stay visible while empty; otherwise a slot shows only with a picture.
		 */
		public boolean isAlwaysVisible() {
			return enabled;
		}
	}

	public void setOnStateChangedRunnable(@Nullable Runnable onStateChangedRunnable) {
		this.onStateChangedRunnable = onStateChangedRunnable;
	}
}
