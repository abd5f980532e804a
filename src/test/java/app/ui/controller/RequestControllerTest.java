/*
 * Integration tests that drive RequestController against a running ApiStandIn server, with the app
 * launched and signed in as the seed student. Test records are created directly on the server
 * through a second caller, admin, and then read back through the app's controller. Callbacks
 * complete only while the main looper is pumped, which await does in short slices. The tests cover
 * chat send and read-back, calendar filtering, event creation reaching the schedule, and the
 * failure of an inactive controller.
 */
package app.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.StartApp;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.data.calendarsync.requests.userevent.CreateEventRequest;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import apistandin.ApiStandIn;

/**
 * RequestController against the API stand-in, signed in as the seed student.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestControllerTest {

	private ApiStandIn api;
	/**
	 * Posts records straight to the server without going through the app's RequestController, so
	 * test data exists before the app asks for it.
	 */
	private SLMAPIWebServiceCaller admin;
	private AppController controller;

	@Before
	public void start() throws Exception {
		// The seed text is read once and given both to the server and to StartApp.launch, so both
		// sides start from the same data.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/apistandin/seed.json")), StandardCharsets.UTF_8);
		try (InputStream config = new FileInputStream("src/main/res/raw/wl_config.json");
				InputStream seedIn = new ByteArrayInputStream(seed.getBytes(StandardCharsets.UTF_8))) {
			api = ApiStandIn.startFromConfig(config, seedIn);
		}
		admin = new SLMAPIWebServiceCaller(api.getBaseUrl(), null);
		MainActivity activity = StartApp.launch(api, seed, "student@example.edu");
		// Runs the looper so launch and sign-in can settle before the controller is used.
		StartApp.runLooper(1000);
		controller = activity.getAppController();
	}

	@After
	public void stop() {
		StartApp.destroy();
		api.stop();
	}

	/**
	 * Pumps the looper with runLooper(20) up to 200 times until the callback completes. The
	 * assertion then fails the test instead of leaving waitAndGetResult to block when the callback
	 * never completes.
	 */
	private static <T> T await(AbstractRequestCallBack<T> callback) throws InterruptedException {
		for (int i = 0; i < 200 && !callback.isCompleted(); i++) {
			StartApp.runLooper(20);
		}
		assertTrue(callback.isCompleted());
		return callback.waitAndGetResult().resource;
	}

	@Test
	public void aSentChatMessageIsReadBackInTheConversation() throws Exception {
		// Creates the conversation partner on the server; its id is the target of both the send
		// and the read.
		User friend = admin.execute("POST", "user", null, new JSONObject().put("email", "friend@example.edu")
				.put("password", "pw").put("school_id", 1), User.class).resource;
		UserChatMessage message = new UserChatMessage();
		message.message = "hello";
		message.message_ref_id = "ref-1";
		AbstractRequestCallBack<UserChatMessage> sent = new GetRequestCallBack<>();
		controller.getRequestController().sendUserChatMessage(friend.id, message, sent);
		// A positive id shows that the server stored the message and returned it to the callback.
		assertTrue(await(sent).id > 0);

		AbstractRequestCallBack<ResourcesListResource<UserChatMessage>> read = new GetRequestCallBack<>();
		controller.getRequestController().getUserChatMessages(friend.id, 1, 10, read);
		List<UserChatMessage> messages = await(read).resourcesList;
		assertEquals(1, messages.size());
		assertEquals("hello", messages.get(0).message);
		assertEquals("ref-1", messages.get(0).message_ref_id);
	}

	@Test
	public void schoolCalendarsLeaveOutUsersOwnAndUnsubscribedOnes() throws Exception {
		// Each row is name, is_subscribed, user_id. With the subscribed flag false, Sports and
		// Arts come back (2). With it true, only Sports comes back (1). Mine, with user_id 1, is
		// left out both times.
		String[][] calendars = {{"Sports", "true", "0"}, {"Arts", "false", "0"}, {"Mine", "true", "1"}};
		for (String[] c : calendars) {
			admin.execute("POST", "user_calendar", null, new JSONObject().put("name", c[0]).put("is_subscribed", Boolean.parseBoolean(c[1]))
					.put("user_id", Integer.parseInt(c[2])).put("school_id", 1).put("type", 5), UserCalendar.class);
		}
		AbstractRequestCallBack<ResourcesListResource<UserCalendar>> all = new GetRequestCallBack<>();
		controller.getRequestController().getSchoolCalendars(5, false, 0, 20, all);
		assertEquals(2, await(all).resourcesList.size());

		AbstractRequestCallBack<ResourcesListResource<UserCalendar>> subscribed = new GetRequestCallBack<>();
		controller.getRequestController().getSchoolCalendars(5, true, 0, 20, subscribed);
		List<UserCalendar> found = await(subscribed).resourcesList;
		assertEquals(1, found.size());
		assertEquals("Sports", found.get(0).name);
	}

	@Test
	public void aCreatedEventReachesItsCallbackAndTheSchedule() throws Exception {
		final UserEvent[] created = new UserEvent[1];
		// The event starts an hour from now and lasts one hour (3600_000 ms each way).
		long start = System.currentTimeMillis() + 3600_000L;
		controller.getRequestController().sendCreateEventRequest(new CreateEventRequest(1, "Study group", start, start + 3600_000L)
				.setCallback(event -> created[0] = event));
		// This request reports through a lambda instead of an AbstractRequestCallBack, so the test
		// waits by pumping the looper until the array slot is filled.
		for (int i = 0; i < 200 && created[0] == null; i++) {
			StartApp.runLooper(20);
		}
		assertNotNull(created[0]);
		assertEquals("Study group", created[0].title);
		boolean inSchedule = false;
		// Matching by id checks that the schedule's own data holds the event, not only the
		// callback.
		for (UserEvent event : controller.getScheduleManager().getServiceData().getEvents()) {
			inSchedule |= event.id == created[0].id;
		}
		assertTrue(inSchedule);
	}

	@Test
	public void anInactiveControllerFailsAtOnceWithoutAnAnswer() throws Exception {
		controller.getRequestController().setActive(false);
		AbstractRequestCallBack<User> callback = new GetRequestCallBack<>();
		controller.getRequestController().getUser(1, callback);
		// Called straight away with no looper pumping, because the inactive controller completes
		// the callback without sending anything; the -1 response code marks that no HTTP answer
		// came.
		SLMAPIRequestResult<User> result = callback.waitAndGetResult();
		assertNull(result.resource);
		assertEquals(-1, result.getHttpResponseCode());
	}
}
