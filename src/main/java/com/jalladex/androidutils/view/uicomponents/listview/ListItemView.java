/*
 * Builds and reuses three kinds of ListView rows, told apart by the tag of the row's root view: a
 * ViewHolder for a data row, the TextItem for a header row and SEPARATOR_TAG for a separator. Each
 * factory reuses convertView only when it carries its own kind of tag and otherwise builds a new
 * view. A data row is then bound from a ListItemData by ViewHolder.bind, which takes heights and
 * image sizes from the data, then its Style, then the defaults.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;

/**
 * Builds the standard rows of the ListView lists: a data row ({@link ListItemData}), a text
 * header row ({@link Items.TextItem}) and a separator line. Rows are reused when the list hands
 * back a row of the same kind.
 */
public final class ListItemView {

	/** The size of a data row; the ROUND style shows its image in a circle. */
	public enum Style {
		/**
		 * Heights and image sides in dp; the two VERY_BIG styles have the same sizes and differ
		 * only in the round image.
		 */
		BIG_ROW(64, 40),
		VERY_BIG_ROW(80, 56),
		VERY_BIG_ROW_ROUND(80, 56);

		final int heightDp;
		final int imageSizeDp;

		Style(int heightDp, int imageSizeDp) {
			this.heightDp = heightDp;
			this.imageSizeDp = imageSizeDp;
		}
	}

	private static final int DEFAULT_HEIGHT_DP = 48;
	private static final int DEFAULT_IMAGE_SIZE_DP = 24;
	private static final Object SEPARATOR_TAG = new Object();

	private ListItemView() {
	}

	/** The views of a data row; the row's root view keeps it as its tag. */
	public static class ViewHolder {
		@NonNull
		public final LinearLayout rootView;
		@NonNull
		public final AbstractWebImageView<?> imageView;
		@NonNull
		public final TextView titleView;
		@NonNull
		public final TextView subtitleView;
		@NonNull
		public final TextView text;
		@NonNull
		public final TextView chevronView;
		/**
		 * Fixed at construction, since it decides which image view class is built; getViewHolder
		 * builds a new holder when a reused row's roundness differs.
		 */
		final boolean round;

