/*
 * Binds RowParams to a title view and an optional description view found in the block's layout,
 * hiding each when its resolved text is empty. The constructor records the layout's default title
 * colour and both text sizes, so each bind can return to them when the params give no override.
 * This matters because a block is bound again with different params. The faint-title style swaps
 * the two default sizes, giving a small, faint title over a description shown at title size.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.ui.widget.text.TextStyle;

import com.oohlala.uclasol.R;

/**
 * A list row with a title and an optional description (hidden when empty). The layout of each row
 * block holds the uib_row_title and uib_row_description text views.
 */
public abstract class AbstractUIBRowItem<P extends AbstractUIBRowItem.RowParams<?, P>> extends AbstractUIBlock<P> {

	@NonNull
	protected final TextView titleView;

	@Nullable
	protected final TextView descriptionView;

	private final int defaultTitleColor;
	private final float defaultTitleSize;
	private final float defaultDescriptionSize;

	protected AbstractUIBRowItem(@NonNull Context context) {
		super(context);
		titleView = findView(R.id.uib_row_title);
		// Null for layouts without a description view; each use checks for that.
		descriptionView = findView(R.id.uib_row_description);
		// Captured before any bind changes the views, so later binds can restore the layout's own
		// values.
		defaultTitleColor = titleView.getCurrentTextColor();
		defaultTitleSize = titleView.getTextSize();
		defaultDescriptionSize = descriptionView == null ? 0 : descriptionView.getTextSize();
	}

	@Override
	protected void bind(@NonNull P params) {
		// A resource id set after the literal text wins; see resolveText.
		setTextOrHide(titleView, AbstractUIBParams.resolveText(context, params.title, params.titleResId));
		setTextOrHide(descriptionView, AbstractUIBParams.resolveText(context, params.description, params.descriptionResId));

		// Precedence is the explicit colour, then the faint colour, then the layout default, so a
		// reused row drops colours from earlier params.
		int titleColor = params.titleTextColor != null ? params.titleTextColor
				: params.faintTitle ? context.getResources().getColor(R.color.uib_text_faint, null) : defaultTitleColor;
		titleView.setTextColor(titleColor);
		if (params.titleTextSizeSP != null) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, params.titleTextSizeSP);
		} else {
			// getTextSize returns pixels, hence COMPLEX_UNIT_PX; the faint style gives the title
			// the description's default size.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.faintTitle ? defaultDescriptionSize : defaultTitleSize);
		}
		// Any style other than BOLD, null included, gives a normal typeface.
		titleView.setTypeface(null, params.titleTextStyle == TextStyle.BOLD ? Typeface.BOLD : Typeface.NORMAL);
		// Two lines unless the params set another limit.
		titleView.setMaxLines(params.titleMaxLines != null ? params.titleMaxLines : 2);
		if (descriptionView != null) {
			// The sp value is converted to pixels because this call uses pixel units, e.g. 14 sp
			// at a scaled density of 2 gives 28 px; the faint style gives the description the
			// title's default size.
			descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.descriptionTextSizeSP != null
					? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, params.descriptionTextSizeSP, context.getResources().getDisplayMetrics())
					: params.faintTitle ? defaultTitleSize : defaultDescriptionSize);
		}
	}

	public abstract static class RowParams<B extends AbstractUIBlock, P extends RowParams<B, P>> extends AbstractUIBParams<B, P> {

		@Nullable
		CharSequence title;
		@Nullable
		Integer titleResId;
		@Nullable
		CharSequence description;
		@Nullable
		Integer descriptionResId;
		@Nullable
		Float titleTextSizeSP;
		@Nullable
		Float descriptionTextSizeSP;
		@Nullable
		TextStyle titleTextStyle;
		@Nullable
		Integer titleMaxLines;
		@Nullable
		Integer titleTextColor;
		/**
		 * Small grey title above a regular description, as in "Hosted by" rows.
		 */
		boolean faintTitle = false;

		protected RowParams(@NonNull Context context) {
			super(context);
		}

		public P setTitle(@Nullable CharSequence title) {
			this.title = title;
			// Clears the resource id, because a non-zero id would override this text in
			// resolveText.
			this.titleResId = null;
			return self();
		}

		public P setTitle(@StringRes int titleResId) {
			// Any literal title is kept, but it is ignored while this id is non-zero.
			this.titleResId = titleResId;
			return self();
		}

		public P setDescription(@Nullable CharSequence description) {
			this.description = description;
			this.descriptionResId = null;
			return self();
		}

		/**
		 * Like setTitle(int): a non-zero id overrides any literal description.
		 */
		public P setDescription(@StringRes int descriptionResId) {
			this.descriptionResId = descriptionResId;
			return self();
		}

		public P setTitleTextSizeSP(float titleTextSizeSP) {
			this.titleTextSizeSP = titleTextSizeSP;
			return self();
		}

		public P setDescriptionTextSizeSP(float descriptionTextSizeSP) {
			this.descriptionTextSizeSP = descriptionTextSizeSP;
			return self();
		}

		public P setTitleTextStyle(@Nullable TextStyle titleTextStyle) {
			this.titleTextStyle = titleTextStyle;
			return self();
		}

		public P setTitleMaxLines(int titleMaxLines) {
			this.titleMaxLines = titleMaxLines;
			return self();
		}

		public P setTitleTextColor(@ColorInt int titleTextColor) {
			this.titleTextColor = titleTextColor;
			return self();
		}

		public P applyFaintTitleStyle() {
			this.faintTitle = true;
			return self();
		}
	}
}
