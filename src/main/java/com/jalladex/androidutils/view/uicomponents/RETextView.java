/*
 * Turns the web addresses, e-mail addresses and phone numbers in any text given to setText into
 * links, and swaps each span Linkify makes for a TrackedUrlSpan over the same range. A click on
 * one of these spans reads the params stored by setLinkClickAnalyticsActionParams at that moment.
 * It reports the link click action to AnalyticsTracker and then opens the link as a plain URLSpan
 * does.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.analytics.tracking.AnalyticsTracker;
import com.jalladex.utils.analytics.click.action.params.AnalyticsParams;

/**
 * A text whose web addresses, e-mail addresses and phone numbers are clickable links; a click on a
 * link is reported to analytics with the item id of the params given.
 */
public class RETextView extends TextView {

	@Nullable
	private AnalyticsParams linkClickParams;

	public RETextView(@NonNull Context context) {
		this(context, null);
	}

	public RETextView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams params) {
		this.linkClickParams = params;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text has nothing to link and goes straight to TextView.
		if (text == null || text.length() == 0) {
			super.setText(text, type);
			return;
		}
		SpannableString linked = new SpannableString(text);
		// addLinks returns false when it found nothing; then no spans are replaced and the
		// movement method is left as it is.
		if (Linkify.addLinks(linked, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS)) {
			for (URLSpan span : linked.getSpans(0, linked.length(), URLSpan.class)) {
				int start = linked.getSpanStart(span);
				int end = linked.getSpanEnd(span);
				linked.removeSpan(span);
				linked.setSpan(new TrackedUrlSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Without LinkMovementMethod, taps on the spans would not reach their onClick.
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		super.setText(linked, type);
	}

	private final class TrackedUrlSpan extends URLSpan {

		TrackedUrlSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			// Read once, so the null check and the item id come from the same value; null params
			// send a null item id.
			AnalyticsParams params = linkClickParams;
			AnalyticsTracker.trackAction(widget, AnalyticsTracker.getLinkClickAction(), params == null ? null : params.itemId);
			super.onClick(widget);
		}
	}
}
