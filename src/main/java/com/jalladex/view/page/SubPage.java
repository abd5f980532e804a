/*
 * Base for pages stacked above another page. Both the back and the close button call closeSubPage
 * and then complete the click callback, so the two act alike.
 */
package com.jalladex.view.page;

import androidx.annotation.NonNull;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.view.MainView;

/**
 * A page opened on top of another one; its back and close buttons close it.
 */
public abstract class SubPage extends BasePage {

	protected SubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	protected void actionBackButton(@NonNull ClickCallback callback) {
		closeSubPage();
		callback.complete();
	}

	@Override
	protected void actionCloseButton(@NonNull ClickCallback callback) {
		closeSubPage();
		callback.complete();
	}
}
