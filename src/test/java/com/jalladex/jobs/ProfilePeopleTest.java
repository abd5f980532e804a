/*
 * Exercises other users' profiles, user search, one-to-one chat and the inbox, as the seed user
 * with id 1. Most tests start from openInbox, then reach a user either through findUser or by
 * tapping a conversation row. pushMessageOfSam simulates a chat push in two steps: it POSTs the
 * message to the server over HTTP, then hands a push Bundle to the activity's app controller, so
 * the app reacts to data the server already holds. Assertions compare the page on top, the shown
 * text and the server's records.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.view.chat.element.InboxPage;
import com.jalladex.view.chat.element.SelectUserPage;
import com.jalladex.view.otheruserprofile.CurriculumDetailsSubpage;
import com.jalladex.view.otheruserprofile.SubpageContext;
import com.jalladex.view.profile.UserSearchList;
import com.jalladex.view.subpage.FullImageSubPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Other users: their profile (friendship, block, report, message, program of study), finding them
 * by name, chatting with them and the inbox of conversations.
 */
public class ProfilePeopleTest extends ProfileJobBase {

	/** The feed tab shows the inbox when the account has no feed, group or course walls. */
	private void openInbox() throws Exception {
		// Turning the feed and groups off makes the feed tab open the inbox. It is set before
		// start, which signs in with this configuration.
		seed.getJSONArray("app_configuration").getJSONObject(0).put("feed_enabled", false).put("groups_enabled", false);
		start("student@example.edu");
		// idle runs the queued work, so the tab's page is pushed before the check.
		activity.findViewById(R.id.main_view_tab_feed).performClick();
		idle();
		assertSame(InboxPage.class, top().getClass());
	}

	/** From the inbox's new-message button: the user found by the typed name, on the given tab. */
	private void findUser(String typed, String name, String tab) throws Exception {
		// The new-message button opens the user picker. Picking a found name there opens that
		// user's page, with Profile and Chat tabs.
		tap(top().getView().findViewById(R.id.page_inbox_fab_menu_overlay));
		type("Message to", typed);
		// idle lets the search answer before the result is tapped.
		idle();
		tap(name);
		assertSame(SubpageContext.class, top().getClass());
		tap(tab);
	}

	/** Sam's chat opened from the inbox, then his new message pushed while his Profile tab shows. */
	private void pushOnSamsProfileTab() throws Exception {
		// An earlier message gives the inbox a row for user 2 to open.
		addMessage(2, 1, 1700000000, "Hi Alex");
		openInbox();
		tap("Sam Lee");
		// The push arrives while the Profile tab is showing rather than the Chat tab. The tests
		// that use this check that the message stays unread.
		tap("Profile");
		pushMessageOfSam(1700000100, "Are you coming?");
	}

	private ListView inboxList() {
		// The list sits inside a pull-to-refresh container, so the real ListView is fetched from
		// it.
		return ((PullToRefreshListViewContainer) top().getView().findViewById(R.id.page_inbox_list)).getListView();
	}

