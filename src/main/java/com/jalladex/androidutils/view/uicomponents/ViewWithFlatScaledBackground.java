/*
 * Tints the ImageView picture of ViewWithScaledBackground with a flat colour through a SRC_IN
 * colour filter, which keeps the picture's shape (its alpha) and replaces its colours. Each setter
 * and each drawable state change recompute the colour in applyPaint, so the tint follows pressed
 * and enabled as they change.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A scaled background picture painted in one flat colour, with other colours while pressed and
 * while disabled.
 */
public class ViewWithFlatScaledBackground extends ViewWithScaledBackground {

	@Nullable
	@ColorInt
	private Integer paintColor;
	@Nullable
	@ColorInt
	private Integer pressedColor;
	@Nullable
	@ColorInt
	private Integer disabledColor;

	public ViewWithFlatScaledBackground(@NonNull Context context) {
		this(context, null);
	}

	public ViewWithFlatScaledBackground(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaintColor(@ColorInt int color) {
		paintColor = color;
		applyPaint();
	}

	public void setPaintPressedColor(@ColorInt int color) {
		pressedColor = color;
		applyPaint();
	}

	public void setPaintDisabledColor(@ColorInt int color) {
		disabledColor = color;
		applyPaint();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyPaint();
	}

	/**
	 * Disabled wins over pressed, and a state without its own colour falls back to paintColor;
	 * before any colour is set all three are null and the filter is cleared.
	 */
	private void applyPaint() {
		Integer color = paintColor;
		if (!isEnabled() && disabledColor != null) {
			color = disabledColor;
		} else if (isPressed() && pressedColor != null) {
			color = pressedColor;
		}
		if (color == null) {
			clearColorFilter();
		} else {
			setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
}
