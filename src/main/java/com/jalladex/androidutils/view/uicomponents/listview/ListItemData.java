/*
 * Holds what a row shows for ListItemView, which reads these package fields when it binds a row.
 * The setters only store values, so a changed object shows only after it is bound again.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import androidx.annotation.Nullable;

import app.ui.utils.ImageSources;

/**
 * What a standard list row shows (see {@link ListItemView}): an optional image, a title, a
 * subtitle and a description, and a chevron on the right.
 */
public class ListItemData {

	@Nullable
	CharSequence title;
	@Nullable
	CharSequence subtitle;
	@Nullable
	CharSequence description;
	/**
	 * Null hides the image view of the row.
	 */
	@Nullable
	ImageSources.ImageSource image;
	/** Side of the image in dp, 0 for the style's size. */
	int imageSize = 0;
	/**
	 * Null means the default 48 dp row with a 24 dp image; only VERY_BIG_ROW_ROUND selects the
	 * round image view.
	 */
	@Nullable
	ListItemView.Style style;
	boolean chevronVisible = true;
	/** Minimum row height in dp, 0 for the style's height. */
	int minHeight = 0;

	public void setTitle(@Nullable CharSequence title) {
		this.title = title;
	}

	public void setSubtitle(@Nullable CharSequence subtitle) {
		this.subtitle = subtitle;
	}

	public void setDescription(@Nullable CharSequence description) {
		this.description = description;
	}

	public void setImage(@Nullable ImageSources.ImageSource image) {
		this.image = image;
	}

	public void setImageSize(int imageSizeDp) {
		this.imageSize = imageSizeDp;
	}

	public void setStyle(@Nullable ListItemView.Style style) {
		this.style = style;
	}

	public void setChevronVisible(boolean chevronVisible) {
		this.chevronVisible = chevronVisible;
	}

	public void setMinHeight(int minHeightDp) {
		this.minHeight = minHeightDp;
	}
}
