/*
 * Base for tab root pages; apart from handing mainView to BasePage, it adds no behaviour of its
 * own.
 */
package com.jalladex.view.page;

import androidx.annotation.NonNull;

import com.jalladex.view.MainView;

/**
 * The root page of a bottom tab (home, campus, feed or inbox, notifications, profile). Pushing
 * one replaces the whole page stack and selects its tab; it has no back button.
 */
public abstract class TabRootPage extends BasePage {

	protected TabRootPage(@NonNull MainView mainView) {
		super(mainView);
	}
}
