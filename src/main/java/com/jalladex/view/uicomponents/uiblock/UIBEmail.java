/*
 * Shows an email address in a contact row, and opens a new email to it when tapped.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * An email address, opening a new email when tapped.
 */
public class UIBEmail extends AbstractUIBContactRow<UIBEmail.Params> {

	public UIBEmail(@NonNull Context context) {
		super(context, R.string.uib_label_email);
	}

	@Override
	protected void bind(@NonNull Params params) {
		// The address is trimmed and used as the mailto: link target. A null or blank address gets
		// no link target, and the trimmed value is still passed to showValue.
		String v = params.email == null ? null : params.email.trim();
		showValue(v, v == null || v.isEmpty() ? null : "mailto:" + v);
	}

	public static class Params extends AbstractUIBParams<UIBEmail, Params> {

		@Nullable
		String email;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setEmail(@Nullable String email) {
			this.email = email;
			return this;
		}
	}
}
