/*
 * Holds a process-wide singleton that exposes the current account manager to code without a
 * controller at hand. Controllers set the manager as they are built.
 */
package app.ui.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.account.AccountManager;

import com.jalladex.studentlifemobileapi.resource.School;

/**
 * The account data of the running app, reachable without a controller at hand. The controllers
 * hand it the account manager of the REService when they are built.
 */
public final class AppSession {

	private static final AppSession instance = new AppSession();

	@Nullable
	private volatile AccountManager accountManager;

	private AppSession() {
	}

	@NonNull
	public static AppSession get() {
		return instance;
	}

	void setAccountManager(@Nullable AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	/**
	 * @return the school whose data is loaded, null before it is (a cleared store keeps the
	 * selected school without its configuration)
	 */
	@Nullable
	public School getSchool() {
		// The field is read once into a local, so the null check and the use see the same manager.
		AccountManager manager = accountManager;
		// A school held without a configuration, as after a clear that kept the selected school,
		// reads as null here.
		return manager == null || manager.getState().getConfiguration() == null ? null : manager.getState().getSchool();
	}
}
