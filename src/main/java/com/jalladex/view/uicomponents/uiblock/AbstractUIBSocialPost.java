/*
 * Inflates uib_social_post and fills it from abstract Params accessors, so each post type maps its
 * own model without touching views. Each text view is hidden when its value is missing or empty.
 * Subclasses choose through isHtml whether the message is parsed as HTML or shown as plain text.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.utils.RETimeFormatter;

/**
 * A post of a discussion: author avatar and name, time, message (plain, or HTML in the HTML
 * blocks) and the number of answers.
 */
public abstract class AbstractUIBSocialPost<P extends AbstractUIBSocialPost.Params<?, P>> extends AbstractUIBlock<P> {

	@NonNull
	private final WebImageView avatarView;
	@NonNull
	private final TextView authorView;
	@NonNull
	private final TextView timeView;
	@NonNull
	protected final TextView messageView;
	@NonNull
	protected final TextView countView;

	protected AbstractUIBSocialPost(@NonNull Context context) {
		super(context);
		avatarView = findView(R.id.uib_social_post_avatar);
		authorView = findView(R.id.uib_social_post_author);
		timeView = findView(R.id.uib_social_post_time);
		messageView = findView(R.id.uib_social_post_message);
		countView = findView(R.id.uib_social_post_count);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_social_post;
	}

	/**
	 * @return whether the message is HTML rather than plain text
	 */
	protected abstract boolean isHtml();

	@Override
	protected void bind(@NonNull P params) {
		String avatarUrl = params.getAvatarUrl();
		// A null url passes null rather than an ImageSource.
		avatarView.setImage(avatarUrl == null ? null : new ImageSource(avatarUrl));
		setTextOrHide(authorView, params.getAuthorName());
		long time = params.getTimeEpochSeconds();
		// A time of 0 or less hides the time view instead of being formatted.
		setTextOrHide(timeView, time <= 0 ? null : RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromEpochSeconds(time)));
		String message = params.getMessage();
		// FROM_HTML_MODE_COMPACT separates block-level elements with single line breaks.
		setTextOrHide(messageView, message == null ? null : isHtml() ? Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT) : message);
		int count = params.getCount();
		// count both chooses the plural form and fills its placeholder, e.g. 1 and 3 can use
		// different forms.
		setTextOrHide(countView, count <= 0 ? null : context.getResources().getQuantityString(R.plurals.uib_replies_count, count, count));
	}

	public abstract static class Params<B extends AbstractUIBlock, P extends Params<B, P>> extends AbstractUIBParams<B, P> {

		protected Params(@NonNull Context context) {
			super(context);
		}

		@Nullable
		protected abstract String getAvatarUrl();

		@Nullable
		protected abstract String getAuthorName();

		/**
		 * Seconds since the epoch; 0 or less hides the time.
		 */
		protected abstract long getTimeEpochSeconds();

		@Nullable
		protected abstract String getMessage();

		protected abstract int getCount();
	}
}
