/*
 * Draws one row built by UIBGridMenu.createRowParamsList: bind creates a block for each option
 * params through UIBlocksContainer, adds it with zero width and weight 1, then pads with empty
 * weighted views up to the row's column count.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a grid menu: its cells share the width equally, and a short last row keeps the cell
 * width of the full rows.
 */
public class UIBGridMenuRow extends AbstractUIBlock<UIBGridMenuRow.Params> {

	@NonNull
	private final LinearLayout rowContainer;

	public UIBGridMenuRow(@NonNull Context context) {
		super(context);
		rowContainer = findView(R.id.uib_grid_menu_row_container);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_grid_menu_row;
	}

	@Override
	protected void bind(@NonNull Params params) {
		rowContainer.removeAllViews();
		for (AbstractUIBGridMenuOption.Params<?, ?> option : params.options) {
			rowContainer.addView(UIBlocksContainer.createUIBlock(context, option).getInflatedView(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		// With 3 columns and 1 option, two blank views of weight 1 are added, so the single cell
		// takes a third of the width rather than all of it.
		for (int i = params.options.size(); i < params.columnCount; i++) {
			rowContainer.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
		}
	}

	public static class Params extends AbstractUIBParams<UIBGridMenuRow, Params> {

		@NonNull
		final List<AbstractUIBGridMenuOption.Params<?, ?>> options = new ArrayList<>();
		int columnCount = 1;

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
