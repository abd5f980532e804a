/*
 * Loads the app's startup data and keeps it fresh while the controller runs. start registers four
 * listeners, checks a stored update prompt, then calls loadAll. loadAll fires the integration,
 * school, configuration and social-category loads plus a notification queue refresh; each load has
 * its own RequestGuard and writes its result into the account manager's store. Only configuration
 * is chained: a stored configuration triggers the services load, which reads it back from the
 * store. The integration load also feeds the update prompt and can report a disabled app, which
 * opens a dialog that exits the process, while stop unregisters the listeners and blocks any later
 * start.
 */
package app.ui.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.ui.account.AccountManagerImpl;
import app.ui.model.listener.CampusListener;
import app.ui.utils.DialogUtils;
import com.oohlala.uclasol.R;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.controller.service.settings.AppStateListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.ClientUpdatePromptData;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.concurrency.RequestGuard;
import com.jalladex.utils.tuple.Pair;

import java.util.List;

class AppStartupLoader extends BaseController {

    /**
     * Set to true by the first loadAll and never reset; onSessionChanged can skip a reload only
     * once this is true.
     */
    private boolean started = false;
    /**
     * Set by stop; start returns at once when this is true, so a stopped loader cannot register
     * its listeners again.
     */
    private boolean stopped = false;
    /**
     * Limits the optional update dialog to one showing for the lifetime of this loader.
     */
    private boolean optionalPromptShown = false;
    /**
     * Listener instances are kept in fields so stop can pass the same objects back to each remove
     * call.
     */
    private SessionListener sessionListener;
    private ActivityListener visibilityListener;
    private CampusListener navigationListener;
    private AppStateListener lifecycleListener;

    /**
     * Guards for the overlapping loads: a load starts only when its guard lets it, and a callback that finds its guard stale re-issues the load instead of storing the result.
     */
    private final RequestGuard integrationGuard = new RequestGuard();
    private final RequestGuard socialGuard      = new RequestGuard();
    private final RequestGuard schoolGuard      = new RequestGuard();
    private final RequestGuard configGuard      = new RequestGuard();
    private final RequestGuard serviceGuard     = new RequestGuard();
    /**
     * Makes showAppDisabled show its exit dialog at most once, even if the integration load
     * reports the disabled state again.
     */
    private boolean exitShown;
    /**
     * Set by the mandatory update branch. Once set, every later client is ignored, mandatory or optional.
     */
    private boolean mandatoryPromptShown;

    AppStartupLoader(AppController appController, AccountManagerImpl accountManagerImpl) {
        super(appController, accountManagerImpl);
    }

    /**
     * Picks the prompt message to display in an update dialog.
     *
     * @param client          client with a matching prompt
     * @param fallbackStringId what to use if the prompt message is not set
     */
    private String pickPromptMessage(@NonNull Client client, @StringRes int fallbackStringId) {
        String promptMessage = ClientUpdatePromptData.getPromptMessage(client);
        return StringUtils.isEmpty(promptMessage) ? appController.getActivity().getString(fallbackStringId) : promptMessage;
    }

    /**
     * Same rule as pickPromptMessage, applied to the title: the client's prompt title when it is
     * not empty, otherwise the string resource given as fallback.
     */
    private String pickPromptTitle(@NonNull Client client, @StringRes int fallbackStringId) {
        String promptTitle = ClientUpdatePromptData.getPromptTitle(client);
        return StringUtils.isEmpty(promptTitle) ? appController.getActivity().getString(fallbackStringId) : promptTitle;
    }

