/*
 * A block whose whole look comes from its layout resource: bind does nothing and Params carries no
 * fields, so every instance is identical.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * A thick grey line between the sections of a page.
 */
public class UIBHorizontalSeparator3dp extends AbstractUIBlock<UIBHorizontalSeparator3dp.Params> {

	public UIBHorizontalSeparator3dp(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_horizontal_separator_3dp;
	}

	/**
	 * Nothing to bind, since Params has no fields.
	 */
	@Override
	protected void bind(@NonNull Params params) {
	}

	public static class Params extends AbstractUIBParams<UIBHorizontalSeparator3dp, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
