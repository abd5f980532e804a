/*
 * Static helpers for campus guide tiles. createTileParams builds the featured item for one tile,
 * and its click goes through openTile, which opens the tile's link with CampusLinksPage and
 * completes the click with the tile id. Other callers can use openTile to open a tile the same
 * way.
 */
package com.jalladex.view.page.campusguide;

import android.view.View;

import androidx.annotation.NonNull;

import app.ui.controller.AppController;

import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.view.MainView;
import com.jalladex.view.campuslinks.CampusLinksPage;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;

/**
 * Campus guide tiles: the tile block that shows one, and the link router that opens it.
 */
public final class CampusGuideHelper {

	/**
	 * There are only static members, so no instances are made.
	 */
	private CampusGuideHelper() {}

	/**
	 * Opens the campus link behind the tile (an app page, a web page or another app, as the link
	 * type says) and completes the click with the tile id.
	 */
	public static void openTile(@NonNull MainView mainView, @NonNull CampusGuideTile tile, @NonNull ClickCallback callback) {
		CampusLinksPage.openLink(mainView, tile.link);
		callback.completeWithItemId(tile.id);
	}

	@NonNull
	static UIBFeaturedItem.Params createTileParams(@NonNull final MainView mainView, @NonNull final CampusGuideTile tile) {
		AppController controller = mainView.getAppController();
		// The image URL goes through the permission controller first, and the item takes the
		// branding color.
		return new UIBFeaturedItem.Params(controller.getActivity())
				.setImageURL(controller.getPermissionController().resolveImageUrl(tile.img_url))
				.setUseBrandingColor(true)
				.setTitleText(tile.name)
				.setOnClickListener(new ClickAction(AnalyticsAction.CAMPUS_GUIDE_TILE_CLICK) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						openTile(mainView, tile, callback);
					}
				});
	}
}
