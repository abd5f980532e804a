/*
 * Tracks one school integration for the signed-in user. loadAcademicAccount fetches the user's
 * academic account, and requestSyncWithCallback creates or updates it with credentials; both
 * replace the held account from a background runnable and notify the store. While the server
 * reports sign-in running, pollWhileSigningIn reloads it on a timer. Credentials live in the
 * AccountState store, and the status getters read whichever account snapshot is held, with
 * fallbacks when none is.
 */
package com.jalladex.controller.service.integration;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.account.AccountState;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.UserSessionService;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.StringUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One integration of the school (IntegrationData) and the signed-in user's academic account in it:
 * the account is loaded from the server and a sync with the user's credentials is asked of it.
 * Status codes are the account's: SSO 1 none, 3 running, 4 done; sync 1 start failed, 2 started,
 * 3 succeeded, 4 failed.
 */
public class IntegrationService {

	/**
	 * Told when the server refuses a sync: its HTTP code and the field it names, if any.
	 */
	public interface SyncErrorListener {
		void onSyncError(@Nullable Integer errorCode, @Nullable String errorField);
	}

	@NonNull private final REService service;
	@NonNull private final IntegrationData integrationData;
	@NonNull private final AccountState store;
	/**
	 * Written from background runnables and read elsewhere, hence volatile; each getter copies it
	 * once, so its null check and its read see the same account.
	 */
	@Nullable private volatile AcademicAccount academicAccount;
	/**
	 * True while a reload is posted, so at most one timer is pending.
	 */
	private volatile boolean polling;

	public IntegrationService(@NonNull REService service, @NonNull IntegrationData integrationData, @NonNull AccountState store) {
		this.service = service;
		this.integrationData = integrationData;
		this.store = store;
	}

	@NonNull
	public IntegrationData getIntegrationData() {
		return integrationData;
	}

	@Nullable
	public AcademicAccount getAcademicAccount() {
		return academicAccount;
	}

