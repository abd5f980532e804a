/*
 * Checks that UserSessionService keeps a sign-in in AppSettings. signIn fires each listener's user
 * callback and then its school callback. A second service built over the same context and settings
 * reads back the id, login state, session level, token and school. After signOut, a third instance
 * starts with no user, login state 0 and user id -1.
 */
package com.jalladex.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSessionServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * All three service instances share this one settings object and have no other link to each
	 * other, so the later instances can only get their values from what it holds.
	 */
	private final AppSettings settings = new AppSettings(context);

	@Test
	public void signedInUserSurvivesARestartUntilSignOut() {
		UserSessionService session = new UserSessionService(context, settings);
		final List<String> events = new ArrayList<>();
		session.addListener(new SessionListener() {
			@Override
			public void onUserChanged() {
				events.add("user");
			}

			@Override
			public void onSchoolChanged() {
				events.add("school");
			}
		});
		Session s = new Session();
		s.id = "token-1";
		User user = new User();
		user.id = 12;
		user.school_id = 5;
		session.signIn(s, user, false);
		// The order is part of the check: for a single signIn, the user callback fires before the
		// school callback.
		assertEquals(List.of("user", "school"), events);

		UserSessionService restored = new UserSessionService(context, settings);
		assertEquals(12, restored.getUserId());
		assertEquals(2, restored.getLoginState());
		assertEquals(1, restored.getSessionLevel());
		assertEquals("token-1", restored.getUserToken());
		assertEquals(Integer.valueOf(5), restored.getSelectedSchoolId());

		// Sign-out is called on the restored instance, not the original, so the fresh instance
		// after it shows the stored state itself was cleared.
		restored.signOut();
		UserSessionService afterSignOut = new UserSessionService(context, settings);
		assertNull(afterSignOut.getUser());
		assertEquals(0, afterSignOut.getLoginState());
		assertEquals(-1, afterSignOut.getUserId());
	}
}
