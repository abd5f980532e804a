/*
 * Builds the AccountState and AccountData and turns each of their change events into a fixed
 * series of ModelListener callbacks. It also reloads the signed-in user's social groups and
 * favorites on a background thread when it is built, when the user changes and after the state is
 * cleared. While a user's groups load, callers may queue tasks, and the finished load runs them on
 * the main thread. A user-id check after each request drops results that belong to a user who is
 * no longer signed in.
 */
package app.ui.account;

import androidx.annotation.NonNull;

import app.ui.model.listener.ModelListener;
import com.jalladex.controller.service.AppSettings;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.UserSessionService;
import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.view.page.BasePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account manager of REService. The startup loader (AppStartupLoader) fills the store; the
 * signed-in user's social groups and favorites are loaded here whenever the user changes. Changes
 * are told to the registered listeners (ModelListener callbacks).
 */
public class AccountManagerImpl implements AccountManager {

	/**
	 * Public as well as returned by getState(); both hand out the same object.
	 */
	@NonNull public final AccountState store;
	@NonNull private final AccountData accountData;
	@NonNull private final RatingManager ratingManager;
	@NonNull private final REService service;
	/**
	 * Copy-on-write lets a listener add or remove listeners during a fan-out without an exception.
	 * Each loop walks the list as it stood when the loop began.
	 */
	private final List<ModelListener> listeners = new CopyOnWriteArrayList<>();
	// the tasks waiting for the user's social groups, while they load (else null), and whose they are
	private List<Runnable> waitingForSocialGroups;
	/**
	 * -1 stands for no user. It says whose load the waiting tasks belong to.
	 */
	private int waitingUserId = -1;

	public AccountManagerImpl(@NonNull REService service, @NonNull AppSettings appSettings,
			@NonNull UserSessionService userSession) {
		this.service = service;
		// Each event calls its callbacks in the listed order for one listener before moving to the
		// next listener.
		this.store = new AccountState(service, appSettings, userSession, new AccountState.Events() {
			@Override
			public void onConfigurationChanged() {
				for (ModelListener l : listeners) {
					l.onAppConfigurationChanged();
					// the configuration is the school's: pages showing school data (home, campus guide) rebuild
					l.onSchoolChanged();
					l.onTabsRefresh();
					l.onHomeChanged();
					l.onFeedChanged();
					l.onModelChanged();
				}
			}

			@Override
			public void onServicesChanged() {
				for (ModelListener l : listeners) {
					// the security services complete the configuration's security tile (home buttons)
					l.onAppConfigurationChanged();
					l.onCampusGuideChanged();
					l.onModelChanged();
				}
			}

			@Override
			public void onClientChanged() {
				for (ModelListener l : listeners) {
					l.onCampusUpdated();
					l.onDataChanged();
					l.onModelChanged();
				}
			}

			@Override
			public void onSchoolDataChanged() {
				for (ModelListener l : listeners) {
					l.onCampusLoaded();
					l.onCampusUpdated();
					l.onSchoolChanged();
					l.onCampusDataChanged();
					l.onPersonaChanged();
					l.onModelChanged();
				}
			}

			@Override
			public void onSocialDataChanged() {
				for (ModelListener l : listeners) {
					l.onPostCategoriesChanged();
					l.onSocialDataChanged();
					l.onModelChanged();
				}
			}

			@Override
			public void onFavoritesChanged() {
				for (ModelListener l : listeners) {
					l.onFavoritesChanged();
				}
			}

			@Override
			public void onCleared() {
				for (ModelListener l : listeners) {
					l.onCampusDeleted();
					l.onSchoolDataChanged();
					l.onSocialChanged();
					l.onModelChanged();
				}
				// the user's own groups and favorites do not depend on what was dropped
				loadUserData();
			}
		});
		this.accountData = new AccountData(new Runnable() {
			@Override
			public void run() {
				for (ModelListener l : listeners) {
					l.onBadgesChanged();
					// the campus tab's badge (MainViewTabs)
					l.onHomeChanged();
					// the unread counts follow the loaded notifications (NotificationQueue)
					l.onNotificationsChanged();
				}
			}
		});
		this.ratingManager = new RatingManager(appSettings);
		userSession.addListener(new SessionListener() {
			@Override
			public void onUserChanged() {
				for (ModelListener l : listeners) {
					l.onUserChanged();
					// the signed-in user's persona wins (AppStartupLoader), also where the school stays loaded
					l.onPersonaChanged();
				}
				// Runs after the listeners are told, so they see the new user before the new
				// groups and favorites arrive.
				loadUserData();
			}
		});
		// The first load at construction also creates the waiting list, so afterSocialGroupsLoad
		// can queue tasks from the start.
		loadUserData();
	}

