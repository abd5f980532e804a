/*
 * Gives each controller the app controller and the account manager, and publishes that manager to
 * AppSession.
 */
package app.ui.controller;

import app.ui.account.AccountManagerImpl;

/**
 * Base of the controllers an {@link AppController} builds. They all share the controller and the
 * account manager of the REService; release (or stop) ends a controller when the UI goes away.
 */
public abstract class BaseController {

	final AppController appController;
	final AccountManagerImpl accountManager;

	BaseController(AppController appController, AccountManagerImpl accountManager) {
		this.appController = appController;
		this.accountManager = accountManager;
		// Every controller built sets the global manager again, so the last controller constructed
		// decides what AppSession returns.
		AppSession.get().setAccountManager(accountManager);
	}

	/**
	 * Stops the controller's work; nothing to stop by default.
	 */
	void stop(boolean forcePageStop) {
	}

	/**
	 * Releases the controller: stops it.
	 */
	void release(boolean fully) {
		// The fully flag is passed on as forcePageStop.
		stop(fully);
	}
}
