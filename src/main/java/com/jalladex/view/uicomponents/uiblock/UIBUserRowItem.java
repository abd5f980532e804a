/*
 * Shows a community member as a row with a circular avatar. The constructor clips the avatar view
 * to an oval once. bind lets AbstractUIBRowItem fill the common row fields and then loads the
 * avatar. Params.setUser reads the name and image url from whichever member type it gets and keeps
 * the member as the associated object; the avatar url is set only there.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.User;

/**
 * A community member row: round avatar and name, with an optional description. The member is also
 * the params' associated object.
 */
public class UIBUserRowItem extends AbstractUIBRowItem<UIBUserRowItem.Params> {

	@NonNull
	private final WebImageView avatarView;

	public UIBUserRowItem(@NonNull Context context) {
		super(context);
		avatarView = findView(R.id.uib_row_image);
		avatarView.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				// The oval fills the view's current bounds, so a square view gives a circle.
				outline.setOval(0, 0, view.getWidth(), view.getHeight());
			}
		});
		// Without this the outline shapes only the shadow; clipping is what makes the image itself
		// round.
		avatarView.setClipToOutline(true);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_user_row_item;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Called first, so the common row fields are bound before the avatar.
		super.bind(params);
		// Without an avatar the image view shows its placeholder.
		avatarView.setImage(params.avatarUrl == null ? null : new ImageSource(params.avatarUrl));
	}

	public static class Params extends AbstractUIBRowItem.RowParams<UIBUserRowItem, Params> {

		@Nullable
		String avatarUrl;

		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * Shows a user by username and avatar, a store by name and logo.
		 */
		public Params setUser(@Nullable CommunityMemberInterface member) {
			// Stored before the type checks, so even an unrecognised or null member becomes the
			// associated object.
			setAssociatedObject(member);
			if (member instanceof User) {
				setTitle(((User) member).username);
				avatarUrl = ((User) member).avatar_thumb_url;
			} else if (member instanceof SimpleUser) {
				setTitle(((SimpleUser) member).name);
				avatarUrl = ((SimpleUser) member).avatar;
			} else if (member instanceof Store) {
				setTitle(((Store) member).name);
				avatarUrl = ((Store) member).logo_url;
			} else {
				// The cast selects the CharSequence form of setTitle, clearing any title and
				// avatar left by an earlier member.
				setTitle((CharSequence) null);
				avatarUrl = null;
			}
			return this;
		}
	}
}
