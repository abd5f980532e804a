/*
 * Builds one TextView per row of a ReadyRichText inside this vertical layout, aligning each by the
 * row's align value and linkifying its text through UIBLinks. setContent rebuilds every row view
 * from scratch. setLinkClickAnalyticsExtraInt calls setContent again with the stored content, so
 * rows already shown get links that carry the new analytics id.
 */
package com.jalladex.view.uicomponents.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.view.uicomponents.uiblock.UIBLinks;

/**
 * Shows rich text one row under the other, each row aligned as it says, with tappable links.
 */
public class RERichTextView extends LinearLayout {

	@Nullable
	private ReadyRichText content;

	@Nullable
	private Integer linkClickAnalyticsExtraInt;

	public RERichTextView(Context context) {
		this(context, null);
	}

	public RERichTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Link clicks are tracked with this id (such as the article's).
	 */
	public void setLinkClickAnalyticsExtraInt(int linkClickAnalyticsExtraInt) {
		this.linkClickAnalyticsExtraInt = linkClickAnalyticsExtraInt;
		// Rebuilds the rows so their links carry the new id; with no content yet this only clears
		// the layout.
		setContent(content);
	}

	/**
	 * @param content the rows to show, null for none
	 */
	public void setContent(@Nullable ReadyRichText content) {
		this.content = content;
		// Views from an earlier call are dropped first, so calling again never stacks rows.
		removeAllViews();
		if (content == null) {
			return;
		}
		// 4 dp of vertical padding converted to pixels, e.g. 8 px at density 2.
		int padding = Math.round(4 * getResources().getDisplayMetrics().density);
		for (RRTRow row : content.rows) {
			TextView rowView = new TextView(getContext());
			rowView.setTextColor(getResources().getColor(R.color.uib_text_primary, null));
			rowView.setLinkTextColor(getResources().getColor(R.color.uib_link, null));
			rowView.setPadding(0, padding, 0, padding);
			// Only "left" and "right" pick a side; any other value, null included, centres the
			// row.
			rowView.setGravity("left".equals(row.align) ? Gravity.START : "right".equals(row.align) ? Gravity.END : Gravity.CENTER_HORIZONTAL);
			// The analytics id is still null here when setLinkClickAnalyticsExtraInt was never
			// called.
			UIBLinks.setLinkifiedText(rowView, row.text, linkClickAnalyticsExtraInt);
			addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
