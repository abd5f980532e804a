/*
 * Drives a comment form made of a text view and a PicturesUploadsView inside the given view, and
 * leaves the request itself to subclasses. Every change to the text or the pictures sends two
 * flags to onButtonsStateChanged: whether a picture can be added and whether the comment can be
 * sent. postComment builds the request on the UI thread, waits for it on a task thread and returns
 * to the UI thread. There it clears the form and reloads the tagged CommentsList, or shows an
 * error.
 */
package com.jalladex.view.screen.social.wall.composer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.screen.social.wall.list.CommentsList;
import com.jalladex.view.uicomponents.PicturesUploadsView;
import com.jalladex.view.uicomponents.PicturesUploadsView.ViewOptions;

import java.util.ArrayList;
import java.util.List;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

/**
 * Writes a comment: its text, up to four pictures, and sending it. Once the server has stored
 * it, the text and pictures are cleared and the comments list of the page reloads.
 */
public abstract class CommentComposer {
	
	public static final class ComposerConfig {
		@IdRes
		final int picturesUploadViewId;
		@IdRes
		final int textViewId;
		@NonNull
		final ViewOptions viewOptions;
		
		public ComposerConfig(@IdRes int picturesUploadViewId, @IdRes int textViewId, @NonNull ViewOptions viewOptions) {
			this.picturesUploadViewId = picturesUploadViewId;
			this.textViewId = textViewId;
			this.viewOptions = viewOptions;
		}
	}
	
	private final AppController controller;
	private final View containingView;
	private final TextView textView;
	private final PicturesUploadsView picturesView;
	/**
	 * True from the start of a post until its answer is handled on the UI thread; it disables both
	 * buttons and blocks a second post.
	 */
	private boolean posting = false;
	
	public CommentComposer(@NonNull AppController controller, @NonNull BasePage page, @NonNull View containingView, @NonNull ComposerConfig config) {
		this.controller = controller;
		this.containingView = containingView;
		this.textView = containingView.findViewById(config.textViewId);
		this.picturesView = containingView.findViewById(config.picturesUploadViewId);
		picturesView.setViewOptions(controller, page, config.viewOptions);
		picturesView.setOnStateChangedRunnable(new Runnable() {
			@Override
			public void run() {
				updateButtons();
			}
		});
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateButtons();
			}
		});
		// Runs later on the UI thread, after the constructor has returned, so the first button
		// state comes from the subclass's fully built getMaxLength and onButtonsStateChanged.
		containingView.post(new Runnable() {
			@Override
			public void run() {
				updateButtons();
			}
		});
	}
	
	/**
	 * Starts the request that posts getCommentText and getImagePaths and returns its callback.
	 */
	@NonNull
	protected abstract AbstractRequestCallBack<?> createPostRequest();
	
	/**
	 * The longest comment allowed, or null for no limit.
	 */
	@Nullable
	protected abstract Integer getMaxLength();
	
	protected abstract void onButtonsStateChanged(boolean is_adding_comment, boolean is_ready_to_submit);
	
	protected abstract void onCommentPosted();
	
	@NonNull
	protected String getCommentText() {
		return textView.getText().toString().trim();
	}
	
	@NonNull
	protected List<String> getImagePaths() {
		// A new list, so the caller can keep or change it without touching the view's own list.
		return new ArrayList<>(picturesView.getImagesUrls());
	}
	
	private boolean isTooLong() {
		Integer max = getMaxLength();
		// Measures the trimmed text: with a max of 10, eleven trimmed characters are too long, and
		// surrounding spaces are not counted.
		return max != null && getCommentText().length() > max;
	}
	
	private void updateButtons() {
		// Pictures alone are enough content; text of only spaces is not.
		boolean hasContent = !getCommentText().isEmpty() || !picturesView.getImagesUrls().isEmpty();
		onButtonsStateChanged(!posting && picturesView.hasEmptySlot(), !posting && !picturesView.isUploading() && hasContent && !isTooLong());
	}
	
	public void addImage() {
		picturesView.pickImage(controller.getActivity());
	}
	
	/**
	 * The click callback completes once the server has answered.
	 */
	public void postComment(@NonNull final ClickCallback callback) {
		// A post in progress, an upload still running or an empty form ends the click without
		// sending.
		if (posting || picturesView.isUploading() || (getCommentText().isEmpty() && picturesView.getImagesUrls().isEmpty())) {
			callback.complete();
			return;
		}
		if (isTooLong()) {
			DialogUtils.showMessage(controller.getActivity(), controller.getActivity().getString(R.string.comment_too_long_x, getMaxLength()));
			callback.complete();
			return;
		}
		posting = true;
		updateButtons();
		// Created on the UI thread before the task starts, so createPostRequest reads the text and
		// pictures as they are now.
		final AbstractRequestCallBack<?> request = createPostRequest();
		controller.executeTask(new Runnable() {
			@Override
			public void run() {
				// Blocks the task thread until the server answers, which is why it runs outside
				// the UI thread.
				final SLMAPIRequestResult<?> result = request.waitAndGetResult();
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						posting = false;
						// A missing result or resource keeps the text and pictures, so the user
						// can try again.
						if (result == null || result.resource == null) {
							DialogUtils.showErrorMessage(controller.getActivity(), R.string.comment_not_posted);
						}
						else {
							textView.setText("");
							picturesView.clearPictures();
							DialogUtils.hideSoftKeyboard(controller.getActivity(), textView);
							onCommentPosted();
							reloadComments(containingView);
						}
						updateButtons();
						callback.complete();
					}
				});
			}
		});
	}
	
	/**
	 * The comments list of the page tags its list view with itself.
	 */
	private static boolean reloadComments(@NonNull View view) {
		// Depth-first search from the containing view; the first tagged CommentsList found is
		// reloaded and the true result stops the walk, while false means none was found below this
		// view.
		Object list = view.getTag(R.id.comments_list_tag);
		if (list instanceof CommentsList) {
			((CommentsList<?, ?>) list).loadContent();
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (reloadComments(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
