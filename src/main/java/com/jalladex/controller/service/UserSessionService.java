package com.jalladex.controller.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.controller.service.settings.SettingsListener;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's session: the session and user resources from the server, the login state
 * (0 signed out, 1 signing in, 2 signed in) and the session level (0 guest, 1 signed in, 2 signed
 * in and onboarding needed). The session, the user and the levels are kept in the
 * SharedPreferences file "UserSession", so a restart keeps the signed-in user. The selected school
 * is the user's school when signed in, else the school picked in the settings.
 */
public class UserSessionService {

	private static final String PREFS = "UserSession";

	@NonNull private final SharedPreferences prefs;
	@NonNull private final AppSettings appSettings;
	private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();

	@Nullable private Session session;
	@Nullable private User user;
	private int loginState;
	private int sessionLevel;
	@Nullable private Integer lastSchoolId;

	public UserSessionService(@NonNull Context context, @NonNull AppSettings appSettings) {
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		this.appSettings = appSettings;
		this.session = read(Session.class, "session");
		this.user = read(User.class, "user");
		// A sign-in cut short by the end of the process does not survive it.
		this.loginState = user == null ? 0 : 2;
		this.sessionLevel = user == null ? 0 : prefs.getInt("sessionLevel", 1);
		this.lastSchoolId = getSelectedSchoolId();
		appSettings.addListener(new SettingsListener() {
			@Override
			public void onSettingsChanged() {
				checkSchoolChanged();
			}
		});
	}

	@Nullable
	private <T extends AbstractResource> T read(@NonNull Class<T> type, @NonNull String key) {
		String json = prefs.getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			return ResourceFactory.parseResource(type, json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String write(@Nullable AbstractResource resource) {
		try {
			return resource == null ? null : resource.toJSONString(0);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void save() {
		prefs.edit().putString("session", write(session)).putString("user", write(user))
				.putInt("sessionLevel", sessionLevel).apply();
	}

	public void addListener(@Nullable SessionListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(@Nullable SessionListener listener) {
		listeners.remove(listener);
	}

	// region state

	@Nullable
	public User getUser() {
		return user;
	}

	@Nullable
	public User getCurrentUser() {
		return user;
	}

	/**
	 * The signed-in user's id, -1 for a guest.
	 */
	public int getUserId() {
		User u = user;
		return u == null ? -1 : u.id;
	}

	@Nullable
	public Session getSession() {
		return session;
	}

	/**
	 * The token signing the user's requests (the session id), null for a guest.
	 */
	@Nullable
	public String getUserToken() {
		Session s = session;
		return s == null ? null : s.id;
	}

	public int getLoginState() {
		return loginState;
	}

	public int getSignInState() {
		return loginState;
	}

	public int getSessionState() {
		return loginState;
	}

	public boolean isLoggedOut() {
		return user == null;
	}

	public int getSessionLevel() {
		return sessionLevel;
	}

	@Nullable
	public Integer getSelectedSchoolId() {
		User u = user;
		return u != null ? Integer.valueOf(u.school_id) : appSettings.getSelectedSchool();
	}

	@Nullable
	public Integer getSelectedClientId() {
		return appSettings.getSelectedClientId();
	}

	/**
	 * Why the user may not add items to the schedule: "signed_out" for a guest, null when allowed.
	 */
	@Nullable
	public String getAddRestriction() {
		return user == null ? "signed_out" : null;
	}

	// endregion

	// region changes

	/**
	 * A sign-in request started: login state 1 until signIn or signOut.
	 */
	public void setSigningIn() {
		setLoginState(1);
		for (SessionListener l : listeners) {
			l.onWaitStateChanged(true);
		}
	}

	/**
	 * Signed in (or signed up): stores the session and user, level 1 or 2 when onboarding is needed.
	 */
	public void signIn(@NonNull Session session, @NonNull User user, boolean needsOnboarding) {
		this.session = session;
		this.user = user;
		this.sessionLevel = needsOnboarding ? 2 : 1;
		save();
		for (SessionListener l : listeners) {
			l.onWaitStateChanged(false);
		}
		setLoginState(2);
		notifyUserChanged();
		notifyLevelChanged();
		checkSchoolChanged();
	}

	/**
	 * Forgets the session and user: back to a guest.
	 */
	public void signOut() {
		boolean hadUser = user != null;
		this.session = null;
		this.user = null;
		this.sessionLevel = 0;
		save();
		for (SessionListener l : listeners) {
			l.onWaitStateChanged(false);
		}
		setLoginState(0);
		if (hadUser) {
			notifyUserChanged();
			notifyLevelChanged();
		}
		checkSchoolChanged();
	}

	/**
	 * The same user's data came back updated from the server.
	 */
	public void updateUser(@NonNull User updated) {
		this.user = updated;
		save();
		for (SessionListener l : listeners) {
			l.onUserProfileChanged();
			l.userDataUpdated();
			l.onSessionChanged();
		}
		checkSchoolChanged();
	}

	public void setSessionLevel(int level) {
		if (level != sessionLevel) {
			sessionLevel = level;
			save();
			notifyLevelChanged();
		}
	}

	private void setLoginState(int state) {
		if (state == loginState) {
			return;
		}
		loginState = state;
		for (SessionListener l : listeners) {
			l.onSessionStateChanged();
			l.loginStateChanged(state == 2);
			l.onSessionChanged();
		}
		appSettings.notifyConnectivityChanged();
	}

	private void notifyUserChanged() {
		for (SessionListener l : listeners) {
			l.onUserChanged();
			l.onSessionChanged();
		}
	}

	private void notifyLevelChanged() {
		for (SessionListener l : listeners) {
			l.onSessionLevelChanged();
		}
	}

	private void checkSchoolChanged() {
		Integer schoolId = getSelectedSchoolId();
		if (schoolId == null ? lastSchoolId == null : schoolId.equals(lastSchoolId)) {
			return;
		}
		lastSchoolId = schoolId;
		for (SessionListener l : listeners) {
			l.onSchoolChanged();
			l.onSessionChanged();
		}
	}

	/**
	 * The server ended the session (see SessionListener.onServiceEvent): the user is signed out
	 * and the listeners told why.
	 */
	public void onServiceEvent(int eventId, @Nullable Object errorObjectOrNull) {
		for (SessionListener l : listeners) {
			l.onServiceEvent(eventId, errorObjectOrNull);
		}
		signOut();
	}

	public void onNetworkError() {
		for (SessionListener l : listeners) {
			l.onNetworkError();
		}
	}

	public void onRestrictedPrivilege() {
		for (SessionListener l : listeners) {
			l.onRestrictedPrivilege();
		}
	}

	public void onAccountUnverified() {
		for (SessionListener l : listeners) {
			l.onAccountUnverified();
		}
	}

	// endregion
}
