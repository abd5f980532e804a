/*
 * A concrete grid cell block with its own Params type and nothing added to
 * AbstractUIBGridMenuOption, so option params can be built and handed to setMenuContent.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A grid menu cell.
 */
public class UIBGridMenuOption extends AbstractUIBGridMenuOption<UIBGridMenuOption.Params> {

	public UIBGridMenuOption(@NonNull Context context) {
		super(context);
	}

	public static class Params extends AbstractUIBGridMenuOption.Params<UIBGridMenuOption, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
