/*
 * Block that only shows its layout's spinner: it has no data, so bind sets nothing and its Params
 * carry just the context the base class needs.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * A spinner shown while a section is loading.
 */
public class UIBWaitIndicator extends AbstractUIBlock<UIBWaitIndicator.Params> {

	public UIBWaitIndicator(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_wait_indicator;
	}

	/**
	 * Nothing to bind, so every Params gives the same view.
	 */
	@Override
	protected void bind(@NonNull Params params) {
	}

	public static class Params extends AbstractUIBParams<UIBWaitIndicator, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
