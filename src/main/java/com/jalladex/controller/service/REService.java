package com.jalladex.controller.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.account.AccountManager;
import app.ui.account.AccountManagerImpl;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.auth.AuthState;
import com.jalladex.controller.service.calendarsync.LocalCalendarSync;
import com.jalladex.controller.service.location.LocationManager;
import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.controller.service.sync.DataSyncState;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;

/**
 * The app's long-lived service, bound by MainActivity: it owns the settings, the user session,
 * the account data, analytics, notifications, the schedule with its device-calendar sync and
 * location. Pages reach these through AppController.
 */
public class REService extends Service {

	/**
	 * The binder handed to MainActivity; the service runs in the same process.
	 */
	public class LocalBinder extends Binder {
		@NonNull
		public REService getService() {
			return REService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	private AppSettings appSettings;
	private UserSessionService userSessionService;
	private SessionService sessionService;
	private AuthState authState;
	private AccountManagerImpl accountManager;
	private SocialService socialService;
	private NotificationQueue notificationQueue;
	private ServiceManager serviceManager;
	private DataSyncState dataSyncState;
	private LocalCalendarSync localCalendarSync;
	private AppStateManager appStateManager;
	private PushManager pushManager;
	private LocationManager locationManager;
	@Nullable private ConnectivityManager.NetworkCallback networkCallback;
	@Nullable private volatile MainActivity mainActivity;
	/** A trial found ended before the activity listened: its event 4 is told to the next activity. */
	private boolean trialEndUnseen;

	@Override
	public void onCreate() {
		super.onCreate();
		appSettings = new AppSettings(this);
		userSessionService = new UserSessionService(this, appSettings);
		authState = new AuthState(userSessionService);
		accountManager = new AccountManagerImpl(this, appSettings, userSessionService);
		sessionService = new SessionService(this, userSessionService, accountManager);
		socialService = new SocialService();
		notificationQueue = new NotificationQueue(this);
		serviceManager = new ServiceManager(this);
		dataSyncState = new DataSyncState(serviceManager);
		localCalendarSync = new LocalCalendarSync(serviceManager);
		localCalendarSync.register();
		locationManager = new LocationManager(this);
		appStateManager = new AppStateManager(locationManager);
		pushManager = new PushManager();
		watchConnectivity();
	}

	private void watchConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm == null) {
			return;
		}
		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(@NonNull Network network) {
				appSettings.notifyConnectivityChanged();
			}

			@Override
			public void onLost(@NonNull Network network) {
				appSettings.notifyConnectivityChanged();
			}
		};
		cm.registerDefaultNetworkCallback(networkCallback);
	}

	@Override
	public void onDestroy() {
		localCalendarSync.unregister();
		serviceManager.stop();
		locationManager.stop();
		if (networkCallback != null) {
			((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
		}
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The activity now shown (null when it goes away).
	 */
	public void setMainActivity(@Nullable MainActivity activity) {
		this.mainActivity = activity;
		if (activity != null && trialEndUnseen) {
			trialEndUnseen = false;
			userSessionService.onServiceEvent(4, null);
		}
	}

	/**
	 * A web-service caller signed with the current user's session token.
	 */
	@NonNull
	public SLMAPIWebServiceCaller createWebServiceCaller() {
		SLMAPIWebServiceCaller caller = new SLMAPIWebServiceCaller(this);
		final String token = userSessionService.getUserToken();
		caller.setUserToken(token);
		// An ended trial refuses every request of the session: the first refusal is event 4, which signs out.
		caller.setTrialExpiredAction(() -> new Handler(Looper.getMainLooper()).post(() -> {
			if (token != null && token.equals(userSessionService.getUserToken())) {
				// Before the activity listens (a cold start), the sign-out is at once and the event waits for it.
				trialEndUnseen = mainActivity == null;
				if (trialEndUnseen) {
					userSessionService.signOut();
				} else {
					userSessionService.onServiceEvent(4, null);
				}
			}
		}));
		return caller;
	}

	/**
	 * Whether a push payload is shown as a system notification: it must parse, be meant for the
	 * signed-in user (or for everyone) and notifications must be allowed.
	 */
	public boolean shouldDeliver(@NonNull Bundle messageData) {
		NotificationPayload payload;
		try {
			payload = new NotificationPayload(messageData);
		} catch (RuntimeException e) {
			return false;
		}
		User user = userSessionService.getUser();
		if (payload.userId != null && (user == null || user.id != payload.userId)) {
			return false;
		}
		return NotificationHandler.areNotificationsEnabled(this);
	}

	/**
	 * Forgets the signed-in user and everything loaded for them.
	 */
	public void clearSession() {
		userSessionService.signOut();
		accountManager.store.clear();
		notificationQueue.clear();
		serviceManager.clear();
	}

	/**
	 * The school picked for the app (the user's school when signed in), else the school loaded (a
	 * first sign-in straight from the welcome page picks none).
	 */
	@Nullable
	public Integer getSelectedId() {
		Integer picked = userSessionService.getSelectedSchoolId();
		School loaded = accountManager.getSchoolSettings().getSchool();
		return picked != null || loaded == null ? picked : Integer.valueOf(loaded.id);
	}

	@Nullable
	public String getFcmRegistrationId() {
		return pushManager.getRegistrationId();
	}

	public AppSettings getAppSettings() {
		return appSettings;
	}

	public UserSessionService getUserSessionService() {
		return userSessionService;
	}

	public UserSessionService getSessionManager() {
		return userSessionService;
	}

	public SessionService getSessionService() {
		return sessionService;
	}

	public AuthState getAuthState() {
		return authState;
	}

	public AccountManager getAccountManager() {
		return accountManager;
	}

	public SocialService getSocialService() {
		return socialService;
	}

	public NotificationQueue getNotificationQueue() {
		return notificationQueue;
	}

	public DataSyncState getDataSyncState() {
		return dataSyncState;
	}

	public AppStateManager getAppStateManager() {
		return appStateManager;
	}

	public PushManager getPushManager() {
		return pushManager;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}
}