	/**
	 * Loads the signed-in user's social groups and favorites in the background.
	 */
	private void loadUserData() {
		final User user = service.getUserSessionService().getUser();
		synchronized (this) {
			// the tasks waiting for another user's groups go with that user (a sign-out, another sign-in)
			if (user == null || user.id != waitingUserId) {
				waitingForSocialGroups = null;
			}
			waitingUserId = user == null ? -1 : user.id;
			// The list is kept when it exists, so tasks queued during an earlier load for the same
			// user run when either load finishes.
			if (user != null && waitingForSocialGroups == null) {
				waitingForSocialGroups = new ArrayList<>();
			}
		}
		// Signed out: the empty lists fire onSocialDataChanged and onFavoritesChanged, and no task
		// waits.
		if (user == null) {
			store.setSocialGroups(new ArrayList<SocialGroup>());
			store.setFavorites(new ArrayList<UserFavorite>());
			return;
		}
		// The caller is created on the calling thread and used from the background thread.
		final SLMAPIWebServiceCaller caller = service.createWebServiceCaller();
		SLMAPIWebServiceCaller.runAsync(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("user_id", user.id);
				List<SocialGroup> groups = list(caller, SocialGroup.class, params);
				// a load for a user who is no longer the one signed in changes nothing and opens nothing
				if (service.getUserSessionService().getUserId() != user.id) {
					return;
				}
				// A failed request (null) keeps the previous groups, but the waiting tasks still
				// run below.
				if (groups != null) {
					store.setSocialGroups(groups);
				}
				final List<Runnable> waiting;
				// The list is taken and cleared under the lock, so only one of several loads for
				// the same user runs it.
				synchronized (AccountManagerImpl.this) {
					waiting = waitingForSocialGroups;
					waitingForSocialGroups = null;
				}
				// (none when another load, begun before this one, ran them)
				if (waiting != null) {
					// The tasks run on the main thread, after setSocialGroups has already fired
					// its listeners on this background thread.
					new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							for (Runnable task : waiting) {
								task.run();
							}
						}
					});
				}
				// Favorites are requested only after the groups, with the same user_id parameter,
				// and pass the same user check before they are stored.
				List<UserFavorite> favorites = list(caller, UserFavorite.class, params);
				if (favorites != null && service.getUserSessionService().getUserId() == user.id) {
					store.setFavorites(favorites);
				}
			}
		});
	}

	/**
	 * While the signed-in user's social groups load, runs the task on the UI thread once they are
	 * there (or failed); otherwise does nothing.
	 */
	public synchronized void afterSocialGroupsLoad(@NonNull Runnable task) {
		// The task is queued only while a load is pending for the current user. Otherwise it is
		// dropped and never runs.
		if (waitingForSocialGroups != null) {
			waitingForSocialGroups.add(task);
		}
	}

	private static <T extends AbstractResource> List<T> list(@NonNull SLMAPIWebServiceCaller caller, @NonNull Class<T> type,
			@NonNull Map<String, Object> params) {
		ResourcesListResource<T> result = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(
				caller.executeList("GET", SLMAPIWebServiceCaller.getResourcePath(type), params, null, type));
		// Null when the request gave no resource, which callers treat as a failed load.
		return result == null ? null : result.resourcesList;
	}

	@NonNull
	@Override
	public AccountState getState() {
		return store;
	}

	@NonNull
	@Override
	public AccountData getAccountData() {
		return accountData;
	}

	@NonNull
	@Override
	public RatingManager getRatingManager() {
		return ratingManager;
	}

	@Override
	public void addListener(@NonNull ModelListener listener) {
		// A listener added twice is held once and so is told each event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(@NonNull ModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Offers the notification to the listeners; true when one of them handled it (the page showing
	 * its object is open), so no system notification is needed. A received notification reloads
	 * the unread counts (the tabs' badges).
	 */
	public boolean shouldHandleNotification(@NonNull NotificationPayload payload) {
		// The payload is queued before the listeners are offered it.
		service.getNotificationQueue().enqueue(payload);
		boolean handled = false;
		for (ModelListener l : listeners) {
			// The |= keeps the loop going after a true result, so every listener is offered the
			// payload, not only those before the first handler.
			handled |= l.onNotification(payload);
		}
		return handled;
	}

	/**
	 * A page was shown: the listeners may update what depends on it.
	 */
	public void onPageDisplayed(@NonNull BasePage page) {
		for (ModelListener l : listeners) {
			l.onPageUpdated(page);
		}
	}

	/**
	 * Starts over after a change of environment: the data is dropped and the user data reloaded.
	 */
	public void reinitialize() {
		// clear() fires onCleared, which calls the listeners and starts the user-data reload
		// before onRefreshRequired is sent.
		store.clear();
		for (ModelListener l : listeners) {
			l.onRefreshRequired();
		}
	}
}
