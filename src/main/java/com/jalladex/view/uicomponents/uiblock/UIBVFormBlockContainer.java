/*
 * Lets a UIBFormBlockContainer be declared in an XML layout. The two-argument constructor the
 * layout inflater calls passes the block class up to AbstractUIBView.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A form block placed in a layout.
 */
public class UIBVFormBlockContainer extends AbstractUIBView<UIBFormBlockContainer, UIBFormBlockContainer.Params> {

	public UIBVFormBlockContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs, UIBFormBlockContainer.class);
	}
}
