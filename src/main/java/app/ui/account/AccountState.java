/*
 * Holds the account data loaded from the server, each field read and written under the object's
 * lock. Each setter sends one Events callback after it releases the lock. The client is stored as
 * JSON in the "AccountState" SharedPreferences file and read back when the object is built. The
 * integration credentials live only in that file. clear() drops the loaded data but keeps the
 * client, the integrations and, when it is the selected one, the school. It then fires onCleared
 * so the loaders fill the store again.
 */
package app.ui.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.AppSettings;
import com.jalladex.controller.service.UserSessionService;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.UseAsMemberInfo;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.utils.tuple.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The account data held from the server: client and integrations, school and personas, app
 * configuration, campus services, social categories and groups, favorites, the "act as" member,
 * demo mode and the integration credentials. Every change is told to the account listeners
 * (AccountManagerImpl.Events). The client and the credentials are kept in the SharedPreferences
 * file "AccountState", so the update prompt can be shown from the last client before any load.
 */
public class AccountState {

	/**
	 * The listener events the state sends (AccountManagerImpl fans them out).
	 */
	interface Events {
		void onConfigurationChanged();

		void onServicesChanged();

		void onClientChanged();

		void onSchoolDataChanged();

		void onSocialDataChanged();

		void onFavoritesChanged();

		/** Everything was dropped: the loaders reload. */
		void onCleared();
	}

	/**
	 * Holds the serialized client under "client" and the credentials under "integrationUsername"
	 * and "integrationPassword".
	 */
	@NonNull private final SharedPreferences prefs;
	@NonNull private final AppSettings appSettings;
	@NonNull private final UserSessionService userSession;
	@NonNull private final Events events;

	@Nullable private Client client;
	@Nullable private List<IntegrationData> integrations;
	@Nullable private School school;
	@Nullable private List<SchoolPersona> personas;
	@Nullable private AppConfiguration configuration;
	@Nullable private List<CampusService> campusServices;
	@Nullable private List<SocialPostCategory> socialCategories;
	/**
	 * The groups and favorites lists are never null. Setters store copies, and getters return
	 * copies.
	 */
	@NonNull private List<SocialGroup> socialGroups = new ArrayList<>();
	@NonNull private List<UserFavorite> favorites = new ArrayList<>();
	@Nullable private Pair<UseAsMemberInfo, List<Channel>> actingMember;
	/**
	 * Not synchronized, not stored in the preferences, and fires no event.
	 */
	private boolean demoMode;
	private boolean academicAccountNotFound;
	@Nullable private AcademicAccount addedAcademicAccount;

