/*
 * Robolectric tests that run the campus feed through the real activity. Each test seeds wall
 * threads, and sometimes users, on the test server, then starts the app with the student's email
 * and opens the feed tab. It then checks the page on top, the text on screen and the records the
 * server holds afterwards. Posts with user id 1 get the own-post menu and new posts show under
 * Alex Martin, so the tests treat user 1 as the signed-in user. The thread, openFeed, row and
 * playerUrl helpers hold the setup and lookups that several tests share.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalladex.JobTestBase;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.view.chat.element.InboxPage;
import com.jalladex.view.pages.feed.FeedPage;
import com.jalladex.view.profile.edit.TextEditPage;
import com.jalladex.view.social.MyFeedPostsPage;
import com.jalladex.view.social.UseAsStorePage;
import com.jalladex.view.social.WhoLikedPostPage;
import com.jalladex.view.subpage.FullImageSubPage;
import com.jalladex.view.subpage.YoutubeFullScreenPlayerSubPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * (A tall screen, so that the lists show all their rows.)
 * The campus feed: its posts, a new post, the post menu (edit, delete own, report others), who
 * liked a post, and the user's own posts from the profile.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class SocialFeedTest extends JobTestBase {

	/**
	 * Builds a thread for school 1 and returns what add returns, so callers can chain extra
	 * fields. The added time is a fixed base plus the id, so a higher id is a later post: id 2
	 * gets 1700000002, one second after id 1.
	 */
	private JSONObject thread(int id, int userId, String userName, String message, int category) throws Exception {
		return add("campus_wall_thread", new JSONObject().put("id", id).put("school_id", 1).put("post_type", category)
				.put("user_id", userId).put("user_name", userName).put("message", message).put("added_time", 1700000000L + id));
	}

	/**
	 * Asserting the feed page here makes a later step fail at this point rather than on the wrong
	 * page.
	 */
	private void openFeed() throws Exception {
		tap(activity.findViewById(R.id.main_view_tab_feed));
		assertTrue(top() instanceof FeedPage);
	}

	@Test
	public void feedShowsPostsAndTakesANewOne() throws Exception {
		// Categories 1 and 2 appear on screen as "General" and "News", as the second assertion
		// below checks.
		thread(1, 1, "Alex Martin", "Anyone up for chess tonight?", 1);
		thread(2, 2, "Sam Lee", "Library closes early today", 2).put("comment_count", 3)
				.put("link_previews", new JSONArray().put(new JSONObject().put("url", "https://library.example.edu/").put("title", "Library hours")));
		start("student@example.edu");
		openFeed();
		String feed = shown();
		// The newline after the chess message checks that the message stands as a whole line of
		// text.
		assertTrue(feed, feed.contains("Anyone up for chess tonight?\n") && feed.contains("Library closes early today"));
		assertTrue(feed, feed.contains("General") && feed.contains("News") && feed.contains("Library hours") && feed.contains("3 comments"));

		// an empty post is not sent
		tap("Write something…");
		tap(top().getView().findViewById(R.id.header_validate_button));
		assertTrue(top() instanceof FeedPage);
		// The server still holds only the two seeded threads.
		assertEquals(2, serverList("campus_wall_thread").length());

		tap("Write something…");
		assertTrue(top() instanceof TextEditPage);
		// The edit page's field is found by the same hint text as the feed's prompt.
		type("Write something…", "Lost keys near the gym");
		tap(top().getView().findViewById(R.id.header_validate_button));
		assertTrue(top() instanceof FeedPage);
		assertTrue(shown(), shown().contains("Lost keys near the gym"));
		// The new post carries the signed-in user's name and "Today" as its time.
		assertTrue(shown(), shown().contains("Alex Martin\nToday"));
	}

	@Test
	public void aNewPostTheServerDoesNotTakeShowsAnError() throws Exception {
		start("student@example.edu");
		openFeed();
		tap("Write something…");
		type("Write something…", "Lost keys near the gym");
		// With the server stopped, validating cannot reach it; idle lets the failure come back and
		// raise the error dialog.
		api.stop();
		api = null;
		tap(top().getView().findViewById(R.id.header_validate_button));
		idle();
		assertTrue(dialogShown(), dialogShown().contains("The server could not complete this request."));
	}

	@Test
	public void feedPulledDownAsAFingerDragsShowsANewPost() throws Exception {
		thread(1, 2, "Sam Lee", "Anyone up for chess tonight?", 1);
		start("student@example.edu");
		openFeed();
		// The thread is created straight on the server over HTTP, not through the app, so only a
		// refresh can bring it into the list. A 201 response confirms the server made it.
		HttpURLConnection post = (HttpURLConnection) new URL(api.getBaseUrl() + "/campus_wall_thread").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/json");
		post.getOutputStream().write(json("school_id", 1, "post_type", 1, "user_id", 2, "user_name", "Sam Lee", "message", "Fresh news").toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(201, post.getResponseCode());
		// the list takes the drag after a few pixels, the pull goes on
		View feed = top().getView().findViewById(R.id.page_wall_threads_list);
		// Down at y 10, a 50 px move that the list claims, then a long move to y 1000 that pulls
		// the list. Event times and meta state are all 0.
		feed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 60, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		idle();
		assertTrue(shown(), shown().contains("Fresh news"));
	}

	@Test
	public void feedPageOpensTheInbox() throws Exception {
		start("student@example.edu");
		openFeed();
		tap("Inbox");
		assertTrue(top() instanceof InboxPage);
	}

	@Test
	public void ownPostsAreEditedAndDeletedOthersReported() throws Exception {
		// Sam's thread has the higher id, so it is newer and comes first: row 0 is Sam's post and
		// row 1 is the user's own.
		thread(2, 2, "Sam Lee", "Buy my old textbooks", 1);
		thread(1, 1, "Alex Martin", "Study group at noon", 1);
		start("student@example.edu");
		openFeed();
		View samRow = row(0);
		View ownRow = row(1);

		// The user's own post offers only editing and deleting.
		tap(ownRow.findViewById(R.id.component_wallpost_more_button));
		assertEquals("Edit post\nDelete", dialogShown());
		tapInDialog("Edit post");
		type("Study group at noon", "Study group at one");
		tap(top().getView().findViewById(R.id.header_validate_button));
		assertTrue(shown(), shown().contains("Study group at one") && !shown().contains("Study group at noon"));

		tap(row(0).findViewById(R.id.component_wallpost_more_button));
		// Another user's post offers only reporting.
		assertEquals("Report post", dialogShown());
		tapInDialog("Report post");
		tapInDialog("Yes");
		// The reported post's text gives way to a notice that it is hidden.
		assertTrue(shown(), shown().contains("This post was reported and is hidden.") && !shown().contains("Buy my old textbooks"));

		tap(row(1).findViewById(R.id.component_wallpost_more_button));
		tapInDialog("Delete");
		// Answering No keeps the post.
		tapInDialog("No");
		assertTrue(shown().contains("Study group at one"));
		tap(row(1).findViewById(R.id.component_wallpost_more_button));
		tapInDialog("Delete");
		tapInDialog("Yes");
		assertFalse(shown(), shown().contains("Study group at one"));
		// Only Sam's thread is left on the server.
		assertEquals(1, serverList("campus_wall_thread").length());
	}

	@Test
	public void whoLikedListsTheUserFirst() throws Exception {
		// Three likes include the current user's, through has_liked. Users 2 and 3 list thread 1
		// among their liked threads.
		thread(1, 2, "Sam Lee", "Free pizza in the lobby", 1).put("likes_count", 3).put("has_liked", true);
		add("user", new JSONObject().put("id", 2).put("school_id", 1).put("username", "Sam Lee").put("email", "sam@example.edu")
				.put("liked_campus_wall_thread_ids", new JSONArray().put(1)));
		add("user", new JSONObject().put("id", 3).put("school_id", 1).put("username", "Kim Park").put("email", "kim@example.edu")
				.put("liked_campus_wall_thread_ids", new JSONArray().put(1)));
		start("student@example.edu");
		openFeed();
		tap("3 likes");
		assertTrue(top() instanceof WhoLikedPostPage);
		// The current user comes first, then Sam Lee and Kim Park.
		assertEquals("Back\nPeople who liked this\nAlex Martin\nSam Lee\nKim Park", shown());
	}

	@Test
	public void myFeedPostsListsOnlyOwnPosts() throws Exception {
		thread(1, 1, "Alex Martin", "My own post", 1);
		thread(2, 2, "Sam Lee", "Not mine", 1);
		// User 1 owns threads 1 and 3; thread 2 is another user's.
		thread(3, 1, "Alex Martin", "Another of mine", 2);
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My feed posts");
		assertTrue(top() instanceof MyFeedPostsPage);
		assertTrue(shown(), shown().contains("My own post") && shown().contains("Another of mine") && !shown().contains("Not mine"));
		// The own-posts page has no compose prompt.
		assertFalse(shown(), shown().contains("Write something…"));
	}

	@Test
	public void onlyAPostWithAPictureShowsAPictureBox() throws Exception {
		// Writes a real 40 by 30 PNG to a temp file, so the post's image URL points at a local
		// picture.
		java.io.File picture = java.io.File.createTempFile("post", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// The text-only thread has the higher id, so it is row 0; the thread with the picture is
		// row 1.
		thread(2, 2, "Sam Lee", "Just words", 1);
		thread(1, 2, "Sam Lee", "Look at this", 1).put("image_urls", new JSONArray().put(picture.getPath()));
		start("student@example.edu");
		openFeed();
		// A post without a picture gets a box of zero height.
		assertEquals(0, row(0).findViewById(R.id.component_wallpost_message_image_container).getHeight());
		// no avatar: its placeholder shows
		assertTrue(((WebRoundImageView) row(0).findViewById(R.id.component_wallpost_user_profile_image)).getImageView().getDrawable() != null);
		View withPicture = row(1).findViewById(R.id.component_wallpost_message_image_container);
		// 200 dp turned into pixels by the screen density and rounded: 200 px at density 1.0, 400
		// px at 2.0.
		assertEquals("the fixed box, not the picture's 30 px", Math.round(200 * activity.getResources().getDisplayMetrics().density), withPicture.getHeight());
		tap(withPicture);
		assertTrue(top() instanceof FullImageSubPage);
	}

	@Test
	public void postsAndCommentsGoAsTheStoreChosen() throws Exception {
		thread(1, 2, "Sam Lee", "Chess tonight?", 1);
		start("student@example.edu");
		openFeed();
		// Tapping the avatar in the post header opens the picker of stores to post as.
		tapId(R.id.page_wall_social_group_post_header_user_avatar_imageview);
		assertTrue(top() instanceof UseAsStorePage);
		tap("Chess Club");
		assertTrue(top() instanceof FeedPage);

		tap("Write something…");
		type("Write something…", "Open night on Friday");
		tapId(R.id.header_validate_button);
		// The query matches the store id and the store name, with the space encoded as %20. One
		// match shows the new post went out as Chess Club.
		assertEquals(1, serverList("campus_wall_thread?store_id=1&user_name=Chess%20Club").length());
		// The new post is now row 0, so row 1 is Sam's seeded thread, which gets the comment.
		tap(row(1).findViewById(R.id.component_wallpost_comment_button));
		type("Write a comment…", "Boards are ready");
		tap("Send");
		assertEquals(1, serverList("campus_wall_comment?store_id=1&user_name=Chess%20Club").length());
	}

	@Test
	public void theNewestPostComesFirst() throws Exception {
		thread(1, 2, "Sam Lee", "Older news", 1);
		thread(2, 2, "Sam Lee", "Newer news", 1);
		start("student@example.edu");
		openFeed();
		// (?s) lets the dot match newlines, so the pattern checks that the newer post appears
		// above the older one across lines.
		assertTrue(shown(), shown().matches("(?s).*Newer news.*Older news.*"));
	}

	@Test
	public void youTubeLinkPreviewsOpenThePlayer() throws Exception {
		// Three previews: the long watch?v= form, the short youtu.be form, and a host whose name
		// only contains "youtube".
		thread(1, 2, "Sam Lee", "Our match", 1).put("link_previews", new JSONArray()
				.put(new JSONObject().put("url", "https://www.youtube.com/watch?v=abc123").put("title", "Match video"))
				.put(new JSONObject().put("url", "https://youtu.be/xyz789").put("title", "Short video"))
				.put(new JSONObject().put("url", "https://www.notyoutube.com/watch?v=notAVideo1").put("title", "Look-alike")));
		start("student@example.edu");
		openFeed();
		tap("Match video");
		// The player loads the embed address built from the video id, with autoplay and fs
		// parameters.
		assertEquals("https://www.youtube.com/embed/abc123?autoplay=1&fs=1", playerUrl());
		// Going back and idling closes the player before the next link is tapped.
		activity.onBackPressed();
		idle();
		tap("Short video");
		assertEquals("https://www.youtube.com/embed/xyz789?autoplay=1&fs=1", playerUrl());
		activity.onBackPressed();
		idle();
		// another host goes to the browser
		tap("Look-alike");
		assertTrue(top() instanceof FeedPage);
		// Robolectric records the activity started for the link; its data is the link unchanged.
		assertEquals("https://www.notyoutube.com/watch?v=notAVideo1", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** The address the full-screen YouTube player on top loaded. */
	private String playerUrl() {
		// The player must be on top before its web view is read.
		assertTrue(top() instanceof YoutubeFullScreenPlayerSubPage);
		return org.robolectric.Shadows.shadowOf((android.webkit.WebView) top().getView().findViewById(R.id.uib_youtube_player_webview)).getLastLoadedUrl();
	}

	/** The row of the feed list at that position (of its posts). */
	private View row(int position) {
		// The feed id names the pull-to-refresh container, so the list inside it is taken.
		ListView listView = ((PullToRefreshListViewContainer) top().getView().findViewById(R.id.page_wall_threads_list)).getListView();
		// Child index is header count plus position minus the first visible position: with one
		// header and nothing scrolled, position 1 is child 2. getChildAt gives null for a row not
		// laid out, which the tall screen avoids.
		return listView.getChildAt(listView.getHeaderViewsCount() + position - listView.getFirstVisiblePosition());
	}
}
