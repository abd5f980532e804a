/*
 * A block whose whole look comes from its layout resource: bind does nothing and Params carries no
 * fields, so every instance looks the same.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * A one pixel line between rows.
 */
public class UIBHorizontalSeparator extends AbstractUIBlock<UIBHorizontalSeparator.Params> {

	public UIBHorizontalSeparator(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_horizontal_separator;
	}

	/**
	 * Nothing to bind, since Params has no fields.
	 */
	@Override
	protected void bind(@NonNull Params params) {
	}

	public static class Params extends AbstractUIBParams<UIBHorizontalSeparator, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
