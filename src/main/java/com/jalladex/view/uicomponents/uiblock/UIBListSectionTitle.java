/*
 * bind sets the title from either a text or a string resource through
 * AbstractUIBParams.resolveText. The action button appears only when Params has both a button text
 * resource and a click listener, and then its text and optional content description are set too.
 * Otherwise the button is hidden, its listener cleared and it is made not clickable, so nothing
 * from an earlier bind stays active.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;

/**
 * The title of a list section, with an optional action button on its right (such as "View all").
 * The button shows only when it has both a text and an action.
 */
public class UIBListSectionTitle extends AbstractUIBlock<UIBListSectionTitle.Params> {

	@NonNull
	private final TextView titleView;
	@NonNull
	private final TextView actionButton;

	public UIBListSectionTitle(@NonNull Context context) {
		super(context);
		titleView = findView(R.id.uib_section_title_text);
		actionButton = findView(R.id.uib_section_title_action_button);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_list_section_title;
	}

	@Override
	protected void bind(@NonNull Params params) {
		titleView.setText(AbstractUIBParams.resolveText(context, params.titleText, params.titleTextResId));
		// A text without an action, or an action without a text, both leave the button hidden.
		boolean hasAction = params.actionButtonTextResId != null && params.actionButtonAction != null;
		actionButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);
		if (hasAction) {
			actionButton.setText(params.actionButtonTextResId);
			actionButton.setContentDescription(params.actionButtonContentDescriptionTextResId == null ? null
					: context.getString(params.actionButtonContentDescriptionTextResId));
		}
		// Runs in both cases, so a rebind without an action clears the listener left by the
		// previous params.
		actionButton.setOnClickListener(hasAction ? params.actionButtonAction : null);
		actionButton.setClickable(hasAction);
	}

	public static class Params extends AbstractUIBParams<UIBListSectionTitle, Params> {

		@Nullable
		CharSequence titleText;
		@Nullable
		Integer titleTextResId;
		@Nullable
		Integer actionButtonTextResId;
		@Nullable
		Integer actionButtonContentDescriptionTextResId;
		@Nullable
		View.OnClickListener actionButtonAction;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitleText(@Nullable CharSequence titleText) {
			this.titleText = titleText;
			// Setting a plain text clears the resource id so that the text is what gets resolved;
			// setTitleTextResId does not clear the text, so which one shows then depends on
			// resolveText.
			this.titleTextResId = null;
			return this;
		}

		public Params setTitleTextResId(@StringRes int titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}

		public Params setActionButtonText(@StringRes int actionButtonTextResId) {
			this.actionButtonTextResId = actionButtonTextResId;
			return this;
		}

		public Params setActionButtonContentDescriptionTextResId(@StringRes int resId) {
			this.actionButtonContentDescriptionTextResId = resId;
			return this;
		}

		public Params setActionButtonAction(@Nullable View.OnClickListener actionButtonAction) {
			this.actionButtonAction = actionButtonAction;
			return this;
		}
	}
}
