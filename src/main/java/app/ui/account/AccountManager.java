/*
 * Defines access to the account's one state object, its badge data, its rating manager and its
 * listener list. The many default getters are aliases that all return getState(), so a change made
 * through any name is seen through all of them.
 */
package app.ui.account;

import androidx.annotation.NonNull;

import app.ui.model.listener.ModelListener;

/**
 * The account's data held from the server (client, school, personas, configuration, services,
 * social categories and groups) and the listeners told when it changes. The state goes by the
 * several names the pages use for it.
 */
public interface AccountManager {

	@NonNull AccountState getState();

	@NonNull AccountData getAccountData();

	@NonNull RatingManager getRatingManager();

	void addListener(@NonNull ModelListener listener);

	void removeListener(@NonNull ModelListener listener);

	/**
	 * Every alias below returns the same AccountState instance as getState(), not a view or a
	 * copy.
	 */
	default AccountState getAccountState() { return getState(); }

	default AccountState getCurrentAccount() { return getState(); }

	default AccountState getSchoolData() { return getState(); }

	default AccountState getSchoolSettings() { return getState(); }

	default AccountState getSchoolRepository() { return getState(); }

	default AccountState getSessionState() { return getState(); }

	default AccountState getSession() { return getState(); }

	default AccountState getAppDataStore() { return getState(); }

	default AccountState getFeatureFlags() { return getState(); }

	default AccountState getIntegrationSettings() { return getState(); }

	default AccountState getIntegrationStore() { return getState(); }

	default AccountState getCampusWallModel() { return getState(); }

	default AccountState getSocialGroupsModel() { return getState(); }

	default AccountState getConfigurationModel() { return getState(); }
}
