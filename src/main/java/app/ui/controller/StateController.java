/*
 * Passes the app controller and account manager on to BaseController and keeps no state of its
 * own; setActive takes either value and has no effect at all.
 */
package app.ui.controller;

import app.ui.account.AccountManagerImpl;

/**
 * The app state part of the controller. The program asks nothing of it beyond being built with the
 * controller and told, by {@link AppController#applyLoginState}, when the UI goes away.
 */
public class StateController extends BaseController {

	StateController(AppController appController, AccountManagerImpl accountManager) {
		super(appController, accountManager);
	}

	void setActive(boolean active) {
		// nothing runs under this controller
	}
}
