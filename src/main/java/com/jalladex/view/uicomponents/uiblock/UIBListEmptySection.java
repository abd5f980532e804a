/*
 * A block whose whole look comes from its layout resource: bind does nothing and Params has no
 * fields, so every instance is identical.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * An empty grey band opening a new group of rows.
 */
public class UIBListEmptySection extends AbstractUIBlock<UIBListEmptySection.Params> {

	public UIBListEmptySection(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_list_empty_section;
	}

	/**
	 * Nothing to bind, since Params has no fields.
	 */
	@Override
	protected void bind(@NonNull Params params) {
	}

	public static class Params extends AbstractUIBParams<UIBListEmptySection, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
