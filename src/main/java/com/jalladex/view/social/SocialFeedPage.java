package com.jalladex.view.social;

import androidx.annotation.Nullable;

/**
 * A page showing social content, possibly of one social group.
 */
public interface SocialFeedPage {
	
	/**
	 * The group of the content, null when it belongs to no group.
	 */
	@Nullable
	Integer getGroupId();
}
