/*
 * Runs SLMAPIWebServiceCaller against an ApiStandIn server that is started before each test from a
 * small JSON seed and stopped after it. The seed holds one school and one user. Tests use both
 * styles the caller offers: post, get, getList and delete hand results to a callback the test
 * waits on, while execute blocks and returns an SLMAPIRequestResult with the code, body, resource
 * and any exception. They check a resource's full round trip, and that failures arrive as HTTP
 * codes with null resources.
 */
package com.jalladex.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import apistandin.ApiStandIn;

/** The client against the API stand-in: what goes out comes back, and errors reach the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SLMAPIWebServiceCallerTest {

	private static final String SEED = "{\"school\": [{\"id\": 1, \"name\": \"Main\", \"allowed_email_suffixes\": [\"@example.edu\"]}],"
			+ " \"user\": [{\"id\": 7, \"school_id\": 1, \"email\": \"ann@example.edu\", \"password\": \"right-pass\"}]}";

	private ApiStandIn server;
	private SLMAPIWebServiceCaller caller;

	@Before
	public void setUp() throws Exception {
		// The start URL gives port 0, and the caller takes its address from getBaseUrl after
		// start, not from that string.
		this.server = ApiStandIn.start("http://127.0.0.1:0/v1", new ByteArrayInputStream(SEED.getBytes(StandardCharsets.UTF_8)));
		this.caller = new SLMAPIWebServiceCaller(this.server.getBaseUrl(), "test-key");
	}

	@After
	public void tearDown() {
		this.server.stop();
	}

	@Test
	public void resourceGoesOutIsStoredAndComesBackWhole() throws Exception {
		// The course starts with id 0; the server assigns the real id, which is checked to be
		// positive.
		SchoolCourse course = new SchoolCourse(0, "Algebra", "MATH 101", "Groups & rings");
		SchoolCourseTime time = new SchoolCourseTime(0, 3, 0, 1, -1, 1900000000L, 32400, 37800, 2, "Hall B", 45.5, -73.5);
		// section_name is set after construction, so the round trip also covers a field outside
		// the constructor.
		time.section_name = "A";
		course.time_info.add(time);

		PostRequestCallBack<SchoolCourse> posted = new PostRequestCallBack<>();
		this.caller.post("school_course", course, SchoolCourse.class, posted);
		SchoolCourse created = SLMAPIRequestResult.getResource(posted.waitAndGetResult());
		assertNotNull(created);
		assertTrue(created.id > 0);

		GetRequestCallBack<ResourcesListResource<SchoolCourse>> listed = new GetRequestCallBack<>();
		// Searching "algebra" in lower case is expected to find the course titled "Algebra".
		this.caller.getList("school_course", Collections.singletonMap("search", "algebra"), SchoolCourse.class, listed);
		ResourcesListResource<SchoolCourse> list = SLMAPIRequestResult.getResource(listed.waitAndGetResult());
		assertEquals(1, list.resourcesList.size());
		SchoolCourse back = list.resourcesList.get(0);

		// Copying the assigned id onto the original makes its JSON comparable with the fetched
		// copy, so any other field lost or changed fails the equality.
		course.id = created.id;
		assertEquals(course.toJSONObject().toString(), back.toJSONObject().toString());
		assertEquals("A", back.time_info.get(0).section_name);
		assertEquals(1900000000L, back.time_info.get(0).active_until);
	}

	@Test
	public void signInChecksThePassword() throws Exception {
		// execute returns the result directly; code 201 with user_id 7 shows the session belongs
		// to the seeded user.
		SLMAPIRequestResult<Session> right = this.caller.execute("POST", "session",
				null, new JSONObject().put("email", "ann@example.edu").put("password", "right-pass"), Session.class);
		assertEquals(201, right.getHttpResponseCode());
		assertEquals(7, right.resource.user_id);
		assertNotNull(right.resource.id);

		final AtomicReference<String> error = new AtomicReference<>();
		PostRequestCallBack<Session> wrong = new PostRequestCallBack<Session>() {
			@Override
			protected void requestResult(Session session, int code, String body) {
				// A null session concatenates as "null", so the expected "null 403 password" means
				// no session, code 403 and body "password".
				error.set(session + " " + code + " " + body);
			}
		};
		this.caller.post("session", new JSONObject().put("email", "ann@example.edu").put("password", "wrong"), Session.class, wrong);
		wrong.waitForRequestCompletion();
		assertEquals("null 403 password", error.get());
	}

	@Test
	public void notFoundAndConflictReachTheCallbacks() throws Exception {
		final AtomicReference<String> missing = new AtomicReference<>();
		GetRequestCallBack<User> get = new GetRequestCallBack<User>() {
			@Override
			protected void requestResult(User user, int code, String body) {
				missing.set(user + " " + code);
			}
		};
		// The seed has no user 99, so the get reports 404 with a null user and the delete reports
		// false.
		this.caller.get(SLMAPIWebServiceCaller.path(User.class, 99), null, User.class, get);
		get.waitForRequestCompletion();
		assertEquals("null 404", missing.get());

		final AtomicReference<Boolean> deleted = new AtomicReference<>();
		DeleteRequestCallBack<User> delete = new DeleteRequestCallBack<User>() {
			@Override
			protected void requestResult(boolean success) {
				deleted.set(success);
			}
		};
		this.caller.delete("user/99", null, User.class, delete);
		delete.waitForRequestCompletion();
		assertFalse(deleted.get());

		User taken = new User();
		// This email differs from the seeded one only in letter case, and the test expects it to
		// be refused with 409 and body "email", so emails must be compared regardless of case.
		taken.email = "ANN@example.edu";
		taken.school_id = 1;
		SLMAPIRequestResult<User> conflict = this.caller.execute("POST", "user", null, taken, User.class);
		assertNull(conflict.resource);
		assertEquals(Integer.valueOf(409), SLMAPIRequestResult.getHttpResponseCode(conflict));
		assertEquals("email", conflict.getHttpResponseBody());

		// An address outside the school's allowed suffixes gives 403 instead.
		taken.email = "bob@elsewhere.org";
		assertEquals(403, this.caller.execute("POST", "user", null, taken, User.class).getHttpResponseCode());
	}

	@Test
	public void noServerGivesCodeMinusOne() throws Exception {
		// Starting and then stopping a server leaves a base URL nothing listens on, so the call
		// fails at connection and is expected to give code -1 with a recorded exception, not to
		// throw.
		ApiStandIn stopped = ApiStandIn.start("http://127.0.0.1:0/v1", new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8)));
		stopped.stop();
		SLMAPIWebServiceCaller offline = new SLMAPIWebServiceCaller(stopped.getBaseUrl(), null);
		SLMAPIRequestResult<User> result = offline.execute("GET", "user/7", null, null, User.class);
		assertEquals(-1, result.getHttpResponseCode());
		assertNotNull(result.exception);
	}
}
