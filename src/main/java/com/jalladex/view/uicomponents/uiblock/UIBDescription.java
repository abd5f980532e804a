/*
 * A description block whose state comes from setText and setLinkClickAnalyticsActionParams rather
 * than from its Params. Each of those setters, and bind, calls refresh, which shows the block only
 * for non-blank text and sets the linkified text together with the analytics item id used for link
 * clicks.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.utils.analytics.click.action.params.AnalyticsParams;

/**
 * A long text with tappable links. Hidden while the text is empty.
 */
public class UIBDescription extends AbstractUIBlock<UIBDescription.Params> {

	@NonNull
	private final TextView textView;

	@Nullable
	private CharSequence text;

	@Nullable
	private AnalyticsParams linkClickAnalyticsActionParams;

	public UIBDescription(@NonNull Context context) {
		super(context);
		textView = findView(R.id.uib_description_text);
		// Hidden from the start, so nothing shows until non-blank text is set.
		setVisible(false);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_description;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Params carry nothing for this block, so binding only redraws the current state.
		refresh();
	}

	public void setText(@Nullable CharSequence text) {
		this.text = text;
		refresh();
	}

	/**
	 * Link clicks are tracked with the item id of these params.
	 */
	public void setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams analyticsParams) {
		this.linkClickAnalyticsActionParams = analyticsParams;
		refresh();
	}

	private void refresh() {
		// Whitespace-only text counts as empty and hides the block.
		setVisible(text != null && text.toString().trim().length() > 0);
		// The text is set even while the block is hidden; the item id is null when no analytics
		// params are set.
		UIBLinks.setLinkifiedText(textView, text, linkClickAnalyticsActionParams == null ? null : linkClickAnalyticsActionParams.itemId);
	}

	public static class Params extends AbstractUIBParams<UIBDescription, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
