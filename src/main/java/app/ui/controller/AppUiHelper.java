/*
 * A UI helper that holds nothing and whose stop does nothing.
 */
package app.ui.controller;

/**
 * UI helper of the controller, built last. The program asks nothing of it beyond being stopped,
 * by {@link AppController#applyLoginState}, when the UI goes away.
 */
class AppUiHelper {

	AppUiHelper(AppController appController) {
	}

	void stop() {
		// nothing runs under this helper
	}
}
