/*
 * Static helpers that route to a community member's page and decide whether the member may
 * comment. The openProfile overloads all lead either to a store page or to the id-and-tab form.
 * That form drops invalid ids and the user's own id, reuses a matching user page already on top,
 * or else pushes a new one. canComment reads the signed-in user and the acting-member pair from
 * the session, and getChannelImage picks a channel's icon.
 */
package com.jalladex.view.page.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.otheruserprofile.SubpageContext;
import com.jalladex.view.store.info.StorePage;

import java.util.List;

import app.ui.controller.AppController;
import app.ui.utils.ImageSources.ImageSource;

/**
 * Opens the page of a community member: a user's profile (tab 1, as AppController's notification
 * routing numbers it) or chat (tab 2) in a SubpageContext, or a store's page. Also answers what
 * the acting member may do in a channel.
 */
public final class UserProfileNavigator {
	
	/**
	 * Tab codes accepted by openProfile; any value other than TAB_CHAT shows the profile.
	 */
	public static final int TAB_PROFILE = 1;
	public static final int TAB_CHAT = 2;
	
	private UserProfileNavigator() {}
	
	public static void openProfile(@NonNull MainView mainView, int userId) {
		openProfile(mainView, userId, TAB_PROFILE);
	}
	
	/**
	 * Opening the signed-in user's own id does nothing: there is no chat with oneself and the own
	 * profile is a tab of its own.
	 */
	public static void openProfile(@NonNull MainView mainView, int userId, int tab) {
		// Ids of zero or below name no user and are dropped, as is the signed-in user's own id.
		if (userId <= 0 || userId == mainView.getAppController().getUserId()) {
			return;
		}
		// SubpageContext numbers its tabs from 0: the profile, then the chat
		int index = tab == TAB_CHAT ? 1 : 0;
		// The user's page is already on top (it is not pushed twice): it shows the tab asked for.
		if (mainView.getPagesContainer().getTopPage() instanceof SubpageContext && ((SubpageContext) mainView.getPagesContainer().getTopPage()).getPageId() == userId) {
			((SubpageContext) mainView.getPagesContainer().getTopPage()).selectTab(index);
			return;
		}
		// A new page opens at the mapped index: TAB_CHAT (2) opens the chat at index 1, and
		// TAB_PROFILE (1) or any other value opens the profile at index 0.
		mainView.showPage(new SubpageContext(mainView, userId, index));
	}
	
	public static void openProfile(@NonNull MainView mainView, @NonNull CommunityMemberInterface member) {
		// Only a Store instance opens a store page; every other member kind is treated as a user.
		openProfile(mainView, member instanceof Store ? CommunityMemberInterface.CommunityMemberType.STORE : CommunityMemberInterface.CommunityMemberType.USER, member.getId());
	}
	
	public static void openProfile(@NonNull MainView mainView, @Nullable CommunityMemberInterface.CommunityMemberType memberType, int memberId) {
		// A null or USER type takes the user branch, which still drops non-positive ids and the
		// user's own id.
		if (memberType == CommunityMemberInterface.CommunityMemberType.STORE) {
			mainView.showPage(new StorePage(mainView, memberId));
		}
		else {
			openProfile(mainView, memberId, TAB_PROFILE);
		}
	}
	
	/**
	 * A guest cannot comment. A signed-in user acting as themselves can comment in any channel; a
	 * user acting as a store only in the channels loaded for that store.
	 */
	public static boolean canComment(@NonNull AppController controller, int channelId) {
		// No current user means a guest.
		if (controller.getUserSession().getCurrentUser() == null) {
			return false;
		}
		// The pair holds the identity the user acts as and the channels loaded for it; a null pair
		// means no other identity is in use.
		Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> actingMember = controller.getAccountManager().getSession().getActingMember();
		if (actingMember == null) {
			return true;
		}
		List<Channel> channels = actingMember.getSecond();
		// When no channel list is loaded, commenting is denied, the same as when no channel
		// matches.
		if (channels == null) {
			return false;
		}
		// Linear match on channel id: with channels 4 and 9 loaded, channelId 9 returns true and 5
		// returns false.
		for (Channel channel : channels) {
			if (channel.id == channelId) {
				return true;
			}
		}
		return false;
	}
	
	@NonNull
	public static ImageSource getChannelImage(@NonNull Channel channel) {
		// Private channels (approval required) get the lock icon, public ones the group icon.
		return new ImageSource(channel.member_approval_required ? R.drawable.ic_channel_private : R.drawable.ic_channel_public);
	}
}