	AccountState(@NonNull Context context, @NonNull AppSettings appSettings, @NonNull UserSessionService userSession,
			@NonNull Events events) {
		this.prefs = context.getSharedPreferences("AccountState", Context.MODE_PRIVATE);
		this.appSettings = appSettings;
		this.userSession = userSession;
		this.events = events;
		// A stored client that fails to parse leaves client null, as if none had been saved.
		String clientJson = prefs.getString("client", null);
		if (clientJson != null) {
			try {
				client = ResourceFactory.parseResource(Client.class, clientJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// region client and integrations

	@Nullable
	public synchronized Client getClient() {
		return client;
	}

	/**
	 * The last client known, kept across runs, for the update prompt.
	 */
	@Nullable
	public Client getPromptClient() {
		return getClient();
	}

	@Nullable
	public synchronized List<IntegrationData> getIntegrations() {
		return integrations;
	}

	/**
	 * Only this setter writes the "client" preference. The other setters keep their data in
	 * memory.
	 */
	public void setIntegrations(@Nullable Client client, @Nullable List<IntegrationData> integrations) {
		synchronized (this) {
			this.client = client;
			this.integrations = integrations;
			String json = null;
			try {
				// If serialization fails, json stays null and the stored client is removed, while
				// the new client is still held in memory.
				json = client == null ? null : client.toJSONString(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// SharedPreferences treats a null string as a removal, so a null client leaves nothing
			// for the next run to read.
			prefs.edit().putString("client", json).apply();
		}
		// Fires on the caller's thread, unlike notifyIntegrationsChanged.
		events.onClientChanged();
	}

	/**
	 * An integration's academic account changed: the listeners are told on the UI thread.
	 */
	public void notifyIntegrationsChanged() {
		// Posting to the main looper lets background work trigger UI callbacks safely, but the
		// event arrives later, not before this method returns.
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				events.onClientChanged();
			}
		});
	}

	/**
	 * Replaces the client and the school (null clears them, as when leaving sandbox mode).
	 */
	public void setClientAndSchools(@Nullable Client client, @Nullable School school) {
		// A null client also drops the integrations, while a non-null client keeps the current
		// ones. Likewise for school and personas. This fires onClientChanged and then
		// onSchoolDataChanged.
		setIntegrations(client, client == null ? null : integrations);
		setSchoolData(school, school == null ? null : personas);
	}

	// endregion

	// region school and personas

	@Nullable
	public synchronized School getSchool() {
		return school;
	}

	@Nullable
	public synchronized List<SchoolPersona> getPersonas() {
		return personas;
	}

	@Nullable
	public List<SchoolPersona> getSchoolPersonas() {
		return getPersonas();
	}

	@Nullable
	public synchronized SchoolPersona getPersonaById(int personaId) {
		// Linear search. Null when the personas are not loaded or no persona has that id.
		if (personas != null) {
			for (SchoolPersona persona : personas) {
				if (persona.id == personaId) {
					return persona;
				}
			}
		}
		return null;
	}

	/**
	 * The school data loaded from the server for the selected school.
	 */
	public void setSchoolData(@Nullable School school, @Nullable List<SchoolPersona> personas) {
		synchronized (this) {
			this.school = school;
			this.personas = personas;
		}
		events.onSchoolDataChanged();
	}

	/**
	 * The user picked this school (null: no school): it becomes the selected school and its data.
	 */
	public void setSchool(@Nullable School school, @Nullable List<SchoolPersona> personas) {
		// The selection is stored in the app settings before the data is set, so listeners of
		// onSchoolDataChanged see both.
		appSettings.setSelectedSchool(school == null ? null : school.id, school == null ? null : school.client_id);
		setSchoolData(school, personas);
	}

	/**
	 * The school's code (its short name), null without a school.
	 */
	@Nullable
	public synchronized String getSchoolCode() {
		return school == null ? null : school.short_name;
	}

	// endregion

	// region configuration and features

	@Nullable
	public synchronized AppConfiguration getConfiguration() {
		return configuration;
	}

	@Nullable
	public AppConfiguration getAppConfiguration() {
		return getConfiguration();
	}

	public void setConfiguration(@Nullable AppConfiguration configuration) {
		synchronized (this) {
			this.configuration = configuration;
		}
		events.onConfigurationChanged();
	}

	@Nullable
	public synchronized List<CampusService> getCampusServices() {
		return campusServices;
	}

	public void setServices(@Nullable List<CampusService> services) {
		synchronized (this) {
			this.campusServices = services;
		}
		events.onServicesChanged();
	}

	/**
	 * Each feature check below is false while no configuration is loaded, for example right after
	 * clear().
	 */
	public boolean isOptionEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.account_option_enabled;
	}

	public boolean isFeedEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.feed_enabled;
	}

	public boolean isFeedReadOnly() {
		AppConfiguration c = getConfiguration();
		return c != null && c.feed_read_only;
	}

	public boolean isGroupsEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.groups_enabled;
	}

