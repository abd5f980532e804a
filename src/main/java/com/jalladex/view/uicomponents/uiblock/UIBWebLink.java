/*
 * Shows a trimmed URL and gives it an http scheme when it has none, so it opens as a web address.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A web address, opened in the browser when tapped.
 */
public class UIBWebLink extends AbstractUIBContactRow<UIBWebLink.Params> {

	public UIBWebLink(@NonNull Context context) {
		super(context, 0);
	}

	@Override
	protected void bind(@NonNull Params params) {
		String v = params.linkUrl == null ? null : params.linkUrl.trim();
		showValue(v, v == null || v.isEmpty() ? null : v.contains("://") ? v : "http://" + v);
	}

	public static class Params extends AbstractUIBParams<UIBWebLink, Params> {

		@Nullable
		String linkUrl;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setLinkUrl(@Nullable String linkUrl) {
			this.linkUrl = linkUrl;
			return this;
		}
	}
}
