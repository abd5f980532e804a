/*
 * Runs when the user accepts switching campus for a deep link. It asks the DeepLinkHandler to load
 * the user's account at the link's school, and only when that account arrives does it reset the
 * page stack and hand the link's path back to the handler.
 */
package app.ui.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;

import java.util.List;

/**
 * The "Yes" of the switch-campus dialog of a deep link: switches to the user's account at the
 * link's school, then opens the link there.
 */
class SwitchCampusListener implements Runnable {

	private final DeepLinkHandler handler;
	private final MainView mainView;
	private final List<SchoolPersona> personaList;
	private final School school;
	private final String path;

	SwitchCampusListener(@NonNull DeepLinkHandler handler, @NonNull MainView mainView, @NonNull List<SchoolPersona> personaList, @NonNull School school, @NonNull String path) {
		this.handler = handler;
		this.mainView = mainView;
		this.personaList = personaList;
		this.school = school;
		this.path = path;
	}

	@Override
	public void run() {
		handler.loadUser(school, personaList, school.id, path, new ResultCallback<User>() {
			@Override
			public void result(@Nullable User user) {
				// A null user leaves the current pages untouched and drops the link; otherwise the
				// stack is cut back to its root first, so the link's page opens over the root.
				if (user != null) {
					mainView.getPagesContainer().popToRoot();
					handler.handlePath(path);
				}
			}
		});
	}
}
