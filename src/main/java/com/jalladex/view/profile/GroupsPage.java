/*
 * Lists the groups held in the account state, rather than fetching them page by page from the
 * server, in the shared resource list with search off. loadResources slices the stored list for
 * each requested page, and a social data change refreshes the list. A tap opens a calendar page
 * for calendar-type groups and a store page for every other type, both keyed by the group's
 * related object id.
 */
package com.jalladex.view.profile;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.model.listener.CampusListener;
import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroup.SocialGroupType;
import com.jalladex.view.MainView;
import com.jalladex.view.calendar.subpage.CalendarDataProvider;
import com.jalladex.view.search.BaseResourceListPage;
import com.jalladex.view.store.info.StorePage;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the signed-in user belongs to (clubs and course groups), as held by the account;
 * a tap opens the club's store or the course group's calendar.
 */
public class GroupsPage extends BaseResourceListPage<SocialGroup> {

	public GroupsPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_GROUPS;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_groups;
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		// Keeps the list in step with the account's groups whenever social data changes.
		addModelListener(new CampusListener() {
			@Override
			public void onSocialDataChanged() {
				refreshUI();
			}
		});
		setResourceClickListener(new ItemSelectionListener<SocialGroup>() {
			@Override
			public void onItemSelected(@Nullable SocialGroup group, @NonNull ClickCallback callback) {
				if (group == null) {
					return;
				}
				// Any type other than TYPE_CALENDAR opens the store page.
				if (SocialGroupType.getSocialGroupType(group) == SocialGroupType.TYPE_CALENDAR) {
					openPage(new CalendarDataProvider(mainView, group.related_obj_id));
				} else {
					openPage(new StorePage(mainView, group.related_obj_id));
				}
				callback.completeWithItemId(group.id);
			}
		});
	}

	@Override
	protected void loadResources(int offset, int limit, @NonNull String searchText, @NonNull ListResultCallback<SocialGroup> callback) {
		// Read from memory, so the callback is answered within this call.
		List<SocialGroup> groups = controller.getAccountManager().getState().getSocialGroups();
		// The offset is shifted down by one and clamped to 0..size, so subList never throws.
		// Example with 25 groups and limit 20: offset 0 or 1 gives items 0–19, offset 21 gives
		// 20–24, and offset 40 gives an empty list.
		int from = Math.min(Math.max(0, offset - 1), groups.size());
		// The slice is copied, so the list handed on no longer depends on the stored list.
		callback.onItemsLoaded(new ArrayList<>(groups.subList(from, Math.min(groups.size(), from + limit))));
	}

	@Override
	protected int getResourceId(@NonNull SocialGroup group) {
		return group.id;
	}

	@Override
	protected String getResourceTitle(@NonNull SocialGroup group) {
		return group.name;
	}

	@Nullable
	@Override
	protected ImageSource getResourceImage(@NonNull SocialGroup group) {
		return new ImageSource(R.drawable.ic_profile_groups_clubs);
	}

	@Override
	protected String getResourceDescription(@NonNull SocialGroup group) {
		// member_count both picks the plural form and fills in the number; for example, 1 selects
		// the singular text.
		return controller.getActivity().getResources().getQuantityString(R.plurals.x_members, group.member_count, group.member_count);
	}
}
