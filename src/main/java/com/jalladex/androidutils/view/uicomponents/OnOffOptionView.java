/*
 * A Switch subclass with only the two standard constructors, so it can be inflated from layouts or
 * created in code; its label and toggle come from Switch.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An option row that is on or off: its text and a switch.
 */
public class OnOffOptionView extends Switch {

	public OnOffOptionView(@NonNull Context context) {
		this(context, null);
	}

	public OnOffOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
}
