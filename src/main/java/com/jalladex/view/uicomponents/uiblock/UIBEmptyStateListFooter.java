/*
 * An empty-state block with an optional icon, title and body, each hidden when unset. bind reads
 * each value from its Params, taking texts from either a CharSequence or a string resource. It
 * also sets the content's minimum height to the parent list's current height, so the empty state
 * fills the list. Visibility is toggled on the inner content rather than on the block, and
 * isVisible reads the same content view, so a hidden block still has a view but that view has no
 * height.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;

/**
 * The empty state of a list: an icon, a title and a body text, each hidden when not set. Used as a
 * list footer or as a list row; with a parent list view it is at least as tall as that list.
 */
public class UIBEmptyStateListFooter extends AbstractUIBlock<UIBEmptyStateListFooter.Params> {

	@NonNull
	private final View contentView;
	@NonNull
	private final ImageView iconView;
	@NonNull
	private final TextView titleView;
	@NonNull
	private final TextView bodyView;

	public UIBEmptyStateListFooter(@NonNull Context context) {
		super(context);
		contentView = findView(R.id.uib_empty_state_content);
		iconView = findView(R.id.uib_empty_state_icon);
		titleView = findView(R.id.uib_empty_state_title);
		bodyView = findView(R.id.uib_empty_state_body);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_empty_state_list_footer;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Both null and 0 hide the icon, since 0 is never a valid resource id.
		if (params.iconImageResId == null || params.iconImageResId == 0) {
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(params.iconImageResId);
		}
		// The setters clear the other source, so only one of the text or the resource id is set
		// when resolveText picks.
		setTextOrHide(titleView, AbstractUIBParams.resolveText(context, params.hintTitleText, params.hintTitleTextResId));
		setTextOrHide(bodyView, AbstractUIBParams.resolveText(context, params.hintBodyText, params.hintBodyTextResId));
		ListView parentListView = params.parentListView;
		// getHeight is the height from the list's last layout, which is 0 before its first layout,
		// so the minimum only holds once the list has been measured. Without a parent list the
		// minimum is 0.
		contentView.setMinimumHeight(parentListView == null ? 0 : parentListView.getHeight());
	}

	/**
	 * A list view still gives room to a hidden footer, so only the content is hidden, leaving an
	 * empty footer of no height.
	 */
	@Override
	public void setVisible(boolean visible) {
		// The block's own root view stays visible; only its content collapses.
		contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isVisible() {
		// Matches setVisible by reading the content view, not the root.
		return contentView.getVisibility() == View.VISIBLE;
	}

	public static class Params extends AbstractUIBParams<UIBEmptyStateListFooter, Params> {

		@Nullable
		ListView parentListView;
		@Nullable
		Integer iconImageResId;
		@Nullable
		CharSequence hintTitleText;
		@Nullable
		Integer hintTitleTextResId;
		@Nullable
		CharSequence hintBodyText;
		@Nullable
		Integer hintBodyTextResId;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setParentListView(@Nullable ListView parentListView) {
			this.parentListView = parentListView;
			return this;
		}

		public Params setIconImageResId(@Nullable @DrawableRes Integer iconImageResId) {
			this.iconImageResId = iconImageResId;
			return this;
		}

		/**
		 * Passing null clears both the resource id and the text, which hides the title.
		 */
		public Params setHintTitleText(@Nullable @StringRes Integer hintTitleTextResId) {
			this.hintTitleTextResId = hintTitleTextResId;
			this.hintTitleText = null;
			return this;
		}

		public Params setHintTitleText(@Nullable CharSequence hintTitleText) {
			this.hintTitleText = hintTitleText;
			this.hintTitleTextResId = null;
			return this;
		}

		public Params setHintBodyText(@Nullable @StringRes Integer hintBodyTextResId) {
			this.hintBodyTextResId = hintBodyTextResId;
			this.hintBodyText = null;
			return this;
		}

		public Params setHintBodyText(@Nullable CharSequence hintBodyText) {
			this.hintBodyText = hintBodyText;
			this.hintBodyTextResId = null;
			return this;
		}
	}
}
