/*
 * Only bold is defined; its typefaceStyle is Typeface.BOLD, which a caller passes as the style
 * argument.
 */
package app.ui.widget.text;

import android.graphics.Typeface;

/**
 * A text weight a block can ask for; typefaceStyle is the matching Typeface style for
 * TextView.setTypeface(Typeface, int).
 */
public enum TextStyle {
	BOLD(Typeface.BOLD);

	public final int typefaceStyle;

	TextStyle(int typefaceStyle) {
		this.typefaceStyle = typefaceStyle;
	}
}
