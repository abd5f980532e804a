package com.jalladex.controller.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.WlOverrides;
import com.oohlala.uclasol.R;
import com.jalladex.controller.service.settings.AppStateListener;
import com.jalladex.controller.service.settings.ConnectivityListener;
import com.jalladex.controller.service.settings.SettingsListener;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's settings, kept in the SharedPreferences file "AppSettings": the selected school and
 * client, the persona chosen for it, sandbox mode, the device calendars to sync, the rating
 * prompt state and the developer switches. Every change is reported to the listeners; changes of
 * what the app shows (school, persona, sandbox) also call AppStateListener.onStateRefresh.
 */
public class AppSettings {

	private static final String PREFS = "AppSettings";

	@NonNull private final Context context;
	@NonNull private final SharedPreferences prefs;
	private final List<SettingsListener> listeners = new CopyOnWriteArrayList<>();

	public AppSettings(@NonNull Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void addListener(@Nullable SettingsListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(@Nullable SettingsListener listener) {
		listeners.remove(listener);
	}

	private void notifySettingsChanged(boolean stateChanged) {
		for (SettingsListener listener : listeners) {
			listener.onSettingsChanged();
			if (stateChanged && listener instanceof AppStateListener) {
				((AppStateListener) listener).onStateRefresh();
			}
		}
	}

	void notifyConnectivityChanged() {
		for (SettingsListener listener : listeners) {
			if (listener instanceof ConnectivityListener) {
				((ConnectivityListener) listener).onConnectivityChanged();
			}
		}
	}

	private void putBoolean(@NonNull String key, boolean value, boolean stateChanged) {
		prefs.edit().putBoolean(key, value).apply();
		notifySettingsChanged(stateChanged);
	}

	// region school, client and persona

	/**
	 * The id of the school picked on the welcome pages, or null when none is picked.
	 */
	@Nullable
	public Integer getSelectedSchool() {
		return prefs.contains("selectedSchoolId") ? prefs.getInt("selectedSchoolId", 0) : null;
	}

	/**
	 * Picks a school (null: none). A new school drops the persona chosen for the previous one.
	 */
	public void setSelectedSchool(@Nullable Integer schoolId, @Nullable Integer clientId) {
		Integer previous = getSelectedSchool();
		SharedPreferences.Editor editor = prefs.edit();
		if (schoolId == null) {
			editor.remove("selectedSchoolId");
		} else {
			editor.putInt("selectedSchoolId", schoolId);
		}
		if (clientId == null) {
			editor.remove("selectedClientId");
		} else {
			editor.putInt("selectedClientId", clientId);
		}
		if (schoolId == null || !schoolId.equals(previous)) {
			editor.remove("persona").remove("schoolSelectionDone");
		}
		editor.apply();
		notifySettingsChanged(true);
	}

	/**
	 * The client of the selected school, else the sandbox client, else the app's own client.
	 */
	@Nullable
	public Integer getSelectedClientId() {
		if (prefs.contains("selectedClientId")) {
			return prefs.getInt("selectedClientId", 0);
		}
		if (prefs.contains("sandboxClientId")) {
			return prefs.getInt("sandboxClientId", 0);
		}
		return WlOverrides.getClientId(context);
	}

	/**
	 * True once a school is picked and its persona question answered (even with no persona).
	 */
	public boolean isSchoolSelectionDone() {
		return getSelectedSchool() != null && prefs.getBoolean("schoolSelectionDone", false);
	}

	/**
	 * The picked school is kept across runs, so its branding stays.
	 */
	public boolean isSchoolRemembered() {
		return isSchoolSelectionDone();
	}

	@Nullable
	public SchoolPersona getCurrentPersona() {
		String json = prefs.getString("persona", null);
		if (json == null) {
			return null;
		}
		try {
			return ResourceFactory.parseResource(SchoolPersona.class, json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the persona chosen for the selected school (null: the school runs without one), which
	 * completes the school selection. Only another persona refreshes the state; the same persona
	 * again, once the selection is done, changes nothing and is told to no one (a reload).
	 */
	public void setCurrentPersona(@Nullable SchoolPersona persona) {
		setCurrentPersona(persona, false);
	}

	private void setCurrentPersona(@Nullable SchoolPersona persona, boolean picked) {
		SchoolPersona previous = getCurrentPersona();
		boolean wasDone = isSchoolSelectionDone();
		String json = null;
		try {
			json = persona == null ? null : persona.toJSONString(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		prefs.edit().putString("persona", json).putBoolean("schoolSelectionDone", true).apply();
		boolean changed = previous == null ? persona != null : persona == null || previous.id != persona.id;
		if (changed || !wasDone || picked) {
			notifySettingsChanged(changed);
		}
	}

	@Nullable
	public SchoolPersona getPersona() {
		return getCurrentPersona();
	}

	/**
	 * A persona picked on a page: the same one again is told too, as the welcome pages close on it.
	 */
	public void setPersona(@Nullable SchoolPersona persona) {
		setCurrentPersona(persona, persona != null);
	}

	/**
	 * A school persona kept apart from the chosen persona (getCurrentPersona): sign-up clears it.
	 */
	public boolean hasSchoolPersona() {
		return prefs.contains("schoolPersonaId");
	}

	public void setSchoolPersona(@Nullable SchoolPersona persona) {
		SharedPreferences.Editor editor = prefs.edit();
		(persona == null ? editor.remove("schoolPersonaId") : editor.putInt("schoolPersonaId", persona.id)).apply();
	}

	/**
	 * A persona with login requirement 1 needs a signed-in user.
	 */
	public boolean isLoginRequired() {
		SchoolPersona persona = getCurrentPersona();
		return persona != null && persona.login_requirement == 1;
	}

	/**
	 * Guests may use the app once the school selection is done and its persona needs no login.
	 */
	public boolean isGuestAccessEnabled() {
		return isSchoolSelectionDone() && !isLoginRequired();
	}

	/**
	 * White-label switch (R.bool.visitor_sign_in_locked): guests may not sign in from the app.
	 */
	public boolean isVisitorLocked() {
		return context.getResources().getBoolean(R.bool.visitor_sign_in_locked);
	}

	/**
	 * White-label switch (R.bool.use_helmet_icons) for the profile tab icons.
	 */
	public boolean useHelmetIcons() {
		return context.getResources().getBoolean(R.bool.use_helmet_icons);
	}

	// endregion

	// region sandbox

	public boolean isSandboxMode() {
		return prefs.contains("sandboxClientId");
	}

	/**
	 * A client switches the app to its sandbox schools; null goes back to production.
	 */
	public void setSandboxClient(@Nullable Client client) {
		SharedPreferences.Editor editor = prefs.edit().remove("selectedSchoolId").remove("selectedClientId")
				.remove("persona").remove("schoolSelectionDone");
		if (client == null) {
			editor.remove("sandboxClientId");
		} else {
			editor.putInt("sandboxClientId", client.id);
		}
		editor.apply();
		notifySettingsChanged(true);
	}

	// endregion

	// region device calendars

	/**
	 * The calendars mirrored into the device calendars ("MY_EVENTS", "MY_TODOS", "MY_EXAMS" or a
	 * user calendar id). The set returned is a copy.
	 */
	@NonNull
	public Set<String> getCalendarIds() {
		return new TreeSet<>(prefs.getStringSet("calendarIds", new TreeSet<String>()));
	}

	public void addCalendarId(@NonNull String calendarId) {
		Set<String> ids = getCalendarIds();
		if (ids.add(calendarId)) {
			prefs.edit().putStringSet("calendarIds", ids).apply();
			notifySettingsChanged(false);
		}
	}

	public void removeCalendarId(@NonNull String calendarId) {
		Set<String> ids = getCalendarIds();
		if (ids.remove(calendarId)) {
			prefs.edit().putStringSet("calendarIds", ids).apply();
			notifySettingsChanged(false);
		}
	}

	// endregion

	// region rating prompt

	public boolean isRatingShown() {
		return prefs.getBoolean("ratingShown", false);
	}

	public void setRatingShown(boolean shown) {
		putBoolean("ratingShown", shown, false);
	}

	/**
	 * How many times the app became visible since the rating prompt was last put off.
	 */
	public int getVisibleCount() {
		return prefs.getInt("visibleCount", 0);
	}

	public void setVisibleCount(int count) {
		prefs.edit().putInt("visibleCount", count).apply();
	}

	// endregion

	// region developer switches

	/**
	 * Opens the developer console's log capture when the app starts.
	 */
	public boolean isStartConsoleOnLaunch() {
		return prefs.getBoolean("startConsoleOnLaunch", false);
	}

	public void setStartConsoleOnLaunch(boolean enabled) {
		putBoolean("startConsoleOnLaunch", enabled, false);
	}

	public boolean isKeepCookies() {
		return prefs.getBoolean("keepCookies", false);
	}

	public void setKeepCookies(boolean keep) {
		putBoolean("keepCookies", keep, false);
	}

	public boolean isIntegrationDevEnv() {
		return prefs.getBoolean("integrationDevEnv", false);
	}

	public void setIntegrationDevEnv(boolean devEnv) {
		putBoolean("integrationDevEnv", devEnv, false);
	}

	/**
	 * Developer setting: error dialogs do not close the dialogs already open.
	 */
	public boolean keepsDialogsOpen() {
		return prefs.getBoolean("keepDialogsOpen", false);
	}

	// endregion
}
