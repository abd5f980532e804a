/*
 * Pairs the page that navigates with the likers page to show; start opens that page through the
 * navigator's openPage.
 */
package com.jalladex.view.page.wall.posts.details.pages;

import androidx.annotation.NonNull;

import com.jalladex.view.page.BasePage;
import com.jalladex.view.wallpost.list.WallPostAdapter;

/**
 * Opens the likers of a post from its row.
 */
public class LikeDetailsPage {
	
	/**
	 * The page whose openPage shows the details.
	 */
	@NonNull
	private final BasePage navigator;
	@NonNull
	private final BasePage detailsPage;
	
	public LikeDetailsPage(@NonNull BasePage navigator, @NonNull BasePage detailsPage) {
		this.navigator = navigator;
		this.detailsPage = detailsPage;
	}
	
	/**
	 * The details open over the page of the list the row belongs to.
	 */
	public void start(@NonNull WallPostAdapter<?> adapter) {
		navigator.openPage(detailsPage);
	}
}
