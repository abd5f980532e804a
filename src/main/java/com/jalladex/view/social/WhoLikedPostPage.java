/*
 * Lists the people who liked a post in a paged recycler view, leaving the actual fetch to
 * subclasses through loadLikers. initComponents builds a CommunityMemberList adapter that keys
 * each row by member id, draws it as a user row, and forwards every page request to loadLikers.
 * Selecting a row opens that member's profile. Loading starts with the reload call at the end of
 * initComponents.
 */
package com.jalladex.view.social;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.uicomponents.CommunityMemberList;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBUserRowItem;

import java.util.List;

public abstract class WhoLikedPostPage extends SubPage {

	protected WhoLikedPostPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	public int getLayoutID() {
        return R.layout.subpage_who_liked_post;
    }
    
    @Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.WHO_LIKED_POST_LIST;
	}

    @Override
    protected int getTitleStringResId() {
        return R.string.people_who_liked;
    }

    @Override
    public void initComponents(final View v) {
        REPullRecyclerView recyclerView = v.findViewById(R.id.subpage_who_liked_post_listview);

        // getObjectId keys each row by the member's id, and createParams builds the user row
        // directly from the member object.
        final CommunityMemberList communityMemberList = new CommunityMemberList<CommunityMemberInterface>(mainView.getAppController().getActivity(), recyclerView, UIBUserRowItem.Params.class) {

            @Override
            protected int getObjectId(@NonNull CommunityMemberInterface communityMemberInterface) {
                return communityMemberInterface.getId();
            }

            @Override
            @NonNull
            protected AbstractUIBParams createParams(@NonNull CommunityMemberInterface communityMemberInterface) {
                UIBUserRowItem.Params params = new UIBUserRowItem.Params(WhoLikedPostPage.this.controller.getActivity()).setUser(communityMemberInterface);
                return params;
            }

            @Override
            protected void loadPage(int offset, int limit, @NonNull final ListResultCallback<CommunityMemberInterface> callback) {
                // loadLikers answers through a plain ResultCallback, so its list, including null,
                // is passed on to the paging callback's onItemsLoaded; offset and limit are
                // forwarded unchanged.
                loadLikers(offset, limit, new ResultCallback<List<CommunityMemberInterface>>() {

                    @Override
                    public void result(@Nullable List<CommunityMemberInterface> result) {
                        callback.onItemsLoaded(result);
                    }
                });
            }
        };
        recyclerView.setAdapter(communityMemberList);

        communityMemberList.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
            @Override
            public void onItemSelected(@Nullable AbstractUIBParams item, @NonNull ClickCallback callback) {
                // The selected row's params carry the member object they were built from.
                // getAssociatedObject returns that object, and the cast relies on createParams
                // having built every row from a CommunityMemberInterface.
                CommunityMemberInterface communityMemberInterface = (CommunityMemberInterface) AbstractUIBParams.getAssociatedObject(item);
                // When no member is attached, the method returns without completing the callback.
                if (communityMemberInterface == null) {
                    return;
                }

                UserProfileNavigator.openProfile(mainView, communityMemberInterface);
                // The profile is opened first, and then the click is completed with the member's
                // id.
                callback.completeWithItemId(communityMemberInterface.getId());
            }
        });

        // The adapter and the selection listener are set before this call, so the first page that
        // loads is already shown and clickable.
        communityMemberList.reload();
    }

    /**
     * Subclasses fetch up to limit likers starting at offset. The list fills only once they call
     * callback with the result or with null.
     */
    protected abstract void loadLikers(int offset, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback);
}