	public boolean isFriendsEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.friends_enabled;
	}

	public boolean isEventsEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.events_enabled;
	}

	public boolean isActivitiesEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.activities_enabled;
	}

	public boolean isFormResponsesEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.form_responses_enabled;
	}

	public boolean isHealthWellnessEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.health_wellness_enabled;
	}

	public boolean isHealthPassEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.health_pass_enabled;
	}

	public boolean isLocationLogEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.location_log_enabled;
	}

	public boolean isAssessmentHistoryEnabled() {
		AppConfiguration c = getConfiguration();
		return c != null && c.assessment_history_enabled;
	}

	@Nullable
	public CampusLink getTestingCentersLink() {
		AppConfiguration c = getConfiguration();
		// Null both when there is no configuration and when the configuration has no link.
		return c == null ? null : c.testing_centers_link;
	}

	@Nullable
	public Integer getServiceProviderId() {
		AppConfiguration c = getConfiguration();
		return c == null ? null : c.service_provider_id;
	}

	/**
	 * Chat needs a verified, non-trial account and chat enabled in the configuration.
	 */
	public boolean isChatEnabled() {
		AppConfiguration c = getConfiguration();
		// Example: a signed-in user with status 2 (trial) gets false even when chat_enabled is
		// true.
		return c != null && c.chat_enabled && !isSignedOut() && !isUnverified() && !isTrial();
	}

	public boolean hasFeedAccess() {
		return !isSignedOut() && isFeedEnabled();
	}

	public boolean hasGroupAccess() {
		return !isSignedOut() && isGroupsEnabled();
	}

	public boolean hasCourseAccess() {
		AppConfiguration c = getConfiguration();
		// Course walls have no separate is…Enabled check; the configuration flag is read here
		// directly.
		return !isSignedOut() && c != null && c.course_walls_enabled;
	}

	public boolean hasInboxAccess() {
		return isChatEnabled();
	}

	// endregion

	// region user

	@Nullable
	public User getUser() {
		return userSession.getUser();
	}

	public boolean isSignedOut() {
		// Read live from the user session on every call, not cached in this state.
		return userSession.getUser() == null;
	}

	/**
	 * User status: 1 active, 0 waiting for the email verification, 2 trial account.
	 */
	public boolean isUnverified() {
		User user = userSession.getUser();
		return user != null && user.status == 0;
	}

	public boolean isTrial() {
		User user = userSession.getUser();
		return user != null && user.status == 2;
	}

	public boolean isDemoMode() {
		return demoMode;
	}

	public void setDemoMode(boolean demoMode) {
		// Changing demo mode tells no listener.
		this.demoMode = demoMode;
	}

	// endregion

	// region social

	@Nullable
	public synchronized SocialPostCategory getPostCategory(int categoryId) {
		if (socialCategories != null) {
			for (SocialPostCategory category : socialCategories) {
				if (category.id == categoryId) {
					return category;
				}
			}
		}
		return null;
	}

	/**
	 * The category of a post written on the general feed: the first that is not integrated, so
	 * that the post takes comments; null when there is none.
	 */
	@Nullable
	public synchronized SocialPostCategory getGeneralPostCategory() {
		// List order decides. With categories [integrated, plain, plain], the second one is
		// returned.
		if (socialCategories != null) {
			for (SocialPostCategory category : socialCategories) {
				if (!category.is_integrated) {
					return category;
				}
			}
		}
		return null;
	}

	public void setSocialCategories(@Nullable List<SocialPostCategory> categories) {
		synchronized (this) {
			this.socialCategories = categories;
		}
		events.onSocialDataChanged();
	}

	@Nullable
	public synchronized SocialGroup getGroupById(int groupId) {
		// socialGroups is never null, so no null check is needed, unlike the personas and
		// categories searches.
		for (SocialGroup group : socialGroups) {
			if (group.id == groupId) {
				return group;
			}
		}
		return null;
	}

	@NonNull
	public synchronized List<SocialGroup> getSocialGroups() {
		// Returns a snapshot, so callers may change or hold it without touching or racing the
		// state.
		return new ArrayList<>(socialGroups);
	}

	/**
	 * Package-private: only the account manager's user-data load writes the groups.
	 */
	void setSocialGroups(@NonNull List<SocialGroup> groups) {
		synchronized (this) {
			this.socialGroups = new ArrayList<>(groups);
		}
		events.onSocialDataChanged();
	}

	@NonNull
	public synchronized List<UserFavorite> getFavorites() {
		return new ArrayList<>(favorites);
	}

	public void setFavorites(@NonNull List<UserFavorite> favorites) {
		synchronized (this) {
			this.favorites = new ArrayList<>(favorites);
		}
		events.onFavoritesChanged();
	}

	/**
	 * Who the user posts as: a store with its chat channels, or null for the user.
	 */
	@Nullable
	public synchronized Pair<UseAsMemberInfo, List<Channel>> getActingMember() {
		return actingMember;
	}

	/**
	 * Changing the acting member fires the same social event as new categories or groups.
	 */
	public void setUseAsMember(@Nullable Pair<UseAsMemberInfo, List<Channel>> member) {
		synchronized (this) {
			this.actingMember = member;
		}
		events.onSocialDataChanged();
	}

	// endregion

	// region integration credentials

	@Nullable
	public IntegrationCredentials getCredentials() {
		String username = prefs.getString("integrationUsername", null);
		// A missing username means no credentials. A username without a stored password gets an
		// empty password.
		return username == null ? null : new IntegrationCredentials(username, prefs.getString("integrationPassword", ""));
	}

	public void setCredentials(@Nullable IntegrationCredentials credentials) {
		SharedPreferences.Editor editor = prefs.edit();
		if (credentials == null) {
			editor.remove("integrationUsername").remove("integrationPassword");
		} else {
			editor.putString("integrationUsername", credentials.username).putString("integrationPassword", credentials.password);
			// New credentials reset the "academic account not found" flag. Removing them leaves
			// the flag as it was.
			academicAccountNotFound = false;
		}
		editor.apply();
	}

	/**
	 * The same as setCredentials.
	 */
	public void saveCredentials(@Nullable IntegrationCredentials credentials) {
		setCredentials(credentials);
	}

	public void setAcademicAccountNotFound(boolean notFound) {
		this.academicAccountNotFound = notFound;
	}

	/**
	 * The academic account an integration login added (null: none), which the sync after it takes
	 * over and completes rather than adding another.
	 */
	public synchronized void setAddedAcademicAccount(@Nullable AcademicAccount account) {
		this.addedAcademicAccount = account;
	}

	@Nullable
	public synchronized AcademicAccount takeAddedAcademicAccount() {
		AcademicAccount account = addedAcademicAccount;
		addedAcademicAccount = null;
		return account;
	}

	// endregion

	/**
	 * Drops everything loaded but the client and its integrations (the client is kept for the update prompt).
	 */
	public void clear() {
		synchronized (this) {
			// The selected school's own data stays: sign-up reads it right after a persona change.
			if (school == null || !Integer.valueOf(school.id).equals(userSession.getSelectedSchoolId())) {
				school = null;
				personas = null;
			}
			// The client and integrations are not touched here, so the update prompt still has a
			// client after a clear.
			configuration = null;
			campusServices = null;
			socialCategories = null;
			socialGroups = new ArrayList<>();
			favorites = new ArrayList<>();
			actingMember = null;
		}
		// Fires after the lock is released. Through the manager this starts a reload of the user's
		// groups and favorites.
		events.onCleared();
	}
}
