/*
 * Concrete comment block for plain-text messages. AbstractUIBSocialGroupComment does the rendering
 * and asks isHtml how to treat the message text, while Params passes the WallComment up unchanged.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.WallComment;

/**
 * A social group comment whose message is plain text.
 */
public class UIBSocialGroupCommentRaw extends AbstractUIBSocialGroupComment<UIBSocialGroupCommentRaw.Params> {

	public UIBSocialGroupCommentRaw(@NonNull Context context) {
		super(context);
	}

	@Override
	protected boolean isHtml() {
		return false;
	}

	public static class Params extends AbstractUIBSocialGroupComment.Params<UIBSocialGroupCommentRaw, Params> {

		public Params(@NonNull Context context, @NonNull WallComment feedPostComment) {
			super(context, feedPostComment);
		}
	}
}
