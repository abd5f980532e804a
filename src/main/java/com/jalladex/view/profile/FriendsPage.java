/*
 * Lists the signed-in user's friends in the shared paged resource list, with search enabled. Each
 * page is fetched from the server with the offset, limit and current search text, and the
 * request's answer goes straight to the list through the callback's request adapter. A tap opens
 * the friend's profile by id and completes the click with that id. Rows show the name, the avatar
 * and the friend's looking_for text.
 */
package com.jalladex.view.profile;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainView;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.search.BaseResourceListPage;

/**
 * The signed-in user's friends, searchable; a tap opens the friend's profile.
 */
public class FriendsPage extends BaseResourceListPage<User> {

	public FriendsPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_FRIENDS;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_friends;
	}

	@Override
	public void initComponents(View rootView) {
		// The base page sets up the list first, and the click listener is attached after it.
		super.initComponents(rootView);
		setResourceClickListener(new ItemSelectionListener<User>() {
			@Override
			public void onItemSelected(@Nullable User user, @NonNull ClickCallback callback) {
				// A null selection opens nothing.
				if (user == null) {
					return;
				}
				UserProfileNavigator.openProfile(mainView, user.id);
				callback.completeWithItemId(user.id);
			}
		});
	}

	@Override
	protected void loadResources(int offset, int limit, @NonNull String searchText, @NonNull final ListResultCallback<User> callback) {
		// asRequestCallBack lets the server's answer feed the list callback directly, with no
		// conversion here.
		controller.getRequestController().getFriends(offset, limit, searchText, callback.asRequestCallBack());
	}

	@Override
	protected int getResourceId(@NonNull User user) {
		return user.id;
	}

	@Override
	protected String getResourceTitle(@NonNull User user) {
		// Example: firstname "Ana" with no lastname gives "Ana", with lastname "Li" gives "Ana
		// Li"; a null firstname falls back to username whatever lastname holds.
		return user.firstname == null ? user.username : (user.firstname + (user.lastname == null ? "" : " " + user.lastname));
	}

	@Nullable
	@Override
	protected ImageSource getResourceImage(@NonNull User user) {
		// Without a thumbnail url a fixed person icon is shown.
		return user.avatar_thumb_url == null ? new ImageSource(R.drawable.ic_person_solid) : new ImageSource(user.avatar_thumb_url);
	}

	@Override
	protected String getResourceDescription(@NonNull User user) {
		return user.looking_for;
	}
}
