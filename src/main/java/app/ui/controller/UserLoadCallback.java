/*
 * Completes the user request made for a deep link's school. A user who belongs to that school
 * becomes current, and anything else is reported as an API error. The ResultCallback hears back
 * once either way: the user on success, null on failure.
 */
package app.ui.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

import java.util.List;

/**
 * Receives the user's account at the school a deep link belongs to and switches the app to it:
 * the school data is stored and the session takes that account. The callback gets the user, or
 * null (after an error message) when there is none.
 */
class UserLoadCallback extends GetRequestCallBack<User> {

	private final DeepLinkHandler handler;
	private final ResultCallback<User> callback;
	private final School school;
	private final int schoolId;
	private final List<SchoolPersona> personaList;
	private final String path;

	UserLoadCallback(@NonNull DeepLinkHandler handler, @NonNull ResultCallback<User> callback, @NonNull School school, int schoolId,
			@NonNull List<SchoolPersona> personaList, @NonNull String path) {
		this.handler = handler;
		this.callback = callback;
		this.school = school;
		this.schoolId = schoolId;
		this.personaList = personaList;
		this.path = path;
	}

	@Override
	protected void requestResult(@Nullable User user, int httpResponseCode, @Nullable String httpResponseBody) {
		// A user of another school counts as a failure too; the error is shown with whatever HTTP
		// code came back, even one that reports success.
		if (user == null || user.school_id != schoolId) {
			handler.appController.showApiError(httpResponseCode);
			callback.result(null);
			return;
		}
		// The school data goes into the account store before the session takes the user, and the
		// callback runs last, after both.
		handler.appController.getAccountManagerImpl().store.setSchoolData(school, personaList);
		handler.appController.getUserSession().updateUser(user);
		callback.result(user);
	}
}
