/*
 * Reserves a gap under each row except the last in getItemOffsets and fills that gap in onDraw, so
 * rows never cover the line. Both methods use the same rule for which row counts as last.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin light line between the rows of a vertical list (none after the last row).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();
	private final int height;

	public DividerDecoration(@NonNull Context context) {
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		// One pixel per density unit, rounded and never under one pixel: a density of 2.625 gives
		// 3 pixels, and 0.75 gives 1.
		height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// A view with no adapter position, such as one being removed, gets no gap.
		boolean last = position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
		outRect.set(0, 0, 0, last ? 0 : height);
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
				continue;
			}
			// Adds the translation so the line follows a row while it animates.
			float top = child.getBottom() + child.getTranslationY();
			c.drawRect(child.getLeft(), top, child.getRight(), top + height, paint);
		}
	}
}
