/*
 * Resolves a school id, then fetches the school and its personas in two chained requests, and
 * hands one SchoolResult of id, school and persona list to the caller's callback. selectSchool
 * only stores the id that findSchoolId reads later, so it must be called before loadSchools to
 * have any effect. Every outcome, success or failure, goes through deliver, which also hides the
 * wait view shown before the first request.
 */
package com.jalladex.view.welcome;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.utils.tuple.SchoolResult;
import com.jalladex.view.page.BasePage;

import java.util.ArrayList;
import java.util.List;

import app.ui.controller.AppController;

/**
 * Loads the school the user is about to enter, with its personas: the school picked with
 * selectSchool, or else the client's only school in the current (sandbox or production) mode.
 * With neither, or when loading fails, the result is null.
 */
class SchoolSelectionPresenter {
	
	private final AppController controller;
	private final BasePage page;
	@Nullable
	private Integer selectedSchoolId = null;
	
	SchoolSelectionPresenter(@NonNull AppController controller, @NonNull BasePage page) {
		this.controller = controller;
		this.page = page;
	}
	
	void selectSchool(@Nullable Integer schoolId) {
		this.selectedSchoolId = schoolId;
	}
	
	@Nullable
	private Integer findSchoolId() {
		if (selectedSchoolId != null) {
			return selectedSchoolId;
		}
		Client client = controller.getAccountManager().getSchoolData().getClient();
		if (client == null) {
			return null;
		}
		List<SimpleSchool> schools = controller.getAppSettings().isSandboxMode() ? client.getSandboxSchools() : client.getProdSchools();
		// Zero schools or several give no id, so only a single school is chosen automatically; for
		// example, two sandbox schools yield null and the callback receives null.
		if (schools == null || schools.size() != 1) {
			return null;
		}
		return schools.get(0).id;
	}
	
	/**
	 * The callback runs on the UI thread.
	 */
	void loadSchools(@NonNull final ResultCallback<SchoolResult<Integer, School, List<SchoolPersona>>> callback) {
		final Integer schoolId = findSchoolId();
		if (schoolId == null) {
			deliver(callback, null);
			return;
		}
		// Shown only once a request will start; the early null return above never shows it,
		// although deliver still hides it.
		page.setWaitViewVisible(true);
		controller.getRequestController().fetchSchoolById(schoolId, new GetRequestCallBack<School>() {
			@Override
			protected void requestResult(@Nullable final School school) {
				if (school == null) {
					deliver(callback, null);
					return;
				}
				controller.getRequestController().getSchoolPersonas(schoolId, new ResultCallback2<Pair<SchoolPersona, List<SchoolPersona>>>() {
					@Override
					public void result(@NonNull Pair<SchoolPersona, List<SchoolPersona>> personas) {
						// A null persona list becomes an empty one, so the callback never receives
						// a null list; the Pair's first element is not used.
						List<SchoolPersona> list = personas.getSecond() == null ? new ArrayList<SchoolPersona>() : personas.getSecond();
						deliver(callback, new SchoolResult<Integer, School, List<SchoolPersona>>(schoolId, school, list));
					}
				});
			}
		});
	}
	
	private void deliver(@NonNull final ResultCallback<SchoolResult<Integer, School, List<SchoolPersona>>> callback, @Nullable final SchoolResult<Integer, School, List<SchoolPersona>> result) {
		// Posting to the activity's UI thread means both the wait-view change and the callback run
		// on the UI thread, whichever thread deliver is called from.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				page.setWaitViewVisible(false);
				callback.result(result);
			}
		});
	}
}
