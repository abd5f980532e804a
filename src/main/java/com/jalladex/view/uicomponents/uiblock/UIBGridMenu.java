/*
 * Lays out option params in a grid of rows. createRowParamsList derives a column count from the
 * screen width and the minimum item width, then chunks the options into row params; bind turns
 * each row into a UIBGridMenuRow block. The row list can be built without this block, so a list
 * can show the rows itself. AbstractGridMenuParams holds the options and the minimum width, and
 * GridMenuParams is its plain concrete form.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of menu options, as many columns as fit the screen width with cells at least the minimum
 * item width wide. Lists show the grid row by row through createRowParamsList.
 */
public class UIBGridMenu extends AbstractUIBlock<UIBGridMenu.AbstractGridMenuParams<UIBGridMenu>> {

	@NonNull
	private final LinearLayout rowsContainer;

	public UIBGridMenu(@NonNull Context context) {
		super(context);
		rowsContainer = findView(R.id.uib_grid_menu_rows);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_grid_menu;
	}

	@Override
	protected void bind(@NonNull AbstractGridMenuParams<UIBGridMenu> params) {
		// Old rows are removed first, so binding new params replaces the grid instead of appending
		// to it.
		rowsContainer.removeAllViews();
		for (UIBGridMenuRow.Params row : createRowParamsList(context, params)) {
			rowsContainer.addView(UIBlocksContainer.createUIBlock(context, row).getInflatedView());
		}
	}

	/**
	 * @return the number of columns: the screen width divided by the minimum item width, at least 1
	 */
	static int getColumnCount(@NonNull Context context, @NonNull AbstractGridMenuParams<?> params) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float screenWidthDip = metrics.widthPixels / metrics.density;
		// Width in dp is pixels over density: 1080 px at density 3 gives 360 dp, and with the
		// default 100 dp minimum that truncates to 3 columns. The inner max keeps a zero or
		// negative minimum out of the divisor; the outer max gives one column when the screen is
		// narrower than one item.
		return Math.max(1, (int) (screenWidthDip / Math.max(1, params.minItemWidthDIP)));
	}

	/**
	 * Splits the menu content into rows, in order, each holding the column count of options (the
	 * last one possibly fewer).
	 */
	@NonNull
	public static List<UIBGridMenuRow.Params> createRowParamsList(@NonNull Context context, @NonNull AbstractGridMenuParams<?> params) {
		int columnCount = getColumnCount(context, params);
		List<UIBGridMenuRow.Params> rows = new ArrayList<>();
		UIBGridMenuRow.Params row = null;
		for (AbstractUIBGridMenuOption.Params<?, ?> option : params.menuContent) {
			// A new row starts for the first option and whenever the current row is full: 7
			// options in 3 columns give rows of 3, 3 and 1, and no options give an empty list.
			if (row == null || row.options.size() >= columnCount) {
				row = new UIBGridMenuRow.Params(context);
				// Each row carries the column count so a short last row can pad itself to the cell
				// width of the full rows.
				row.columnCount = columnCount;
				rows.add(row);
			}
			row.options.add(option);
		}
		return rows;
	}

	public abstract static class AbstractGridMenuParams<B extends UIBGridMenu> extends AbstractUIBParams<B, AbstractGridMenuParams<B>> {

		@NonNull
		List<AbstractUIBGridMenuOption.Params<?, ?>> menuContent = new ArrayList<>();
		int minItemWidthDIP = 100;

		protected AbstractGridMenuParams(@NonNull Context context) {
			super(context);
		}

		public AbstractGridMenuParams<B> setMenuContent(@Nullable List<? extends AbstractUIBGridMenuOption.Params> menuContent) {
			// A fresh list is always made, so later changes to the caller's list do not reach
			// these params, and null gives an empty menu.
			this.menuContent = new ArrayList<>();
			if (menuContent != null) {
				for (AbstractUIBGridMenuOption.Params<?, ?> option : menuContent) {
					this.menuContent.add(option);
				}
			}
			return this;
		}

		public AbstractGridMenuParams<B> setMinItemWidthDIP(int minItemWidthDIP) {
			this.minItemWidthDIP = minItemWidthDIP;
			return this;
		}
	}

	public static class GridMenuParams extends AbstractGridMenuParams<UIBGridMenu> {

		public GridMenuParams(@NonNull Context context) {
			super(context);
		}
	}
}
