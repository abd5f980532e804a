/*
 * Provides the comment input bar for comment pages: an image button, a send button and a
 * CommentComposer that holds the typed text and chosen pictures. onFinishInflate inflates the
 * child layout into this view and finds both buttons, so setUpComponents must run after inflation.
 * setUpComponents builds the composer over the containing view. It passes posting and the length
 * limit to a CommentRequestProvider supplied by the page, and each composer state change enables
 * or disables the two buttons.
 */
package com.jalladex.view.page.community.wall.comments;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.screen.social.wall.composer.CommentComposer;
import com.jalladex.view.screen.social.wall.composer.CommentComposer.ComposerConfig;
import com.jalladex.view.uicomponents.PicturesUploadsView.ViewOptions;

import java.util.List;

public class WriteNewCommentFooterView extends LinearLayout {

	/**
	 * Set in onFinishInflate; enabled only while the composer reports that a comment is being
	 * added.
	 */
	private View imageButton;
	/**
	 * Set in onFinishInflate; enabled only while the composer reports the comment is ready to
	 * submit.
	 */
	private View sendButton;
	
	private CommentComposer commentComposer;
	
	public WriteNewCommentFooterView(Context context) {
		super(context);
	}
	
	public WriteNewCommentFooterView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WriteNewCommentFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setUpComponents(AppController app_controller, BasePage sliding_menu_page, View containing_view, CommentRequestProvider request_provider) {
		ViewOptions view_options = new ViewOptions();
		// The pictures upload view is configured as disabled and highlighted.
		view_options.setEnabled(false);
		view_options.setHighlighted(true);
		
		ComposerConfig config = new ComposerConfig(
				R.id.component_write_new_comment_footer_pictures_upload_view,//pictures_upload_view_id
				R.id.component_write_new_comment_footer_textview,//text_view_id
				view_options//view_options
		);
		
		this.commentComposer = new CommentComposer(app_controller, sliding_menu_page, containing_view, config) {
			
			@NonNull
			@Override
			protected AbstractRequestCallBack<?> createPostRequest() {
				// Reads the current text and image paths when the comment is sent, and lets the
				// page's provider start the request.
				String text = getCommentText();
				List<String> list = getImagePaths();
				
				return request_provider.createRequest(text, list);
			}
			
			@Override
			@Nullable
			protected Integer getMaxLength() {
				// Passes through the provider's limit, which may be null.
				return request_provider.getMaxLength();
			}
			
			@Override
			protected void onButtonsStateChanged(boolean is_adding_comment, boolean is_ready_to_submit) {
				// The composer decides both states; this view only mirrors them on the buttons.
				WriteNewCommentFooterView.this.imageButton.setEnabled(is_adding_comment);
				WriteNewCommentFooterView.this.sendButton.setEnabled(is_ready_to_submit);
			}

			@Override
			protected void onCommentPosted() {
				//not used
			}
		};
		
		this.imageButton.setOnClickListener(new ClickAction(AnalyticsAction.ADD_COMMENT_IMAGE) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				WriteNewCommentFooterView.this.commentComposer.addImage();
				// Adding an image completes the click callback right away.
				callback.complete();
			}
		});
		this.sendButton.setOnClickListener(new ClickAction(AnalyticsAction.POST_COMMENT) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// The click callback goes to the composer, which decides when the click counts as
				// complete.
				WriteNewCommentFooterView.this.commentComposer.postComment(callback);
			}
		});
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Inflates the child layout into this view itself, then finds the buttons that
		// setUpComponents wires, so setUpComponents must not run before this.
		DialogUtils.getLayoutInflater(this.getContext()).inflate(R.layout.component_write_new_comment_footer, this);
		
		this.imageButton = findViewById(R.id.component_write_new_comment_footer_image_button);
		this.sendButton = findViewById(R.id.component_write_new_comment_footer_send_text_button);
	}
	
	/**
	 * Class that provides the request data.
	 */
	public static abstract class CommentRequestProvider {
		
		/**
		 * Called by the composer when a comment is sent. Each page's implementation starts the
		 * post request and returns the callback attached to it.
		 */
		@NonNull
		protected abstract AbstractRequestCallBack<?> createRequest(String text, List<String> local_image_paths_to_upload);
		
		/**
		 * @return The maximum number of characters, can be null
		 */
		@Nullable
		protected abstract Integer getMaxLength();
	}
	
}
