/*
 * Runs channel screens on a tall screen, so every list row exists as a view.
 * openCampusNewsFromItsNotification seeds a notification for channel 3, signs in and taps the
 * notification from the notifications tab; each test enters a channel this way. The tests then
 * check the channel's text, the search page's public and private sections, and the order of posts.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.JobTestBase;
import com.jalladex.view.channel.find.ChannelSubPage;
import com.jalladex.view.channel.find.FindChannelSubPage;
import com.oohlala.uclasol.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * (A tall screen, so that the lists show all their rows.)
 * Channels: a channel opened from its notification, finding another one (public and private
 * sections) and opening it.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class SocialChannelsTest extends JobTestBase {

	private void openCampusNewsFromItsNotification() throws Exception {
		// group_id 3 matches the channel id that each test adds, so tapping the notification opens
		// that channel.
		add("user_notification", new JSONObject().put("user_id", 1).put("notification_type", 101).put("group_id", 3)
				.put("message", "New post in Campus News").put("content_updated_time_epoch", 1700000000L));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_notifications));
		tap("New post in Campus News");
		assertTrue(top() instanceof ChannelSubPage);
	}

	@Test
	public void findAndOpenAChannel() throws Exception {
		add("channel", new JSONObject().put("id", 3).put("school_id", 1).put("name", "Campus News").put("description", "What happens on campus"));
		// member_approval_required puts this channel under Private channels on the search page.
		add("channel", new JSONObject().put("id", 4).put("school_id", 1).put("name", "Staff Room").put("description", "For staff").put("member_approval_required", true));
		add("channel", new JSONObject().put("id", 7).put("school_id", 1).put("name", "Sports Desk").put("description", "Scores and fixtures"));
		// This post belongs only to channel 7, so it shows once that channel opens.
		add("channel_post", new JSONObject().put("id", 11).put("channel_id", 7).put("parent_id", 0).put("user_name", "Sports Desk").put("message", "Home win on Saturday"));
		openCampusNewsFromItsNotification();
		assertEquals("a channel with no posts", "Back\nCampus News\nSearch\nWhat happens on campus\nNo posts yet", shown());

		tap("Search");
		assertTrue(top() instanceof FindChannelSubPage);
		assertTrue(shown(), shown().contains("Public channels\nCampus News\nWhat happens on campus\nSports Desk\nScores and fixtures\nPrivate channels\nStaff Room\nFor staff"));

		tap("Sports Desk");
		assertTrue(top() instanceof ChannelSubPage);
		assertEquals("Back\nSports Desk\nSearch\nScores and fixtures\nSports Desk\nHome win on Saturday", shown());
	}

	@Test
	public void aChannelShowsItsNewestPostsFirst() throws Exception {
		add("channel", new JSONObject().put("id", 3).put("school_id", 1).put("name", "Campus News").put("description", "What happens on campus"));
		// Sixty posts whose added_time grows with their number, so the newest is #60. The text
		// must start with #60 and then #59.
		for (int i = 1; i <= 60; i++) {
			add("channel_post", new JSONObject().put("id", 100 + i).put("channel_id", 3).put("parent_id", 0).put("user_name", "Campus News")
					.put("message", "#" + i).put("added_time", 1700000000L + i));
		}
		openCampusNewsFromItsNotification();
		assertTrue(shown(), shown().startsWith("Back\nCampus News\nSearch\nWhat happens on campus\nCampus News\n#60\nCampus News\n#59\n"));
	}
}