	/**
	 * Loads the user's academic account for this integration in the background.
	 */
	public void loadAcademicAccount() {
		final User user = service.getUserSessionService().getUser();
		if (user == null) {
			// With nobody signed in the account is cleared, without telling the store.
			academicAccount = null;
			return;
		}
		final SLMAPIWebServiceCaller caller = service.createWebServiceCaller();
		SLMAPIWebServiceCaller.runAsync(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("integration_id", integrationData.id);
				params.put("user_id", user.id);
				ResourcesListResource<AcademicAccount> list = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(
						caller.executeList("GET", SLMAPIWebServiceCaller.getResourcePath(AcademicAccount.class), params, null, AcademicAccount.class));
				// On a failed request the held account stays, and neither notify nor poll happens.
				if (list != null && list.resourcesList != null) {
					List<AcademicAccount> accounts = list.resourcesList;
					// Only the first account in the list is kept.
					academicAccount = accounts.isEmpty() ? null : accounts.get(0);
					store.notifyIntegrationsChanged();
					pollWhileSigningIn();
				}
			}
		});
	}

	/**
	 * While the server signs the account in (SSO 3), the account is loaded again every 3 s.
	 */
	private synchronized void pollWhileSigningIn() {
		// Synchronized together with the flag, so two answers arriving together post only one
		// delayed reload.
		if (getSsoStatus() == 3 && !polling) {
			polling = true;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Cleared before the reload so that the next answer may post again.
					polling = false;
					loadAcademicAccount();
				}
			}, 3000L);
		}
	}

	public boolean usesClientAuth() {
		// A null or empty client_auth gives false.
		return integrationData.client_auth != null && !integrationData.client_auth.isEmpty();
	}

	/**
	 * 4 when credentials are stored for the integration, 1 otherwise.
	 */
	public int getState() {
		return getCredentials() == null ? 1 : 4;
	}

	@Nullable
	public IntegrationCredentials getCredentials() {
		return store.getCredentials();
	}

	/**
	 * Stores the credentials (null forgets them); an academic account already loaded is kept
	 * unless given another one.
	 */
	public void setCredentials(@Nullable IntegrationCredentials credentials, @Nullable AcademicAccount account) {
		store.setCredentials(credentials);
		if (account != null) {
			// A null account leaves the held one, so clearing the credentials does not clear the
			// account.
			academicAccount = account;
		}
	}

	/**
	 * New credentials were entered: they are synced at once.
	 */
	public void notifyCredentials(@NonNull IntegrationCredentials credentials) {
		requestSync(credentials);
	}

	public int getSsoStatus() {
		AcademicAccount a = academicAccount;
		// With no account yet the status is 1, none.
		return a == null ? 1 : a.sso_status;
	}

	public boolean isSsoSuccess() {
		return getSsoStatus() == 4;
	}

	public int getUserSyncStatus() {
		AcademicAccount a = academicAccount;
		// 0 when no account is held; the two getters below do the same.
		return a == null ? 0 : a.user_sync_status;
	}

	public int getEventsSyncStatus() {
		AcademicAccount a = academicAccount;
		return a == null ? 0 : a.events_sync_status;
	}

	public int getCoursesSyncStatus() {
		AcademicAccount a = academicAccount;
		return a == null ? 0 : a.courses_sync_status;
	}

	/**
	 * The time of the last sync, "" before any.
	 */
	@NonNull
	public String getLastSyncText() {
		AcademicAccount a = academicAccount;
		if (a == null || a.last_sync_time <= 0) {
			return "";
		}
		// last_sync_time is in seconds, so it is multiplied by 1000 for Date and formatted in the
		// device's locale and time zone.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(a.last_sync_time * 1000L));
	}

	public void requestSync(@Nullable IntegrationCredentials credentials) {
		requestSyncWithCallback(credentials, null);
	}

	/**
	 * Asks the server to sync the user's academic account (the one held, else the one an integration
	 * login just added, else a new one), with the given (or the stored) credentials; the account
	 * returned replaces the one held. A refusal goes to the listener.
	 */
	public void requestSyncWithCallback(@Nullable IntegrationCredentials credentials, @Nullable final SyncErrorListener listener) {
		// Chosen before the store is updated; with null, the stored credentials are used, and
		// there may be none.
		final IntegrationCredentials used = credentials != null ? credentials : getCredentials();
		if (credentials != null) {
			// Given credentials are stored even if the sync later fails.
			store.setCredentials(credentials);
		}
		final UserSessionService session = service.getUserSessionService();
		final User user = session.getUser();
		if (user == null && session.getLoginState() == 1) {
			// Asked right after a sign-up, while its sign-in runs: the sync waits for the user.
			session.addListener(new SessionListener() {
				@Override
				public void onSessionStateChanged() {
					// Removed on the first state change; if no user is signed in by then, the sync
					// is dropped.
					session.removeListener(this);
					if (session.getUser() != null) {
						requestSyncWithCallback(used, listener);
					}
				}
			});
			return;
		}
		// Taken on the calling thread, before the request is queued.
		final AcademicAccount added = store.takeAddedAcademicAccount();
		final AcademicAccount held = academicAccount != null ? academicAccount : added;
		final SLMAPIWebServiceCaller caller = service.createWebServiceCaller();
		SLMAPIWebServiceCaller.runAsync(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> body = new HashMap<>();
				body.put("integration_id", integrationData.id);
				// user is null here only when nobody is signed in and the login state is not 1;
				// the body then lacks user_id.
				if (user != null) {
					body.put("user_id", user.id);
				}
				if (used != null) {
					// With no credentials at all, username and password are left out of the body.
					body.put("username", used.username);
					body.put("password", used.password);
				}
				String path = SLMAPIWebServiceCaller.getResourcePath(AcademicAccount.class);
				// Example: with account 12 held and 15 added, 15 is deleted and 12 updated; with
				// none held, held is 15 and it is updated; with neither, a new account is posted.
				if (added != null && added != held) {
					// An account is held already: the one the integration login added goes.
					caller.execute("DELETE", path + "/" + added.id, null, null, AcademicAccount.class);
				}
				SLMAPIWebServiceCaller.SLMAPIRequestResult<AcademicAccount> result = held == null
						? caller.execute("POST", path, null, body, AcademicAccount.class)
						: caller.execute("PUT", path + "/" + held.id, null, body, AcademicAccount.class);
				AcademicAccount account = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(result);
				if (account != null) {
					// The answer replaces whichever account was held; then the store is told, and
					// polling starts if sign-in is running.
					academicAccount = account;
					store.notifyIntegrationsChanged();
					pollWhileSigningIn();
				} else if (listener != null) {
					String errorField = null;
					String errorBody = SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseBody(result);
					if (!StringUtils.isEmpty(errorBody)) {
						try {
							// A body that is not JSON, or has no field key, leaves errorField
							// null.
							errorField = new org.json.JSONObject(errorBody).optString("field", null);
						} catch (Exception ignored) {
							// not a JSON error body
						}
					}
					// Called from the request's runnable, not posted to the main thread; the code
					// may be null.
					listener.onSyncError(SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(result), errorField);
				}
			}
		});
	}
}
