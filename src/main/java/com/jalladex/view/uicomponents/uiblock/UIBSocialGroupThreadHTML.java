/*
 * Concrete thread block for HTML messages. AbstractUIBSocialGroupThread does the rendering and
 * asks isHtml how to treat the message text, while Params passes the SocialGroupThread up
 * unchanged.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;

/**
 * A social group thread whose message is HTML.
 */
public class UIBSocialGroupThreadHTML extends AbstractUIBSocialGroupThread<UIBSocialGroupThreadHTML.Params> {

	public UIBSocialGroupThreadHTML(@NonNull Context context) {
		super(context);
	}

	@Override
	protected boolean isHtml() {
		return true;
	}

	public static class Params extends AbstractUIBSocialGroupThread.Params<UIBSocialGroupThreadHTML, Params> {

		public Params(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
			super(context, socialGroupThread);
		}
	}
}
