/*
 * Lets a UIBYoutubePlayer be declared in an XML layout through the two-argument constructor the
 * layout inflater calls.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A YouTube player placed in a layout.
 */
public class UIBVYoutubePlayer extends AbstractUIBView<UIBYoutubePlayer, UIBYoutubePlayer.Params> {

	public UIBVYoutubePlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs, UIBYoutubePlayer.class);
	}

	public void onSystemBackButtonClicked() {
		// Forwards the back press to the block held by AbstractUIBView, leaving its handling to
		// UIBYoutubePlayer.
		block.onSystemBackButtonClicked();
	}
}
