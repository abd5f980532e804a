package app.ui;

import com.oohlala.uclasol.R;

/**
 * The attribute sets custom views read from their layout attributes.
 */
public final class StyleableAttrs {

	/** 0: horizontal padding, 1: picture size, 2: vertical padding (all dimensions). */
	public static final int[] PicturesUploadsView = R.styleable.PicturesUploadsView;

	private StyleableAttrs() {}
}