		ViewHolder(@NonNull Context context, boolean round) {
			this.round = round;
			int padding = dp(context, 16);
			rootView = new LinearLayout(context);
			rootView.setOrientation(LinearLayout.HORIZONTAL);
			rootView.setGravity(Gravity.CENTER_VERTICAL);
			rootView.setPadding(padding, dp(context, 8), padding, dp(context, 8));
			rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Either class is an AbstractWebImageView, which is all bind relies on.
			imageView = round ? new WebRoundImageView(context) : new WebImageView(context);
			rootView.addView(imageView);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(padding, 0, padding, 0);
			// Width 0 with weight 1 gives the texts all the space left between the image and the
			// chevron.
			rootView.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			titleView = textView(context, 16, Color.rgb(0x21, 0x21, 0x21));
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			subtitleView = textView(context, 14, Color.rgb(0x42, 0x42, 0x42));
			text = textView(context, 13, Color.rgb(0x75, 0x75, 0x75));
			text.setMaxLines(3);
			text.setEllipsize(TextUtils.TruncateAt.END);
			// Pages fill the text of a bound row later (a status, a name): it shows when it has some.
			text.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					text.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
				}
			});
			texts.addView(titleView);
			texts.addView(subtitleView);
			texts.addView(text);

			chevronView = textView(context, 22, Color.rgb(0x9E, 0x9E, 0x9E));
			chevronView.setText("\u203A");
			rootView.addView(chevronView);
			// The holder as tag is what lets getViewHolder reuse this row.
			rootView.setTag(this);
		}

		void bind(@NonNull ListItemData data) {
			Context context = rootView.getContext();
			Style style = data.style;
			// Sizes are chosen data first, then style, then default: for VERY_BIG_ROW with no
			// minHeight set, the row is at least 80 dp (160 px at density 2) and the image is 56
			// dp.
			int minHeight = data.minHeight > 0 ? data.minHeight : (style == null ? DEFAULT_HEIGHT_DP : style.heightDp);
			rootView.setMinimumHeight(dp(context, minHeight));

			int imageSize = dp(context, data.imageSize > 0 ? data.imageSize : (style == null ? DEFAULT_IMAGE_SIZE_DP : style.imageSizeDp));
			imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
			imageView.setVisibility(data.image == null ? View.GONE : View.VISIBLE);
			if (data.image != null) {
				imageView.setImage(data.image);
			}
			// An empty title still holds its line (callers may fill it in later); only none hides it.
			titleView.setText(data.title);
			titleView.setVisibility(data.title == null ? View.GONE : View.VISIBLE);
			setText(subtitleView, data.subtitle);
			setText(text, data.description);
			chevronView.setVisibility(data.chevronVisible ? View.VISIBLE : View.GONE);
		}
	}

	/** The kinds of simple rows. */
	public static final class Items {

		private Items() {
		}

		/** A header row with one line of text. */
		public static class TextItem {
			@NonNull
			final Context context;
			@Nullable
			CharSequence text;

			public TextItem(@NonNull Context context) {
				this.context = context;
			}

			@NonNull
			public TextItem setText(@Nullable CharSequence text) {
				this.text = text;
				return this;
			}
		}
	}

	/**
	 * @return the data row for the data, reusing convertView when it is one
	 */
	@NonNull
	public static View getView(@NonNull Context context, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull ListItemData data) {
		return getViewHolder(context, convertView, parent, data).rootView;
	}

	/**
	 * @return the views of the data row for the data, reusing convertView when it is one
	 */
	@NonNull
	public static ViewHolder getViewHolder(@NonNull Context context, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull ListItemData data) {
		boolean round = data.style == Style.VERY_BIG_ROW_ROUND;
		ViewHolder holder = null;
		// Reuse needs both a ViewHolder tag and the same roundness; a header or separator row is
		// never reused as a data row.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
			if (holder.round != round) {
				holder = null;
			}
		}
		if (holder == null) {
			holder = new ViewHolder(context, round);
		}
		// Reused and new holders are bound alike, so every part of the row is set from the data
		// each time.
		holder.bind(data);
		return holder;
	}

	/**
	 * @return the header row for the item, reusing convertView when it is one
	 */
	@NonNull
	public static View createView(@NonNull Items.TextItem item, @Nullable View convertView, @Nullable ViewGroup parent) {
		TextView view;
		// A header row is recognised by its TextItem tag; the tag is then replaced by the new
		// item, so the row stays reusable.
		if (convertView instanceof TextView && convertView.getTag() instanceof Items.TextItem) {
			view = (TextView) convertView;
		} else {
			Context context = item.context;
			view = textView(context, 14, Color.rgb(0x61, 0x61, 0x61));
			view.setTypeface(Typeface.DEFAULT_BOLD);
			view.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 6));
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setTag(item);
		view.setText(item.text);
		return view;
	}

	/**
	 * @return a thin separator line row, reusing convertView when it is one
	 */
	@NonNull
	public static View getSeparatorView(@NonNull Context context, @Nullable View convertView, @Nullable ViewGroup parent) {
		// Compared by identity with the one shared tag object.
		if (convertView != null && convertView.getTag() == SEPARATOR_TAG) {
			return convertView;
		}
		View view = new View(context);
		view.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
		// At least one pixel high: dp(1) rounds to 0 px on densities under 0.5.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(context, 1))));
		view.setTag(SEPARATOR_TAG);
		return view;
	}

	@NonNull
	private static TextView textView(@NonNull Context context, int sizeSp, int color) {
		TextView textView = new TextView(context);
		// Sizes are in sp, so text follows the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		textView.setTextColor(color);
		return textView;
	}

	private static void setText(@NonNull TextView view, @Nullable CharSequence text) {
		view.setText(text);
		// Empty text hides the view as well as null.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Rounds to the nearest pixel: 16 dp at density 2.625 is 42 px. It is package-level, so the
	 * list adapters share it.
	 */
	static int dp(@NonNull Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
