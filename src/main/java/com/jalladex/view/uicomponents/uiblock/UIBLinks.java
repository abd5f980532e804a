/*
 * setLinkifiedText runs Linkify over a spannable copy of the text, swaps each resulting URLSpan
 * for a TrackedLinkSpan with the same URL and item id, and sets LinkMovementMethod so the spans
 * receive taps. A tap, like a direct openLink call, tracks TEXT_LINK_CLICK and then calls view.
 * view opens the URL through AppController when an Activity is found in the context chain, and
 * otherwise starts an ACTION_VIEW intent in a new task.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.jalladex.controller.service.analytics.AnalyticsAction;

/**
 * Links in block texts: web addresses, emails and phone numbers become tappable, and each tap is
 * tracked as a text link click carrying the id of the item that holds the text.
 */
public final class UIBLinks {

	private UIBLinks() {
	}

	/**
	 * Shows the text in the view with its links made tappable.
	 */
	public static void setLinkifiedText(@NonNull TextView textView, @Nullable CharSequence text, @Nullable Integer analyticsItemId) {
		if (text == null) {
			textView.setText(null);
			return;
		}
		SpannableString spannable = new SpannableString(text);
		Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		for (URLSpan urlSpan : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
			int start = spannable.getSpanStart(urlSpan);
			int end = spannable.getSpanEnd(urlSpan);
			// The plain span is removed and a tracked one placed over the same range, so the link
			// keeps its position but its click goes through openLink.
			spannable.removeSpan(urlSpan);
			spannable.setSpan(new TrackedLinkSpan(urlSpan.getURL(), analyticsItemId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
		// Without a movement method the view does not pass taps on to the clickable spans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Opens the link (http, mailto, tel ...) and tracks the click.
	 */
	public static void openLink(@NonNull Context context, @NonNull String url, @Nullable Integer analyticsItemId) {
		AppController.trackAction(context, AnalyticsAction.TEXT_LINK_CLICK, analyticsItemId);
		view(context, url);
	}

	/**
	 * Opens the uri in the app that handles it.
	 */
	static void view(@NonNull Context context, @NonNull String url) {
		Activity activity = findActivity(context);
		if (activity != null) {
			AppController.openUrl(activity, url);
			return;
		}
		try {
			// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; a failure
			// such as no app for the scheme is caught and printed rather than thrown.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Nullable
	static Activity findActivity(@Nullable Context context) {
		// Unwraps ContextWrapper layers until an Activity appears; null or a context that is not a
		// wrapper gives null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private static final class TrackedLinkSpan extends ClickableSpan {

		@NonNull
		private final String url;
		@Nullable
		private final Integer analyticsItemId;

		TrackedLinkSpan(@NonNull String url, @Nullable Integer analyticsItemId) {
			this.url = url;
			this.analyticsItemId = analyticsItemId;
		}

		@Override
		public void onClick(@NonNull View widget) {
			openLink(widget.getContext(), url, analyticsItemId);
		}
	}
}