	/** Sam's message stored by the server, then its push to the signed-in user. */
	private void pushMessageOfSam(long time, String text) throws Exception {
		// The message goes through the server's HTTP API, and the record from addMessage is the
		// body of the POST.
		HttpURLConnection post = (HttpURLConnection) new URL(api.getBaseUrl() + "/user_chat_message").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = post.getOutputStream()) {
			out.write(addMessage(2, 1, time, text).toString().getBytes(StandardCharsets.UTF_8));
		}
		// 201 confirms the server stored the message, so the push below is sent only after that.
		assertEquals(201, post.getResponseCode());
		// The push carries only strings. chat_id names the sender, 2, and user_id names the
		// recipient, 1.
		Bundle push = new Bundle();
		push.putString("type", "-1");
		push.putString("chat_id", "2");
		push.putString("user_id", "1");
		// Hands the push to the app as if it had just arrived. idle then lets the app fetch the
		// message and redraw.
		activity.forwardToAppController(0, push, false);
		idle();
	}

	@Test
	public void userSearchSendsTheTypedNameAndOpensTheChat() throws Exception {
		addUser(2, "Sam", "Lee");
		addUser(3, "Jo", "Park");
		addUser(4, "Joan", "Smith");
		openInbox();
		tap(top().getView().findViewById(R.id.page_inbox_fab_menu_overlay));
		assertSame(SelectUserPage.class, top().getClass());

		// A partial lowercase query matches both names that start with "Jo".
		type("Message to", "jo");
		idle();
		assertTrue(shown(), shown().contains("Jo Park") && shown().contains("Joan Smith"));
		// Neither of these names contains "jo", so both must be absent.
		assertFalse(shown(), shown().contains("Sam Lee") || shown().contains("Alex Martin"));

		// type replaces the field found by its current text, here the previous query.
		type("jo", "nobody here");
		idle();
		assertTrue(shown(), shown().contains("No user was found with that name."));

		type("nobody here", "Park");
		idle();
		tap("Jo Park");
		assertSame(SubpageContext.class, top().getClass());
		// The chat input row ends the shown text, so picking a result opens the chat.
		assertTrue(shown(), shown().endsWith("Profile\nChat\n📷\nSend"));
	}

	@Test
	public void otherUsersProfileAnswersAddsAndEndsFriendships() throws Exception {
		addUser(2, "Sam", "Lee");
		addUser(3, "Jo", "Park");
		// A pending request from user 2 to the signed-in user, so the profile offers Accept and
		// Decline.
		add("friend_request", new JSONObject().put("user_id", 2).put("friend_user_id", 1).put("accepted", false));
		openInbox();

		findUser("Sam", "Sam Lee", "Profile");
		assertTrue(shown(), shown().contains("Accept") && shown().contains("Decline"));
		tap("Accept");
		tapInDialog("Yes");
		// The label is awaited before the checks, because it changes once the server answers.
		awaitShown("Friends");
		assertTrue(shown(), shown().contains("Friends") && !shown().contains("Accept"));
		// Accepting updates the existing request to accepted.
		assertTrue(serverList("friend_request?user_id=2").getJSONObject(0).getBoolean("accepted"));

		// unfriending asks first: cancelled, the friendship stays
		tap("Friends");
		assertTrue(dialogShown(), dialogShown().contains("Remove Sam Lee from your friends?"));
		tapInDialog("Cancel");
		// Cancel leaves the single request in place.
		assertEquals(1, serverList("friend_request?user_id=2").length());
		tap("Friends");
		tapInDialog("Unfriend");
		awaitShown("Add friend");
		assertTrue(shown(), shown().contains("Add friend"));
		// Unfriending deletes the request record, and the button falls back to Add friend.
		assertEquals(0, serverList("friend_request?user_id=2").length());
		back();
		// The two backs leave the user's page and then the picker, so findUser can start again
		// from the inbox.
		back();

		findUser("Park", "Jo Park", "Profile");
		tap("Add friend");
		awaitShown("Request sent");
		assertTrue(shown(), shown().contains("Request sent"));
		// A sent request is a new record from user 1 to user 3, not yet accepted.
		JSONArray sent = serverList("friend_request?user_id=1");
		assertEquals(1, sent.length());
		assertEquals(3, sent.getJSONObject(0).getInt("friend_user_id"));
		assertFalse(sent.getJSONObject(0).getBoolean("accepted"));
	}

	@Test
	public void aFriendRequestToAUserWhoBlockedYouIsRefused() throws Exception {
		addUser(2, "Sam", "Lee");
		// User 2 has blocked the signed-in user, so the request is refused, nothing is stored and
		// the button keeps its label.
		add("user_block", new JSONObject().put("user_id", 2).put("blocked_user_id", 1));
		openInbox();
		findUser("Sam", "Sam Lee", "Profile");
		tap("Add friend");
		assertTrue(dialogShown(), dialogShown().contains("A friend request cannot be sent to this user."));
		assertEquals(0, serverList("friend_request").length());
		tapInDialog("OK");
		assertTrue(shown(), shown().contains("Add friend") && !shown().contains("Request sent"));
	}

	@Test
	public void userSearchFromTheProfileOpensTheFoundUsersProfile() throws Exception {
		addUser(3, "Jo", "Park");
		start("student@example.edu");
		openProfileTab();
		tap("Search users");
		assertSame(UserSearchList.class, top().getClass());
		type("Search users", "Park");
		idle();
		tap("Jo Park");
		assertSame(SubpageContext.class, top().getClass());
		assertTrue(shown(), shown().contains("Jo Park") && shown().contains("Add friend"));
	}

	@Test
	public void otherUsersProfileBlocksUnblocksReportsMessagesAndShowsTheProgram() throws Exception {
		// The curriculum fields fill the program-of-study rows checked below. The major and its
		// concentration are joined as "Biology(Genetics)".
		addUser(3, "Jo", "Park").put("curriculum", new JSONObject().put("degree_name", "Bachelor of Science")
				.put("faculty_name", "Faculty of Science").put("curriculum_type", 1).put("academic_status", "U").put("year_of_study", 2)
				.put("extra_info", new JSONObject().put("majors", new JSONArray().put(new JSONObject().put("name", "Biology")
						.put("concentrations", new JSONArray().put("Genetics"))))));
		openInbox();
		findUser("Jo", "Jo Park", "Profile");

		tap("Program of study");
		assertSame(CurriculumDetailsSubpage.class, top().getClass());
		ListView rows = (ListView) top().getView().findViewById(R.id.subpage_curriculum_details_textview);
		String[] expected = {"Faculty of Science", "Bachelor of Science", "Biology(Genetics)", "Primary", "Undergraduate", "2"};
		// The count is checked first, so extra or missing rows fail even when each expected text
		// is found.
		assertEquals(expected.length, rows.getCount());
		for (int i = 0; i < expected.length; i++) {
			// each row as the list binds it (the small screen lays out only the first ones)
			assertTrue(expected[i], find(rows.getAdapter().getView(i, null, rows), expected[i]) != null);
		}
		back();

		// The ⋮ menu offers reporting, and blocking or unblocking depending on the current block
		// state.
		tap("⋮");
		tapInDialog("Report this user");
		assertTrue(dialogShown(), dialogShown().contains("Report Jo Park?"));
		tapInDialog("Report");
		idle();
		assertTrue(dialogShown(), dialogShown().contains("Thank you, Jo Park was reported."));
		tapInDialog("OK");

		tap("⋮");
		tapInDialog("Block this user");
		tapInDialog("Block");
		// The block is stored as a record from user 1 to user 3.
		assertEquals(1, serverList("user_block?user_id=1&blocked_user_id=3").length());
		assertTrue(dialogShown(), dialogShown().contains("The user was added to your block list."));
		tapInDialog("OK");
		// Blocking closes the profile back to the picker, so the user is opened again to unblock.
		assertSame(SelectUserPage.class, top().getClass());

		tap("Jo Park");
		tap("Profile");
		tap("⋮");
		tapInDialog("Unblock this user");
		tapInDialog("Unblock");
		assertEquals(0, serverList("user_block?user_id=1").length());
		tap("⋮");
		// After the unblock the menu offers Block again. dismissDialog closes it without choosing
		// anything.
		assertTrue(dialogShown(), dialogShown().contains("Block this user"));
		dismissDialog();

		// Message switches to the chat tab of the same page, whose Send row ends the text.
		tap("Message");
		awaitShown("Send");
		assertSame(SubpageContext.class, top().getClass());
		assertTrue(shown(), shown().endsWith("Profile\nChat\n📷\nSend"));
	}

	@Test
	public void chatSendsTextAndPicturesCopiesAndDeletesMessages() throws Exception {
		addUser(2, "Sam", "Lee");
		addMessage(2, 1, 1700000000, "Hi Alex");
		addMessage(2, 1, 1700000100, "Are you coming?");
		openInbox();
		tap("Sam Lee");
		ListView chat = (ListView) top().getView().findViewById(R.id.subpage_other_user_chat_listview);
		assertEquals(2, chat.getCount());

		// nothing typed: nothing is sent
		tap("Send");
		// conversation=1-2 counts messages between users 1 and 2; it is still two, the received
		// ones.
		assertEquals(2, serverList("user_chat_message?conversation=1-2").length());
		type("Write a message…", "On my way");
		tap("Send");
		// user_id=1 keeps only messages the signed-in user sent, so the new one is first and
		// alone.
		JSONArray messages = serverList("user_chat_message?conversation=1-2&user_id=1");
		assertEquals("On my way", messages.getJSONObject(0).getString("message"));
		assertEquals(2, messages.getJSONObject(0).getInt("to_user_id"));
		assertEquals(3, chat.getCount());

		// The row is scrolled into view before the long press, because a ListView only has views
		// for rows on screen.
		longPress(scrollTo(chat, "Hi Alex"));
		tapInDialog("Copy");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the message text on the system clipboard.
		assertEquals("Hi Alex", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		longPress(scrollTo(chat, "On my way"));
		tapInDialog("Delete message");
		tapInDialog("Yes");
		// Deleting removes both the server record and the row, leaving the two received messages.
		assertEquals(0, serverList("user_chat_message?conversation=1-2&user_id=1").length());
		assertEquals(2, chat.getCount());

		tap("📷");
		pickPictureFromLibrary();
		// The camera button sends the library picture as a message whose image_url points to an
		// upload.
		messages = serverList("user_chat_message?conversation=1-2&user_id=1");
		assertEquals(1, messages.length());
		assertTrue(messages.toString(), messages.getJSONObject(0).getString("image_url").contains("/uploaded_image/"));
		assertEquals(3, chat.getCount());
	}

	@Test
	public void aChatNotificationRefreshesTheSendersRowOfTheOpenInbox() throws Exception {
		addUser(2, "Sam", "Lee");
		addMessage(2, 1, 1700000000, "Hi Alex");
		openInbox();
		pushMessageOfSam(1700000100, "Are you coming?");
		// The pushed message becomes the text of the sender's row at the top of the inbox.
		assertTrue(shown(), shown().startsWith("Inbox\nSam Lee\nAre you coming?\n"));
	}

	@Test
	public void aChatNotificationShowsTheMessageInTheOpenChat() throws Exception {
		addUser(2, "Sam", "Lee");
		addMessage(2, 1, 1700000000, "Hi Alex");
		openInbox();
		tap("Sam Lee");
		pushMessageOfSam(1700000100, "Are you coming?");
		// The open chat gains the pushed message as its second row.
		assertEquals(2, ((ListView) top().getView().findViewById(R.id.subpage_other_user_chat_listview)).getCount());
		assertTrue(shown(), shown().contains("Are you coming?"));
	}

	@Test
	public void aChatNotificationRaisesTheFeedTabsCount() throws Exception {
		addUser(2, "Sam", "Lee");
		openInbox();
		pushMessageOfSam(1700000100, "Are you coming?");
		// The feed tab's badge shows one unread message, and find returns null when that text is
		// absent.
		assertNotNull(find(activity.findViewById(R.id.main_view_tabs_container_normal).findViewById(R.id.main_view_tab_feed), "1"));
	}

	@Test
	public void aChatNotificationLeavesTheMessageUnreadWhileTheProfileTabShows() throws Exception {
		addUser(2, "Sam", "Lee");
		pushOnSamsProfileTab();
		// Only the message seeded before the chat was opened is read, so the pushed one stays
		// unread and one system notification is posted for it.
		assertEquals(1, serverList("user_chat_message?conversation=1-2&read=true").length());
		assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aChatShownAgainByBackShowsAndReadsTheMessagePushedWhileCovered() throws Exception {
		addUser(2, "Sam", "Lee");
		// A picture-only message from user 2 shows the left image view. Tapping it covers the chat
		// with the full image while the push arrives.
		addMessage(2, 1, 1700000000, null).put("image_url", "/a.png");
		openInbox();
		tap("Sam Lee");
		tapId(R.id.component_chat_list_element_left_imageView);
		assertTrue(top() instanceof FullImageSubPage);
		pushMessageOfSam(1700000100, "Are you coming?");
		back();
		assertTrue(shown(), shown().contains("Are you coming?"));
		// Once back shows the chat again, both messages are read.
		assertEquals(2, serverList("user_chat_message?conversation=1-2&read=true").length());
	}

	@Test
	public void myPictureMessageShowsItsPictureOnMySide() throws Exception {
		addUser(2, "Sam", "Lee");
		// Sender 1 is the signed-in user, so the picture sits in the right-side image view.
		addMessage(1, 2, 1700000000, null).put("image_url", "/a.png");
		openInbox();
		tap("Sam Lee");
		tapId(R.id.component_chat_list_element_right_imageView);
		assertTrue(top() instanceof FullImageSubPage);
	}

	@Test
	public void aPageClosedOverTheProfileTabLeavesThePushedMessageUnread() throws Exception {
		// The curriculum gives the profile its Program of study row. Opening and closing that page
		// over the Profile tab must leave the pushed message unread.
		addUser(2, "Sam", "Lee").put("curriculum", new JSONObject().put("degree_name", "Bachelor of Science"));
		pushOnSamsProfileTab();
		tap("Program of study");
		back();
		assertEquals(1, serverList("user_chat_message?conversation=1-2&read=true").length());
	}

	@Test
	public void backToTheInboxAfterAPushOnTheProfileTabShowsTheSendersNewMessage() throws Exception {
		addUser(2, "Sam", "Lee");
		pushOnSamsProfileTab();
		back();
		// The trailing 1 is the sender's unread count, for the pushed message.
		assertTrue(shown(), shown().startsWith("Inbox\nSam Lee\nAre you coming?\nNov 14, 2023 at 10:15pm\n1"));
	}

	@Test
	public void readingAConversationLowersTheFeedTabsCount() throws Exception {
		addUser(2, "Sam", "Lee");
		addUser(3, "Jo", "Park");
		addMessage(2, 1, 1700000000, "Hi Alex");
		addMessage(2, 1, 1700000100, "Are you coming?");
		addMessage(3, 1, 1700000200, "Lunch?");
		openInbox();
		View feedTab = activity.findViewById(R.id.main_view_tabs_container_normal).findViewById(R.id.main_view_tab_feed);
		// The badge counts all three unread messages. Opening user 2's conversation reads two of
		// them and leaves one.
		assertNotNull(find(feedTab, "3"));
		tap("Sam Lee");
		assertNotNull(find(feedTab, "1"));
	}

	@Test
	public void theChatTabOfAnotherUserFollowsTheChatGate() throws Exception {
		// With this status value, the other user's Chat tab label is absent, and forcing the tab
		// by id shows no Send.
		seed.getJSONArray("user").getJSONObject(0).put("status", 2);
		addUser(3, "Jo", "Park");
		start("student@example.edu");
		openProfileTab();
		tap("Search users");
		type("Search users", "Park");
		idle();
		tap("Jo Park");
		assertNull(shown(), find(top().getView(), "Chat"));
		tapId(R.id.subpage_other_user_tab_chat);
		assertFalse(shown(), shown().contains("Send"));
	}

	@Test
	public void inboxListsConversationsWithUnreadCountsOpensAndDeletesThem() throws Exception {
		addUser(2, "Sam", "Lee");
		addUser(4, "Kim", "Ray");
		addMessage(2, 1, 1700000000, "Hi Alex");
		addMessage(2, 1, 1700000100, "Are you coming?");
		addMessage(1, 4, 1700000050, "See you");
		openInbox();
		// User 2's conversation comes first, with its two unread messages counted after the time.
		assertTrue(shown(), shown().startsWith("Inbox\nSam Lee\nAre you coming?\nNov 14, 2023 at 10:15pm\n2\nKim Ray\nSee you\n"));

		tap("Sam Lee");
		assertSame(SubpageContext.class, top().getClass());
		back();
		assertSame(InboxPage.class, top().getClass());
		// Opening the conversation read it, so no count follows the time anymore.
		assertTrue(shown(), shown().startsWith("Inbox\nSam Lee\nAre you coming?\nNov 14, 2023 at 10:15pm\nKim Ray"));

		View kimRow = find(inboxList(), "Kim Ray");
		int position = inboxList().getPositionForView(kimRow);
		// The long press is made by calling the list's listener directly with the row's position
		// and id.
		inboxList().getOnItemLongClickListener().onItemLongClick(inboxList(), kimRow, position, inboxList().getItemIdAtPosition(position));
		idle();
		tapInDialog("Delete conversation");
		tapInDialog("No");
		assertTrue(shown(), shown().contains("Kim Ray"));
		inboxList().getOnItemLongClickListener().onItemLongClick(inboxList(), kimRow, position, inboxList().getItemIdAtPosition(position));
		idle();
		tapInDialog("Delete conversation");
		tapInDialog("Yes");
		assertFalse(shown(), shown().contains("Kim Ray"));
		// Yes deletes only that conversation's messages; the other conversation keeps its two.
		assertEquals(0, serverList("user_chat_message?conversation=1-4").length());
		assertEquals(2, serverList("user_chat_message?conversation=1-2").length());
	}
}
