/*
 * Builds the page's Info from the configuration string the session service returns for service 1,
 * copying banner_title, web_url and html_text into Intent extras that go to
 * CollegeSchedulerSubPage.
 */
package com.jalladex.view.page.enrollment;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.view.MainView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course enrollment: the College Scheduler web app of the school's enrollment integration. Its
 * configuration (JSON) gives the page title, and the URL or the HTML to show.
 */
public class EnrollmentPage extends CollegeSchedulerSubPage {

	public EnrollmentPage(@NonNull MainView mainView) {
		super(mainView, createInfo(mainView.getAppController().getSessionService().getService(1)));
	}

	@NonNull
	static Info createInfo(@Nullable String configData) {
		final Intent intent = new Intent();
		// With no configuration, or JSON that fails to parse, the Intent carries no extras; a key
		// missing from valid JSON is put as a null extra.
		if (configData != null) {
			try {
				final JSONObject config = new JSONObject(configData);
				intent.putExtra("com.readyeducation.banner_title", config.optString("banner_title", null));
				intent.putExtra("com.readyeducation.web_url", config.optString("web_url", null));
				intent.putExtra("com.readyeducation.html_text", config.optString("html_text", null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new Info(intent);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.enrollment;
	}
}
