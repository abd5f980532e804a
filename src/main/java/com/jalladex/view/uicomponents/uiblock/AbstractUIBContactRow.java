/*
 * Inflates uib_contact_row and shows a fixed label above a value that subclasses pass to
 * showValue, together with the uri to open. showValue hides the whole block for a null or blank
 * value. It sets a tap handler that opens the uri through UIBLinks, unless the params already
 * carry a click listener.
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
 * A contact detail row (address, phone, email, website): a label above the value, opening the
 * value's uri when tapped. Hidden while the value is empty.
 */
public abstract class AbstractUIBContactRow<P extends AbstractUIBParams<?, P>> extends AbstractUIBlock<P> {

	@NonNull
	private final TextView labelView;
	@NonNull
	private final TextView valueView;

	/**
	 * @param labelResId the label text, or 0 for none
	 */
	protected AbstractUIBContactRow(@NonNull Context context, @StringRes int labelResId) {
		super(context);
		labelView = findView(R.id.uib_contact_row_label);
		valueView = findView(R.id.uib_contact_row_value);
		// Resource id 0 means no label, so the label view is removed from the layout.
		if (labelResId == 0) {
			labelView.setVisibility(View.GONE);
		} else {
			labelView.setText(labelResId);
		}
		setVisible(false);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_contact_row;
	}

	/**
	 * Shows the value; a tap opens the uri unless another click listener is set afterwards.
	 */
	protected final void showValue(@Nullable final CharSequence value, @Nullable final String uri) {
		// Whitespace-only values count as empty, e.g. "  " hides the row.
		boolean empty = value == null || value.toString().trim().isEmpty();
		setVisible(!empty);
		valueView.setText(value);
		// A listener from params wins; setParams has already set it and it is not replaced here.
		if (params != null && params.onClickListener != null) {
			return;
		}
		// Clearing the listener for an empty value or a missing uri also makes the row not
		// clickable.
		setOnClickListener(empty || uri == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIBLinks.view(context, uri);
			}
		});
	}
}
