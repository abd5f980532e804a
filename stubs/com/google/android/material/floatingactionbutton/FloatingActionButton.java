/*
 * Stand-in for the Material Components library's FloatingActionButton. The real library needs an
 * AppCompat/Material theme and its whole resource set, far more than the app's one round button:
 * this is a plain round image button.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		// Fixed colour; the real button takes its colour from the theme and adds elevation.
		circle.setColor(0xFF1E88E5);
		setBackground(circle);
		final int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
		setMinimumWidth(size);
		setMinimumHeight(size);
	}
}
