/*
 * A clickable FrameLayout whose background is replaced at construction by a rounded ripple, built
 * by RERippleTouchFeedbackView.Attrs from the inflated attributes.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A frame that answers a touch with a ripple over its background.
 */
public class RERippleFrameLayout extends FrameLayout implements RERippleTouchFeedbackView {

	public RERippleFrameLayout(@NonNull Context context) {
		this(context, null);
	}

	public RERippleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RERippleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		new Attrs(context, attrs, defStyleAttr).applyTo(this);
		// Clickable so that touches put the view in the pressed state that shows the ripple.
		setClickable(true);
	}
}
