/*
 * Lets a UIBLinkPreviewsGroup be declared in an XML layout. The two-argument constructor the
 * layout inflater calls passes the block class up to AbstractUIBView.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Link previews placed in a layout.
 */
public class UIBVLinkPreviewsGroup extends AbstractUIBView<UIBLinkPreviewsGroup, UIBLinkPreviewsGroup.Params> {

	public UIBVLinkPreviewsGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs, UIBLinkPreviewsGroup.class);
	}
}
