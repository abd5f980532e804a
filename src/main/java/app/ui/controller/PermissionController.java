package app.ui.controller;

import androidx.annotation.Nullable;

import app.ui.WlOverrides;
import app.ui.account.AccountManagerImpl;

import com.jalladex.utils.StringUtils;

/**
 * Gives the pages what they may load: image URLs from the server resolved to full addresses.
 */
public class PermissionController extends BaseController {

	PermissionController(AppController appController, AccountManagerImpl accountManager) {
		super(appController, accountManager);
	}

	void setActive(boolean active) {
		// nothing runs under this controller
	}

	/**
	 * A full URL is kept; "//host/path" gets https; a path is taken from the web service's host.
	 *
	 * @return the address to load, null for a null or empty URL
	 */
	@Nullable
	public String resolveImageUrl(@Nullable String imageUrl) {
		if (StringUtils.isEmpty(imageUrl)) {
			return null;
		}
		if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
			return imageUrl;
		}
		if (imageUrl.startsWith("//")) {
			return "https:" + imageUrl;
		}
		try {
			java.net.URL apiUrl = new java.net.URL(WlOverrides.getApiUrl(appController.getActivity()));
			return new java.net.URL(apiUrl, imageUrl).toString();
		} catch (Exception e) {
			return imageUrl;
		}
	}
}