    /**
     * Shows at most one dialog per call; a null client, a client with neither flag set, or an
     * earlier mandatory prompt all return without a dialog. It runs once from start with the
     * repository's stored prompt client and again after every successful integration load.
     */
    private void showUpdatePrompt(@Nullable Client client) {
        if (client == null) {
            return;
        }

        // ensure we haven't prompted for an update yet
        if (mandatoryPromptShown) {
            return;
        }

        // pick the dialog for a mandatory or an optional update
        DialogUtils.AlertDialogBuilder updateDialogBuilder;
        // The mandatory flag is checked before has_update, so a client with both flags set gets
        // the mandatory dialog.
        if (client.is_update_mandatory) {
            // Set before the dialog is built, so any later call, such as one after a reissued
            // integration load, stops at the check above.
            mandatoryPromptShown = true;

            updateDialogBuilder = new DialogUtils.AlertDialogBuilder(appController.getActivity());
            updateDialogBuilder.setTitle(pickPromptTitle(client, R.string.app_update_prompt_mandatory_title));
            updateDialogBuilder.setMessage(pickPromptMessage(client, R.string.app_update_prompt_mandatory_message));
            updateDialogBuilder.setPositiveButtonRes(R.string.update);
            updateDialogBuilder.setCancelable(false);
            // The mandatory dialog cannot be cancelled and both buttons finish the activity; the
            // positive one opens the store listing first.
            updateDialogBuilder.setPositiveAction(new Runnable() {
                @Override
                public void run() {
                    appController.openPlayStoreListing();
                    appController.getActivity().finish();
                }
            });
            updateDialogBuilder.setNegativeAction(new Runnable() {
                @Override
                public void run() {
                    appController.getActivity().finish();
                }
            });
        } else if (client.has_update) {
            // The optional dialog appears at most once. A later mandatory client still prompts.
            if (optionalPromptShown) {
                return;
            }

            // Set before showing, so a client reported again by a later integration load does not
            // open a second optional dialog.
            optionalPromptShown = true;
            updateDialogBuilder = new DialogUtils.AlertDialogBuilder(appController.getActivity());
            updateDialogBuilder.setTitle(pickPromptTitle(client, R.string.app_update_prompt_optional_title));
            updateDialogBuilder.setMessage(pickPromptMessage(client, R.string.app_update_prompt_optional_message));
            updateDialogBuilder.setShowCloseButton(true);
            updateDialogBuilder.setPositiveButtonRes(R.string.update);
            updateDialogBuilder.setNegativeButtonRes(R.string.not_now);
            updateDialogBuilder.setCancelable(false);
            // Only the positive action is set for the optional dialog, and it opens the store
            // listing without finishing the activity.
            updateDialogBuilder.setPositiveAction(new Runnable() {
                @Override
                public void run() {
                    appController.openPlayStoreListing();
                }
            });
        } else {
            return;
        }

        DialogUtils.showDialog(updateDialogBuilder);
    }

    /**
     * Reloads everything unless the data was already loaded and the loaded school still matches
     * both the user's school and the selected school.
     */
    private void onSessionChanged() {
        // Example: after a first load, a loaded school id of 5 with a user school id of 5 and no
        // selected school returns early. If the selected school id is 7, the check fails and
        // loadAll runs. A null user or no loaded school always reloads.
        User user = appController.getUserSession().getUser();
        Integer selectedSchoolIdFromSession = appController.getUserSession().getSelectedSchoolId();
        School currentSchool = AppSession.get().getSchool();

        if (started && currentSchool != null && user != null) {
            boolean sameSchool = currentSchool.id == user.school_id &&
                    (selectedSchoolIdFromSession == null || currentSchool.id == selectedSchoolIdFromSession);
            if (sameSchool) {
                return;
            }
        }

        loadAll();
    }

