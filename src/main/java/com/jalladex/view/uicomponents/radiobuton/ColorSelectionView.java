/*
 * Shows each colour as a circle view in a horizontal container. The colors list and the
 * container's children are kept in step by index, and selectedIndex points into both. refresh
 * redraws every circle from these, marking the selected one with a stroke and the selected state.
 * setSelectedColor inserts an unknown colour at the front before selecting it.
 */
package com.jalladex.view.uicomponents.radiobuton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of colour circles of which one at most is selected, like radio buttons. A colour set from
 * outside the palette is added in front of it, so a stored colour can still be kept.
 */
public class ColorSelectionView extends HorizontalScrollView {

	@NonNull
	private final LinearLayout colorsContainer;
	@NonNull
	private final List<Integer> colors = new ArrayList<>();
	private int selectedIndex = -1;

	public ColorSelectionView(Context context) {
		this(context, null);
	}

	public ColorSelectionView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		colorsContainer = new LinearLayout(context);
		colorsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(colorsContainer);
		// Starts from the palette in the uib_selectable_colors array, appended in its order.
		for (int color : getResources().getIntArray(R.array.uib_selectable_colors)) {
			addColor(colors.size(), color);
		}
	}

	/**
	 * Keeps colors and the container's children in step: both get the new entry at the same index.
	 */
	private void addColor(int index, @ColorInt int color) {
		colors.add(index, color);
		View colorView = new View(getContext());
		int size = dp(36);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(dp(6), dp(6), dp(6), dp(6));
		colorsContainer.addView(colorView, index, lp);
		colorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is looked up at click time rather than captured, because inserting at
				// the front shifts every later circle.
				selectIndex(colorsContainer.indexOfChild(v));
			}
		});
		// Redraws every circle, since the insert shifts the positions the drawables belong to.
		refresh();
	}

	private int dp(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	private void refresh() {
		for (int i = 0; i < colors.size(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(colors.get(i));
			if (i == selectedIndex) {
				circle.setStroke(dp(3), getResources().getColor(R.color.uib_text_primary, null));
			}
			View colorView = colorsContainer.getChildAt(i);
			colorView.setBackground(circle);
			colorView.setSelected(i == selectedIndex);
		}
	}

	/**
	 * Selects the colour at this index; an index out of the palette clears the selection.
	 */
	public void selectIndex(int index) {
		// Example: with 8 colours, index 7 selects the last one and index 8 or -1 clears the
		// selection.
		selectedIndex = index >= 0 && index < colors.size() ? index : -1;
		refresh();
	}

	public void setSelectedColor(@ColorInt int color) {
		int index = colors.indexOf(color);
		if (index < 0) {
			// Each colour not in the list grows it by one at the front. Example: a palette of 8
			// becomes 9, and the new colour takes index 0.
			addColor(0, color);
			index = 0;
		}
		selectIndex(index);
	}

	/**
	 * @return the selected colour, null when none is selected
	 */
	@Nullable
	public Integer getSelectedColor() {
		// Boxed here so that "none selected" can be returned as null, apart from every colour
		// value.
		return selectedIndex < 0 ? null : colors.get(selectedIndex);
	}
}
