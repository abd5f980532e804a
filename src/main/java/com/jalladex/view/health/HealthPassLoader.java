/*
 * Posts the request result to the main looper. There, a page not yet killed either closes on a
 * null pass or shows the pass with the user given at construction. refreshDone runs after that in
 * every case, so the refresh it belongs to always ends.
 */
package com.jalladex.view.health;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.HealthPass;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

/**
 * Answers the health pass request of HealthPassSubPage: the pass is shown for the user on the UI
 * thread; without a pass the page closes. Either way the page's refresh is completed.
 */
class HealthPassLoader extends GetRequestCallBack<HealthPass> {

	@NonNull
	private final HealthPassSubPage page;
	@NonNull
	private final User user;
	@NonNull
	private final Runnable refreshDone;

	HealthPassLoader(@NonNull HealthPassSubPage page, @NonNull User user, @NonNull Runnable refreshDone) {
		this.page = page;
		this.user = user;
		this.refreshDone = refreshDone;
	}

	@Override
	public void requestResult(@Nullable final HealthPass pass) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A killed page is left untouched, but refreshDone still runs.
				if (!page.isKilled()) {
					if (pass == null) {
						page.closeSubPage();
					} else {
						page.showPass(user, pass);
					}
				}
				refreshDone.run();
			}
		});
	}
}
