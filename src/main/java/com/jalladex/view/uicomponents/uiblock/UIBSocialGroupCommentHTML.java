/*
 * Concrete comment block for HTML messages. AbstractUIBSocialGroupComment does the rendering and
 * asks isHtml how to treat the message text, while Params passes the WallComment up unchanged.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.WallComment;

/**
 * A social group comment whose message is HTML.
 */
public class UIBSocialGroupCommentHTML extends AbstractUIBSocialGroupComment<UIBSocialGroupCommentHTML.Params> {

	public UIBSocialGroupCommentHTML(@NonNull Context context) {
		super(context);
	}

	@Override
	protected boolean isHtml() {
		return true;
	}

	public static class Params extends AbstractUIBSocialGroupComment.Params<UIBSocialGroupCommentHTML, Params> {

		public Params(@NonNull Context context, @NonNull WallComment feedPostComment) {
			super(context, feedPostComment);
		}
	}
}
