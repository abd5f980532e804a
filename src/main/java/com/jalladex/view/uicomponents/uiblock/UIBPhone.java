/*
 * Shows a phone number in the contact row layout and gives AbstractUIBContactRow a tel uri to dial
 * it.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * A phone number, dialled when tapped.
 */
public class UIBPhone extends AbstractUIBContactRow<UIBPhone.Params> {

	public UIBPhone(@NonNull Context context) {
		super(context, R.string.uib_label_phone);
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Trimmed first, so a number made only of spaces counts as empty and gets no dial uri.
		String v = params.phoneNumber == null ? null : params.phoneNumber.trim();
		// Uri.encode escapes spaces and symbols, e.g. "555 0100" becomes "tel:555%200100".
		showValue(v, v == null || v.isEmpty() ? null : "tel:" + Uri.encode(v));
	}

	public static class Params extends AbstractUIBParams<UIBPhone, Params> {

		@Nullable
		String phoneNumber;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setPhoneNumber(@Nullable String phoneNumber) {
			this.phoneNumber = phoneNumber;
			return this;
		}
	}
}
