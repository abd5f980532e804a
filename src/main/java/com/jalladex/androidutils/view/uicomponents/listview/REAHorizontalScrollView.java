/*
 * A plain HorizontalScrollView subclass that adds no behaviour of its own. The shorter
 * constructors chain to the three-argument one with a null attribute set and a zero default style,
 * and that constructor goes straight to the platform constructor.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The horizontal scroll view the library's horizontal strips (such as picture rows) build on.
 */
public class REAHorizontalScrollView extends HorizontalScrollView {

	public REAHorizontalScrollView(@NonNull Context context) {
		this(context, null);
	}

	public REAHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public REAHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
