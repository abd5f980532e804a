/*
 * A placeholder block shown for an empty section: a text and an optional action button. bind hides
 * the title when no resource is set. It shows and wires the button only when both its label and
 * its listener are set, and it clears the listener and clickability otherwise, so a reused block
 * keeps no earlier action.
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
 * Stands in for the rows of an empty section: a short text and an optional action button (such as
 * "Add"). The button shows only when it has both a text and an action.
 */
public class UIBEmptyListPlaceHolder extends AbstractUIBlock<UIBEmptyListPlaceHolder.Params> {

	@NonNull
	private final TextView titleView;
	@NonNull
	private final TextView actionButton;

	public UIBEmptyListPlaceHolder(@NonNull Context context) {
		super(context);
		titleView = findView(R.id.uib_empty_placeholder_title);
		actionButton = findView(R.id.uib_empty_placeholder_action_button);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_empty_list_place_holder;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// A null resource id passes null, which setTextOrHide uses to hide the title.
		setTextOrHide(titleView, params.titleTextResId == null ? null : context.getText(params.titleTextResId));
		// A label without a listener, or a listener without a label, leaves the button hidden.
		boolean hasAction = params.actionButtonTextResId != null && params.actionButtonAction != null;
		actionButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);
		if (hasAction) {
			actionButton.setText(params.actionButtonTextResId);
		}
		// The listener is cleared when there is no action, so a rebind drops the one from an
		// earlier bind.
		actionButton.setOnClickListener(hasAction ? params.actionButtonAction : null);
		// Setting a click listener, even a null one, makes a view clickable, so clickability is
		// set explicitly after it.
		actionButton.setClickable(hasAction);
	}

	public static class Params extends AbstractUIBParams<UIBEmptyListPlaceHolder, Params> {

		/**
		 * Null means the title is unset; the int setter offers no way to go back to null.
		 */
		@Nullable
		Integer titleTextResId;
		@Nullable
		Integer actionButtonTextResId;
		@Nullable
		View.OnClickListener actionButtonAction;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitleTextResId(@StringRes int titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}

		public Params setActionButtonText(@StringRes int actionButtonTextResId) {
			this.actionButtonTextResId = actionButtonTextResId;
			return this;
		}

		public Params setActionButtonAction(@Nullable View.OnClickListener actionButtonAction) {
			this.actionButtonAction = actionButtonAction;
			return this;
		}
	}
}
