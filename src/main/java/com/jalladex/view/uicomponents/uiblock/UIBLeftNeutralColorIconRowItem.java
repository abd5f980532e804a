/*
 * Reuses the left icon row with only its default tint changed: getDefaultIconColor returns a
 * colour resource instead of the theme colour, so an explicitly set icon colour still takes
 * precedence.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * A left icon row whose icon is grey rather than in the theme colour.
 */
public class UIBLeftNeutralColorIconRowItem extends UIBLeftIconRowItem {

	public UIBLeftNeutralColorIconRowItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getDefaultIconColor() {
		return context.getResources().getColor(R.color.uib_icon_neutral, null);
	}

	public static class Params extends UIBLeftIconRowItem.Params {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
