/*
 * Sets, at construction, a rounded ButtonBackground in the theme's colorAccent with the default
 * darkening overlay, plus white text that is not forced to capitals. The accent is used only when
 * the theme resolves it to a colour integer; otherwise a fixed fallback colour is used.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.drawables.ButtonBackground;

/**
 * The app's main button: white text on a rounded {@link ButtonBackground} of the theme's accent
 * colour, grey while disabled.
 */
public class REButton extends Button {

	public REButton(@NonNull Context context) {
		this(context, null);
	}

	public REButton(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		TypedValue accent = new TypedValue();
		// The type check rejects an accent that resolves to something other than a plain colour
		// integer.
		boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
				&& accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
		setBackground(new ButtonBackground(false, found ? accent.data : Color.rgb(0x19, 0x76, 0xD2), null));
		setTextColor(Color.WHITE);
		setAllCaps(false);
	}
}
