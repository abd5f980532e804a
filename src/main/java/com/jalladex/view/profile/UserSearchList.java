/*
 * Provides the user search overlay opened from the profile card. Each query goes to the request
 * controller's user search, and the returned users are shown as very big round rows with the
 * username as primary text and the status text as detail. Selecting a row opens that user's
 * profile by id.
 */
package com.jalladex.view.profile;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.search.SearchOverlayPage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.uicomponents.uiblock.UIBUserRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class UserSearchList extends SearchOverlayPage<User> {

    public UserSearchList(final MainView mainView) {
        super(mainView);
    }

    @Override
    protected void onItemSelected(final @NonNull User item) {
        // Opens the profile of the selected user by id through the profile navigator.
        UserProfileNavigator.openProfile(mainView, item.id);
    }

    @Override
    protected boolean matchesFilter(final int index, final User item) {
        // No local filtering: every user returned by the query is kept.
        return true;
    }

    @Override
    protected void search(final String search, final ResultCallback callback) {
        controller.getRequestController().searchUsers(search, new GetRequestCallBack<ResourcesListResource<User>>() {

            @Override
            protected void requestResult(final @Nullable ResourcesListResource<User> resource) {
                // A null response passes null to the callback; otherwise the returned list is
                // passed on as it is.
                if (resource == null) {
                    callback.result(null);
                } else {
                    callback.result(resource.resourcesList);
                }
            }
        });
    }

    @NonNull
    @Override
    protected View createRowView(final @Nullable View convertView, final @Nullable ViewGroup parent, final @NonNull User item) {
        // Passes convertView on, so an existing row view can be reused for the new user.
        return UIBlocksContainer.getAsViewHolder(controller.getActivity(),
                new UIBUserRowItem.Params(controller.getActivity())
                        .setUser(item),
                convertView).getInflatedView();
    }

    @Override
    protected int getResourceId(final @NonNull User item) {
        // The user id serves as the row's resource id.
        return item.id;
    }

    @Nullable
    @Override
    protected String getNoResultsMessage() {
        return controller.getActivity().getString(R.string.no_user_found_with_that_name);
    }

    @Override
    protected String getRowLabel(final @NonNull User item) {
        return item.avatar_thumb_url;
    }

    @Override
    protected String getDetailText(final @NonNull User item) {
        return item.looking_for;
    }

    @NonNull
    @Override
    protected String getSearchHint() {
        return controller.getActivity().getString(R.string.search_users);
    }

    @Override
    protected String getCodeText(final @NonNull User item) {
        // Rows carry no code text.
        return null;
    }

    @NonNull
    @Override
    protected ListItemView.Style getRowType() {
        return ListItemView.Style.VERY_BIG_ROW_ROUND;
    }

    @Override
    protected String getPrimaryText(final @NonNull User item) {
        return item.username;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.STUDENTS_SEARCH;
    }
}