    public void start() {
        if (stopped) {
            return;
        }

        sessionListener = new SessionListener() {
            @Override
            public void onUserChanged() {
                AppStartupLoader.this.onSessionChanged();
            }

            @Override
            public void onSchoolChanged() {
                AppStartupLoader.this.onSessionChanged();
            }
        };
        // User changes and school changes both go through onSessionChanged, so either one can
        // trigger a full reload.
        appController.getUserSession().addListener(sessionListener);

        visibilityListener = new ActivityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    // Every change to visible reloads everything; becoming hidden does nothing.
                    loadAll();
                }
            }
        };
        appController.getActivity().addActivityListener(visibilityListener);

        navigationListener = new CampusListener() {
            @Override
            public boolean onNotification(NotificationPayload notificationPayload) {
                // Only payloads of type 1 reload the social categories, and the listener returns
                // false for every payload.
                if (notificationPayload.type == 1) {
                    loadSocialCategories();
                }
                return false;
            }

            @Override
            public void onSchoolDataChanged() {
                loadSchoolData();
            }

            @Override
            public void onSocialChanged() {
                loadSocialCategories();
            }

            @Override
            public void onPersonaChanged() {
                // A logged-in user's persona id takes precedence. Without a user, the id of the
                // currently stored persona is used, and with neither there is nothing to refresh.
                // The id is then resolved through the school repository and written back as the
                // current persona.
                User user = appController.getUserSession().getUser();
                int personaId;
                if (user == null) {
                    SchoolPersona schoolPersona = appController.getAppSettings().getCurrentPersona();
                    if (schoolPersona == null) {
                        return;
                    }
                    personaId = schoolPersona.id;
                } else {
                    personaId = user.school_persona_id;
                }
                SchoolPersona schoolPersona = appController.getAccountManager().getSchoolRepository().getPersonaById(personaId);
                appController.getAppSettings().setCurrentPersona(schoolPersona);
            }
        };
        appController.getAccountManager().addListener(navigationListener);

        lifecycleListener = new AppStateListener() {
            @Override
            public void onStateRefresh() {
                // The store is cleared first, so the configuration load below refills it from
                // scratch. With no current persona the store stays empty until another load runs.
                appController.getAccountManagerImpl().store.clear();

                if (appController.getAppSettings().getCurrentPersona() != null) {
                    loadConfiguration();
                }
            }
        };
        appController.getAppSettings().addListener(lifecycleListener);

        // Runs before any network load, so a client the repository already holds can prompt right
        // away; the fresh client arrives later through loadIntegrations.
        showUpdatePrompt(appController.getAccountManager().getSchoolRepository().getPromptClient());

        loadAll();
    }

    private void loadAll() {
        // Set before the loads start, so a session change that arrives while they are in flight
        // can already take the early return in onSessionChanged.
        started = true;

        loadIntegrations();
        loadSchoolData();
        loadConfiguration();
        loadSocialCategories();
        // Unlike the four loads above, the notification refresh is not behind a guard here.
        appController.getNotificationQueue().refresh();
    }

    private void loadConfiguration() {
        if (!configGuard.tryBegin()) return;

        appController.requestController.fetchConfiguration(appController.getAppSettings().getSelectedClientId(), new GetRequestCallBack<AppConfiguration>() {
            @Override
            public void requestResult(AppConfiguration result) {
                // On a stale result the load is reissued and this result is dropped, so neither
                // the store nor the services are touched.
                if (configGuard.isStale()) {
                    loadConfiguration();
                    return;
                }

                // A null configuration leaves the previous one in the store and does not reload
                // services.
                if (result == null) {
                    return;
                }

                // Storing must come before loadServices, because loadServices reads the
                // configuration from the store instead of taking it as an argument.
                appController.getAccountManagerImpl().store.setConfiguration(result);
                loadServices();
            }
        });
    }

    private void loadServices() {
        if (!serviceGuard.tryBegin()) return;

        // Each of the three early exits below clears the stored services and reissues the load if
        // the guard went stale meanwhile.
        AppConfiguration config = appController.getAccountManagerImpl().store.getConfiguration();
        if (config == null) {
            appController.getAccountManagerImpl().store.setServices(null);
            if (serviceGuard.isStale()) {
                loadServices();
            }
            return;
        }

        CampusLink link = config.getSecurityServiceLink();
        if (link == null) {
            appController.getAccountManagerImpl().store.setServices(null);
            if (serviceGuard.isStale()) {
                loadServices();
            }
            return;
        }

        // The ids come from the parameters of the configuration's security service link; a null
        // list means no services are configured.
        List<Integer> serviceIds = link.getServiceIdsFromLinkParams();

        // no services configured
        if (serviceIds == null) {
            appController.getAccountManagerImpl().store.setServices(null);
            if (serviceGuard.isStale()) {
                loadServices();
            }
            return;
        }

        appController.getRequestController().fetchServices(serviceIds, new GetRequestCallBack<ResourcesListResource<CampusService>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<CampusService> result, int code, String errorString) {
                if (serviceGuard.isStale())  {
                    loadServices();
                    return;
                }

                // A code of -1 leaves the stored services untouched; any other code stores the
                // list, or null when no result came back.
                if (code == -1) {
                    return;
                }

                appController.getAccountManagerImpl().store.setServices(result == null ? null : result.resourcesList);
            }
        });
    }

    private void loadIntegrations() {
        Integer selectedClientId = appController.getUserSession().getSelectedClientId();
        Integer selectedSchoolId = appController.getUserSession().getSelectedSchoolId();
        // At least one of the selected client id and the selected school id is needed; the other
        // may be passed on as null.
        if (selectedClientId == null && selectedSchoolId == null) {
            return;
        }

        if (!integrationGuard.tryBegin()) return;

        // The first callback reports a disabled app and opens the exit dialog; the second delivers
        // the client and its integration list.
        appController.requestController.loadClientIntegrations(selectedClientId, selectedSchoolId, new ResultCallback<Void>(){
            @Override
            public void result(@Nullable Void ret) {
                showAppDisabled();
            }
        }, new ResultCallback<Pair<Client, List<IntegrationData>>>() {
            @Override
            public void result(@Nullable Pair<Client, List<IntegrationData>> result) {
                if (integrationGuard.isStale()) {
                    loadIntegrations();
                    return;
                }

                if (result == null) {
                    return;
                }

                // The client is stored with its integrations before the update prompt is checked
                // against it.
                appController.getAccountManagerImpl().store.setIntegrations(result.getFirst(), result.getSecond());
                showUpdatePrompt(result.getFirst());
            }
        });
    }

    private void loadSchoolData() {
        // Without a selected school there is nothing to load, and the guard is not touched.
        Integer selectedSchoolId = appController.getUserSession().getSelectedSchoolId();
        if (selectedSchoolId == null) {
            return;
        }

        if (!schoolGuard.tryBegin()) return;

        appController.requestController.loadSchool(selectedSchoolId, new ResultCallback<Pair<School, List<SchoolPersona>>>() {
            @Override
            public void result(@Nullable Pair<School, List<SchoolPersona>> result) {
                if (schoolGuard.isStale()) {
                    loadSchoolData();
                    return;
                }
                if (result == null) {
                    return;
                }
                // A null result keeps whatever school data was stored before.
                appController.getAccountManagerImpl().store.setSchoolData(result.getFirst(), result.getSecond());
            }
        });
    }

    private void showAppDisabled() {
        if (exitShown) {
            return;
        }
        exitShown = true;

        // The same Runnable serves both buttons, so either choice ends the process with status 0.
        Runnable exit = new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        };

        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(appController.getActivity());
        builder.setMessageRes(R.string.app_disabled_message);
        builder.setPositiveButtonRes(R.string.close_the_app);
        builder.setPositiveAction(exit);
        builder.setNegativeAction(exit);
        DialogUtils.showDialog(builder);
    }

    @Override
    void stop(boolean forcePageStop) {
        // stopped is set first, so a start call after this point cannot register new listeners.
        stopped = true;
        appController.getUserSession().removeListener(sessionListener);
        appController.getActivity().removeActivityListener(visibilityListener);
        appController.getAccountManager().removeListener(navigationListener);
        appController.getAppSettings().removeListener(lifecycleListener);
    }

    void loadSocialCategories() {
        // Reached from loadAll, from type 1 notifications and from social change events; its guard
        // decides whether a new fetch starts.
        if (!socialGuard.tryBegin()) return;

        appController.getRequestController().fetchSocialCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>() {
            @Override
            protected void requestResult(ResourcesListResource<SocialPostCategory> result, int code, String errorString) {
                if (socialGuard.isStale()) {
                    loadSocialCategories();
                    return;
                }

                // Same rule as in loadServices: -1 keeps the current categories, and any other
                // code stores the list or null.
                if (code == -1) {
                    return;
                }

                List<SocialPostCategory> tmpSocialCategories = (result == null) ? null : result.resourcesList;
                appController.getAccountManagerImpl().store.setSocialCategories(tmpSocialCategories);
            }
        });
    }
}
