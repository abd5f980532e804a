package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A view that answers a touch with a ripple. {@link Attrs} holds how its feedback looks.
 */
public interface RERippleTouchFeedbackView {

	/**
	 * The look of a ripple feedback: the ripple colour (the theme's highlight colour), the fill
	 * (the view's android:background colour when it has one, else none) and the corner radius.
	 */
	class Attrs {

		@ColorInt
		public final int rippleColor;
		@ColorInt
		public final int backgroundColor;
		public final float cornerRadiusPx;

		public Attrs(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
			TypedValue highlight = new TypedValue();
			boolean found = context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, highlight, true)
					&& highlight.type >= TypedValue.TYPE_FIRST_COLOR_INT && highlight.type <= TypedValue.TYPE_LAST_COLOR_INT;
			rippleColor = found ? highlight.data : Color.argb(0x33, 0, 0, 0);
			int background = Color.TRANSPARENT;
			if (attrs != null) {
				android.content.res.TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background}, defStyleAttr, 0);
				try {
					background = array.getColor(0, Color.TRANSPARENT);
				} catch (UnsupportedOperationException | android.content.res.Resources.NotFoundException e) {
					// a drawable background is no colour: no fill
				}
				array.recycle();
			}
			backgroundColor = background;
			cornerRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		}

		/**
		 * @return a ripple over the fill, clipped to the rounded shape
		 */
		@NonNull
		public Drawable createBackground() {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(backgroundColor);
			shape.setCornerRadius(cornerRadiusPx);
			GradientDrawable mask = new GradientDrawable();
			mask.setColor(Color.WHITE);
			mask.setCornerRadius(cornerRadiusPx);
			return new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, mask);
		}

		public void applyTo(@NonNull View view) {
			view.setBackground(createBackground());
		}
	}
}
