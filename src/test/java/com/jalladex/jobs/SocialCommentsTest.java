/*
 * Tests the comment pages of a campus wall thread, a social group thread and a channel post,
 * driving the app from the feed or the notifications tab down to each page. Each test first stores
 * records through add, then starts the app signed in and taps its way to the page. It checks the
 * rows shown and the comments the server ends up holding. The helpers campusThread and groupThread
 * build the stored threads, and pickPicture feeds a picture into the comment footer. Who may
 * comment is decided by the thread's category or by the user's member type in the group.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.jalladex.JobTestBase;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsSubPage;
import com.jalladex.view.subpage.FullImageSubPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * (A tall screen, so that the lists show all their rows.)
 * The comments of a campus wall thread, a social group thread and a channel post: the list, the
 * footer that writes a comment with pictures, and who may comment.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class SocialCommentsTest extends JobTestBase {

	/**
	 * Stores a thread with a comment_count of 2 and exactly two comments on it, so the feed row
	 * reads "2 comments", which the tests tap to open the comments page.
	 */
	private void campusThread(int id, int category) throws Exception {
		add("campus_wall_thread", new JSONObject().put("id", id).put("school_id", 1).put("post_type", category).put("user_id", 2)
				.put("user_name", "Sam Lee").put("message", "Anyone up for chess tonight?").put("comment_count", 2).put("added_time", 1700000000L));
		add("campus_wall_comment", new JSONObject().put("thread_id", id).put("user_id", 2).put("user_name", "Sam Lee").put("message", "Room 204 at seven"));
		add("campus_wall_comment", new JSONObject().put("thread_id", id).put("user_id", 3).put("user_name", "Kim Park").put("message", "Count me in"));
	}

	/** Picks a picture in the footer, as the gallery would hand it back. */
	private void pickPicture() throws Exception {
		// The steps run in the app's own order: the camera button, then the library choice, then
		// the permission prompt, and only then is the pick intent started.
		tap("📷");
		tapInDialog("Choose from library");
		tapInDialog("Allow once");
		// Captures the pick intent the app started, because the result has to be delivered against
		// that same intent.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, started.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a real 8 by 8 PNG, so the app has image bytes it can decode when it reads the
		// picked URI.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The bytes are registered before the result is delivered, because the app may open the
		// URI as soon as it handles the result.
		shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picture));
		idle();
	}

	@Test
	public void campusThreadCommentWithPicture() throws Exception {
		// Post type 1 is used here because the category-0 and category-2 tests below show that
		// only some categories get a comment footer.
		campusThread(1, 1);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_feed));
		tap("2 comments");
		assertTrue(top() instanceof CampusWallCommentsSubPage);
		assertTrue(shown(), shown().contains("Anyone up for chess tonight?\nSam Lee\n") && shown().contains("Room 204 at seven\nKim Park\n")
				&& shown().contains("Count me in"));

		// nothing to send yet
		assertFalse(top().getView().findViewById(R.id.component_write_new_comment_footer_send_text_button).isEnabled());
		tap("Send");
		// The Send button is disabled while the footer is empty, so the tap posts nothing and the
		// signed-in user (user_id 1) has no comments on the server.
		assertEquals(0, serverList("campus_wall_comment?user_id=1").length());

		type("Write a comment…", "Count me in too");
		pickPicture();
		tap("Send");
		JSONArray posted = serverList("campus_wall_comment?user_id=1");
		assertEquals(1, posted.length());
		// The comment must reach the server with its picture: one image URL for the one picture
		// picked.
		assertEquals(1, posted.getJSONObject(0).getJSONArray("image_urls").length());
		assertTrue(shown(), shown().contains("Alex Martin\nToday") && shown().contains("Count me in too"));
		// After a successful send the footer's text field is cleared.
		assertEquals("", ((android.widget.TextView) top().getView().findViewById(R.id.component_write_new_comment_footer_textview)).getText().toString());

		// Walks up from the comment's text to the row view that is a direct child of the ListView,
		// so that the picture container found next belongs to the new comment and not to the
		// thread shown above it.
		View newComment = find(top().getView(), "Count me in too");
		while (!(newComment.getParent() instanceof android.widget.ListView)) {
			newComment = (View) newComment.getParent();
		}
		tap(newComment.findViewById(R.id.component_wallpost_message_image_container));
		assertTrue(top() instanceof FullImageSubPage);
	}

	@Test
	public void aNewCommentCountsOnTheFeed() throws Exception {
		campusThread(1, 1);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_feed));
		// The thread starts with two comments. One more should make the feed row read "3 comments"
		// when the user goes back.
		tap("2 comments");
		type("Write a comment…", "Count me in too");
		tap("Send");
		activity.onBackPressed();
		idle();
		assertTrue(shown(), shown().contains("3 comments"));
		// the feed pulled down, to reload
		View feed = top().getView().findViewById(R.id.page_wall_threads_list);
		// A press at y=10, then a move to y=1000, is a pull-down on the feed that reloads it from
		// the server. The count must still read 3 after the reload, so the server's count has to
		// agree with the one shown on the screen.
		feed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		feed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, 1000, 0));
		idle();
		assertTrue(shown(), shown().contains("3 comments"));
	}

	@Test
	public void backFromCommentsKeepsTheFeedsPlace() throws Exception {
		// Sixty posts, each with added_time one second later than the one before, so that post 60
		// is the newest and the list needs more than one page.
		for (int id = 1; id <= 60; id++) {
			add("campus_wall_thread", json("id", id, "school_id", 1, "post_type", 1, "user_id", 2, "user_name", "Sam Lee", "message", "Post " + id,
					"added_time", 1700000000L + id));
		}
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_feed));
		ListView list = ((PullToRefreshListViewContainer) top().getView().findViewById(R.id.page_wall_threads_list)).getListView();
		// the 23rd post, newest first, is on the second page
		list.setSelection(list.getCount());
		idle();
		list.setSelection(list.getHeaderViewsCount() + 22);
		idle();
		// The selected row is at the top, so child 0 is the 23rd post. Newest first, that is post
		// 60 - 22 = 38, which is the post the final assertion expects.
		tap(list.getChildAt(0).findViewById(R.id.component_wallpost_comment_button));
		type("Write a comment…", "Count me in");
		tap("Send");
		activity.onBackPressed();
		idle();
		// Coming back from the comments must leave the same post at the top, and that row must now
		// show its one new comment.
		assertEquals(list.getHeaderViewsCount() + 22, list.getFirstVisiblePosition());
		assertTrue(shown(list.getChildAt(0)), shown(list.getChildAt(0)).startsWith("Sam Lee\nNov 14, 2023 at 10:13pm\nGeneral\n⋮\nPost 38\n1 comment"));
	}

	@Test
	public void aCommentShowsAllItsPictures() throws Exception {
		campusThread(1, 1);
		// A second comment carrying four image URLs. Its pictures are listed as 1 to 4 under the
		// message.
		add("campus_wall_comment", json("thread_id", 1, "user_id", 3, "user_name", "Kim Park", "message", "The boards we got",
				"image_urls", new JSONArray().put("/a.png").put("/b.png").put("/c.png").put("/d.png")));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_feed));
		tap("2 comments");
		assertTrue(shown(), shown().contains("The boards we got\n1\n2\n3\n4\n"));
		tap("4");
		tapId(R.id.component_wallpost_message_images);
		assertTrue(top() instanceof FullImageSubPage);
	}

	@Test
	public void aPostOfTheGeneralFeedTakesComments() throws Exception {
		// Post type 0 is a category whose posts show no Comment button.
		campusThread(1, 0);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_feed));
		// a post in no known category offers no comment box, so no Comment button
		assertEquals(View.GONE, top().getView().findViewById(R.id.component_wallpost_comment_button).getVisibility());
		tap("Write something…");
		type("Write something…", "Lost keys near the gym");
		// The user's new post does get a Comment button. The earlier post's button is gone, so
		// tapId reaches the new post's button.
		tapId(R.id.header_validate_button);
		tapId(R.id.component_wallpost_comment_button);
		assertTrue(top() instanceof CampusWallCommentsSubPage);
		assertTrue(shown(), shown().contains("Send"));
	}

	@Test
	public void integratedCategoryTakesNoComments() throws Exception {
		// Post type 2: its comments are shown, but the page has no footer, so no Send.
		campusThread(1, 2);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_feed));
		// the like button opens the comments too
		tap(top().getView().findViewById(R.id.component_wallpost_like_button));
		assertTrue(top() instanceof CampusWallCommentsSubPage);
		assertTrue(shown(), shown().contains("Count me in") && !shown().contains("Send"));
	}

	/**
	 * The group allows comments from member type 1 upward, and a message length of at most 20. The
	 * memberType argument sets the signed-in user's own type against that limit. The
	 * notification's obj_id 9 points at the thread, so tapping the notification opens that thread.
	 */
	private void groupThread(int memberType) throws Exception {
		add("social_group", new JSONObject().put("id", 5).put("user_id", 1).put("name", "Chess Club members").put("member_type", memberType)
				.put("min_commenting_member_type", 1).put("group_message_max_length", 20));
		add("social_group_thread", new JSONObject().put("id", 9).put("group_id", 5).put("user_id", 2).put("user_name", "Sam Lee")
				.put("message", "Tournament on Friday").put("comment_count", 2));
		add("social_group_comment", new JSONObject().put("group_thread_id", 9).put("user_id", 2).put("user_name", "Sam Lee").put("message", "Bring your own board"));
		add("social_group_comment", new JSONObject().put("group_thread_id", 9).put("user_id", 3).put("user_name", "Kim Park").put("message", "Sign-up sheet is up"));
		add("user_notification", new JSONObject().put("user_id", 1).put("notification_type", 7).put("obj_id", 9)
				.put("message", "New post in Chess Club members").put("content_updated_time_epoch", 1700000000L));
	}

	@Test
	public void groupThreadComment() throws Exception {
		groupThread(1);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_notifications));
		tap("New post in Chess Club members");
		assertTrue(top() instanceof SocialGroupCommentsSubPage);
		assertTrue(shown(), shown().startsWith("Back\nComments\n") && shown().contains("Bring your own board") && shown().contains("Sign-up sheet is up"));

		// longer than the group allows
		type("Write a comment…", "I will be there, and I will bring two boards");
		assertFalse(top().getView().findViewById(R.id.component_write_new_comment_footer_send_text_button).isEnabled());
		// At 15 characters this text is within the limit, so Send is enabled again.
		type("I will be there, and I will bring two boards", "I will be there");
		tap("Send");
		assertTrue(shown(), shown().contains("Alex Martin\nToday") && shown().contains("I will be there"));
		// The new comment is stored against group thread 9 and the signed-in user.
		assertEquals(1, serverList("social_group_comment?group_thread_id=9&user_id=1").length());
	}

	@Test
	public void groupReadersOnlySeeTheWallPost() throws Exception {
		// Member type 0 is below the group's minimum of 1. The page is titled "Wall post" instead
		// of "Comments", and it shows the comments without a footer.
		groupThread(0);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_notifications));
		tap("New post in Chess Club members");
		assertTrue(shown(), shown().startsWith("Back\nWall post\n") && shown().contains("Sign-up sheet is up") && !shown().contains("Send"));
	}

	@Test
	public void channelPostComment() throws Exception {
		add("channel", new JSONObject().put("id", 3).put("school_id", 1).put("name", "Campus News").put("description", "What happens on campus"));
		// Posts 11 and 12 are top-level posts (parent_id 0), and post 13 is a reply to 11.
		add("channel_post", new JSONObject().put("id", 11).put("channel_id", 3).put("parent_id", 0).put("user_name", "Campus News").put("message", "Gym reopens Monday"));
		add("channel_post", new JSONObject().put("id", 12).put("channel_id", 3).put("parent_id", 0).put("user_name", "Campus News").put("message", "Library hours change"));
		add("channel_post", new JSONObject().put("id", 13).put("channel_id", 3).put("parent_id", 11).put("user_id", 2).put("user_name", "Sam Lee").put("message", "Finally!"));
		add("user_notification", new JSONObject().put("user_id", 1).put("notification_type", 101).put("group_id", 3)
				.put("message", "New post in Campus News").put("content_updated_time_epoch", 1700000000L));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_notifications));
		tap("New post in Campus News");
		// The channel page lists only the top-level posts, under the channel's name and
		// description. Reply 13 does not appear here.
		assertEquals("Back\nCampus News\nSearch\nWhat happens on campus\nCampus News\nGym reopens Monday\nCampus News\nLibrary hours change", shown());
		tap("Gym reopens Monday");
		assertTrue(top() instanceof ChannelPostCommentsSubPage);
		assertTrue(shown(), shown().contains("Gym reopens Monday") && shown().contains("Sam Lee") && shown().contains("Finally!"));
		type("Write a comment…", "Great news");
		tap("Send");
		assertTrue(shown(), shown().contains("Alex Martin\nToday") && shown().contains("Great news"));
		// After the send, post 11 has two replies: the stored post 13 and the new comment.
		assertEquals(2, serverList("channel_post?parent_id=11").length());
	}
}
