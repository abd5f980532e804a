/*
 * User picker for starting a chat. When a query is typed and a user is signed in, results come
 * from the user search request; otherwise the base search runs. Choosing a user opens that user's
 * profile on the chat tab.
 */
package com.jalladex.view.chat.element;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.profile.UserSearchList;

public class SelectUserPage extends UserSearchList {
	
	public SelectUserPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SELECT_USER;
	}
	
	@Override
	protected int getMinSearchLength() {
		// A minimum length of 0 lets a search run even for an empty query, which search then
		// passes to the base class.
		return 0;
	}

	@NonNull
	@Override
	protected String getSearchHint() {
		return controller.getActivity().getString(R.string.message_to);
	}
	
	@Override
	protected void search(String query, ResultCallback callback) {
		
		// A user id of 0 is treated as no signed-in user and sends the search to the base class.
		int userId = controller.getUserId();
		
		if (StringUtils.isNotEmpty(query) && userId != 0) {
			
			// Requests page 1 with up to 50 users; a null response gives the callback null, and
			// otherwise it gets the response's list.
			controller.getRequestController().searchUsers(query, userId, 1, 50, 
					new GetRequestCallBack<ResourcesListResource<User>>() {

						@Override
						protected void requestResult(@Nullable ResourcesListResource<User> users) {
							if (users == null) {
								callback.result(null);
							} else {
								callback.result(users.resourcesList);
							}
						}
					});
			
		}
		else {
			super.search(query, callback);
			return;
		}
	}
	
	@Override
	protected void onItemSelected(@NonNull User user) {
		
		// Goes to the chat tab directly rather than the default profile view.
		UserProfileNavigator.openProfile(mainView, user.id, UserProfileNavigator.TAB_CHAT);
	}
	
}
