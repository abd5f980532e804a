/*
 * Draws a button background as a rectangle in one fill colour, with a translucent overlay drawn on
 * top while pressed and a fixed grey fill while disabled. The static helpers build one and set it
 * on a view. The view's drawable state then reaches onStateChange, which caches the pressed and
 * enabled flags that draw reads. Alpha and colour filter go to the single shared paint, so they
 * affect both the fill and the overlay.
 */
package com.jalladex.androidutils.view.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A button background: a shape filled with one colour, darker while pressed and grey while
 * disabled; rounded unless flat.
 */
public class ButtonBackground extends Drawable {

	/**
	 * One-entry state specs, matched against the view's full state set in onStateChange.
	 */
	private static final int[] PRESSED = {android.R.attr.state_pressed};
	private static final int[] ENABLED = {android.R.attr.state_enabled};
	@ColorInt
	private static final int DISABLED_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);
	/**
	 * Overlay used when no pressed colour is given: black at alpha 0x33, drawn over the fill, so
	 * it darkens whatever fill lies beneath.
	 */
	@ColorInt
	private static final int DEFAULT_PRESSED_COLOR = Color.argb(0x33, 0, 0, 0);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final boolean flat;
	@ColorInt
	private int fillColor;
	/**
	 * Null selects DEFAULT_PRESSED_COLOR at draw time.
	 */
	@Nullable
	@ColorInt
	private final Integer pressedColor;
	/**
	 * Not pressed and enabled until the first state change arrives.
	 */
	private boolean pressed = false;
	private boolean enabled = true;

	public ButtonBackground(boolean flat, @ColorInt int fillColor, @Nullable @ColorInt Integer pressedColor) {
		this.flat = flat;
		this.fillColor = fillColor;
		this.pressedColor = pressedColor;
	}

	/**
	 * Gives a clickable row or area a flat transparent background that greys while pressed.
	 */
	public static void apply(@NonNull View view) {
		applyBackground(view, true, Color.TRANSPARENT, null);
	}

	/**
	 * Sets a ButtonBackground on the view; a null pressed colour darkens the fill while pressed.
	 */
	public static void applyBackground(@NonNull View view, boolean flat, @ColorInt int fillColor, @Nullable @ColorInt Integer pressedColor) {
		view.setBackground(new ButtonBackground(flat, fillColor, pressedColor));
	}

	public void setFillColor(@ColorInt int fillColor) {
		this.fillColor = fillColor;
		invalidateSelf();
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		rect.set(getBounds());
		// The radius is half the height, capped at 8 dp in system density. For example, a 40 px
		// tall button at density 2 gets min(20, 16) = 16 px, and a 24 px one gets 12 px, a full
		// round end. Flat means square corners.
		float radius = flat ? 0 : Math.min(rect.height() / 2f, 8 * canvasDensity());
		paint.setColor(enabled ? fillColor : DISABLED_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// The overlay is drawn in the same shape on top of the fill rather than replacing it, so a
		// translucent pressed colour tints the fill. No overlay is drawn while disabled.
		if (pressed && enabled) {
			paint.setColor(pressedColor != null ? pressedColor : DEFAULT_PRESSED_COLOR);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}

	private static float canvasDensity() {
		return android.content.res.Resources.getSystem().getDisplayMetrics().density;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean newPressed = StateSet.stateSetMatches(PRESSED, state);
		boolean newEnabled = StateSet.stateSetMatches(ENABLED, state);
		// Returns true only when a flag changed, so a redraw is asked for only then.
		boolean changed = newPressed != pressed || newEnabled != enabled;
		pressed = newPressed;
		enabled = newEnabled;
		if (changed) {
			invalidateSelf();
		}
		return changed;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because the fill may be transparent, as with apply, and the default overlay
		// is partly transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
