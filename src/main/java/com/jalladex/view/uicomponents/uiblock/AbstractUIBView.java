/*
 * Wraps one block, created by UIBlocksContainer from blockClass, and adds the block's inflated
 * view as this layout's only child, so that blocks can be placed in XML layouts. setParams
 * forwards straight to the block.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A view for layouts that shows one UI block: it creates the block and delegates its params to it.
 */
public abstract class AbstractUIBView<B extends AbstractUIBlock<P>, P extends AbstractUIBParams<?, P>> extends FrameLayout {

	@NonNull
	protected final B block;

	protected AbstractUIBView(@NonNull Context context, @Nullable AttributeSet attrs, @NonNull Class<B> blockClass) {
		super(context, attrs);
		block = UIBlocksContainer.createUIBlock(context, blockClass);
		// Wrap-content height lets the block's own layout decide the height.
		addView(block.getInflatedView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setParams(@NonNull P params) {
		block.setParams(params);
	}
}
