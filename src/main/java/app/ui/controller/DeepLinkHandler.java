/*
 * Turns a deep link into an in-app action. handleUrl cuts the path out of the URL string, and
 * handlePath requires a logged-in user before running resolveCampusLink behind a progress dialog.
 * resolveCampusLink asks the API for a campus link at that path and opens it directly. When the
 * API instead answers 404 with a school id in the body, it fetches that school and its persona
 * list and offers to switch campus. Each request there is followed by waitAndGetResult, so the
 * calls run in sequence, each one depending on the result of the one before.
 */
package app.ui.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.account.AccountManagerImpl;
import app.ui.utils.DialogUtils;
import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.campuslinks.CampusLinksPage;

import java.util.List;

public class DeepLinkHandler extends BaseController {

    /**
     * Either separator can end the host part, and extractPath takes whichever occurs first, so the
     * order of this array does not matter.
     */
    private static final String[] pathSeparators = {
            "?",
            "/"
    };

    DeepLinkHandler(AppController appController, AccountManagerImpl accountManagerImpl) {
        super(appController, accountManagerImpl);
    }

    /**
     * Requests the user with both school.id and schoolId, and hands the caller's callback, the
     * school, the id, the persona list and the path to a UserLoadCallback.
     */
    final void loadUser(@NonNull School school, @NonNull List<SchoolPersona> personaList, int schoolId, @NonNull String path, @NonNull ResultCallback<User> callback) {
        appController.getRequestController().getUserForSchool(school.id, schoolId, new UserLoadCallback(this, callback, school, schoolId, personaList, path));
    }

    final void handlePath(@NonNull final String path) {
        // Without a user nothing is fetched; only a login-required dialog is shown.
        if (appController.getUserSession().getUser() == null) {
            DialogUtils.AlertDialogBuilder dialogBuilder = new DialogUtils.AlertDialogBuilder(appController.getActivity());
            dialogBuilder.setTitleRes(R.string.deeplink_attendance_login_required_dialog_title);
            dialogBuilder.setMessageRes(R.string.deeplink_attendance_login_required_dialog_message);
            dialogBuilder.setPositiveButtonRes(R.string.ok);
            DialogUtils.showDialog(dialogBuilder);
            return;
        }

        AppController.ProgressTaskOptions progressOptions = new AppController.ProgressTaskOptions();
        progressOptions.setMessageRes(R.string.loading);
        progressOptions.setAction(new Runnable() {
            @Override
            public void run() {
                // The link is resolved inside the progress task's action rather than directly in
                // handlePath.
                resolveCampusLink(path);
            }
        });
        appController.showProgressDialogOnUi(progressOptions);
    }

    private void resolveCampusLink(@NonNull String path) {
        MainView pageManager = appController.getPageManager();

        GetRequestCallBack<CampusLink> campusLinkCallBack = new GetRequestCallBack<>();
        appController.getRequestController().fetchResource(path, campusLinkCallBack);
        SLMAPIWebServiceCaller.SLMAPIRequestResult<CampusLink> campusLinkRequestResult = campusLinkCallBack.waitAndGetResult();
        CampusLink campusLink = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(campusLinkRequestResult);

        // CampusLink was handled - simply open it
        if (campusLink != null) {
            CampusLinksPage.openLink(pageManager, campusLink);
            return;
        }

        // need to resolve to a different campus
        Integer httpResponseCode = SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(campusLinkRequestResult);
        String httpResponseBody = SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseBody(campusLinkRequestResult);
        Integer schoolId = null;
        // Only a 404 can carry a school id; any other code, or no code at all, goes straight to
        // the API error below.
        if (httpResponseCode == null || httpResponseCode != 404) {
            // nothing to do
        } else {
            try {
                // A body that is not a plain integer, including a null body, throws and leaves
                // schoolId null.
                schoolId = Integer.parseInt(httpResponseBody);
            } catch (Throwable ignore) {
            }
        }

        if (schoolId == null) {
            // showApiError receives the original response code, which may be null here.
            appController.showApiError(httpResponseCode);
            return;
        }

        GetRequestCallBack<School> schoolCallBack = new GetRequestCallBack<>();
        appController.getRequestController().fetchSchoolById(schoolId, schoolCallBack);
        SLMAPIWebServiceCaller.SLMAPIRequestResult<School> schoolRequestResult = schoolCallBack.waitAndGetResult();
        School school = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(schoolRequestResult);

        if (school == null) {
            appController.showApiError(SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(schoolRequestResult));
            return;
        }

        GetRequestCallBack<ResourcesListResource> resourcesListCallBack = new GetRequestCallBack<>();
        appController.getRequestController().fetchResourcesList(school.id, resourcesListCallBack);
        SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource> listResourceSLMAPIRequestResult = resourcesListCallBack.waitAndGetResult();
        ResourcesListResource resourcesListResource = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(listResourceSLMAPIRequestResult);

        if (resourcesListResource == null) {
            appController.showApiError(SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(listResourceSLMAPIRequestResult));
            return;
        }

        // The entries of the fetched resources list are used as the school's personas for the
        // switch dialog.
        List<SchoolPersona> schoolPersonaList = resourcesListResource.resourcesList;

        DialogUtils.AlertDialogBuilder dialogBuilder = new DialogUtils.AlertDialogBuilder(appController.getActivity());
        dialogBuilder.setTitleRes(R.string.deeplink_attendance_switch_campus_dialog_title);
        dialogBuilder.setMessage(appController.getActivity().getString(R.string.deeplink_attendance_switch_campus_dialog_message, school.name));
        dialogBuilder.setCancelButtonRes(R.string.cancel);
        dialogBuilder.setPositiveButtonRes(R.string.yes);
        // SwitchCampusListener receives the page manager, the personas, the school and the
        // original path, so it can continue with the same link after the switch.
        dialogBuilder.setPositiveAction(new SwitchCampusListener(this, pageManager, schoolPersonaList, school, path));
        DialogUtils.showDialog(dialogBuilder);
    }

    /**
     * Example: with "://" at index 3 the search starts at index 6; if "/" is at 7 and "?" is at 9,
     * the result is the substring from index 7, which keeps the separator and any query. A string
     * with no "://", or with no separator after it, returns null.
     */
    @Nullable
    private static String extractPath(@Nullable String deeplink) {
        if (StringUtils.isEmpty(deeplink)) {
            return null;
        }

        // skip the scheme
        int schemeEndIndex = deeplink.indexOf("://");

        if (schemeEndIndex == -1) {
            return null;
        }

        int searchIndex = schemeEndIndex + 3;

        // find the earliest separator
        int pathEndIndex = -1;
        for (String separator : pathSeparators) {
            int separatorIndex = deeplink.indexOf(separator, searchIndex);
            if (separatorIndex == -1) {
                continue;
            }
            if (pathEndIndex == -1 || separatorIndex < pathEndIndex) {
                pathEndIndex = separatorIndex;
            }
        }

        if (pathEndIndex == -1) {
            return null;
        }

        return deeplink.substring(pathEndIndex);
    }

    public void handleUrl(@Nullable String url) {
        // A null or empty path ends here silently; anything else goes to handlePath, which still
        // requires a logged-in user.
        String path = extractPath(url);

        if (StringUtils.isEmpty(path)) {
            return;
        }

        handlePath(path);
    }
}
