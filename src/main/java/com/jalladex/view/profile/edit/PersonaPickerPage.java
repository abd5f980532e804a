/*
 * Lists the given personas through a SchoolPersonaAdapter, preselects the one passed in, and on
 * save sends its id and school id to the server. Each change in the adapter's selection goes
 * through updateValidateButton to the save button. initComponents must have created the adapter
 * before updateValidateButton or actionValidateButton reads it. The app settings take the new
 * persona only after the server returned the updated user.
 */
package com.jalladex.view.profile.edit;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.profile.edit.SchoolPersonaAdapter;

import java.util.List;

import app.ui.utils.DialogUtils;

/**
 * Changes the persona of the signed-in user: save stores the chosen persona (and its school) on the
 * account, and the persona in the app settings.
 */
public class PersonaPickerPage extends SubPage {
	
	@Nullable
	private final SchoolPersona initialPersona;
	@NonNull
	private final List<SchoolPersona> personas;
	private SchoolPersonaAdapter adapter;
	
	public PersonaPickerPage(@NonNull MainView mainView, @Nullable SchoolPersona selectedPersona, @NonNull List<SchoolPersona> personas) {
		super(mainView);
		this.initialPersona = selectedPersona;
		this.personas = personas;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.WELCOME_SCHOOL_PERSONA_SELECTION;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_persona_picker;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.persona;
	}
	
	@Override
	protected void initComponents(View v) {
		ListView listView = v.findViewById(R.id.subpage_persona_picker_listview);
		adapter = new SchoolPersonaAdapter(controller, mainView, personas) {
			@Override
			protected void onSelectionChanged() {
				super.onSelectionChanged();
				// Keeps the save button in step with each new selection.
				updateValidateButton();
			}
		};
		adapter.setSelectedPersona(initialPersona);
		listView.setAdapter(adapter);
		setValidateButtonVisible(true);
		updateValidateButton();
		setWaitViewVisible(false);
	}

	/** Save is on for a chosen persona other than the user's own. */
	private void updateValidateButton() {
		SchoolPersona selected = adapter.getSelectedPersona();
		User user = controller.getUserSession().getUser();
		// With the user on persona 3, choosing 3 disables save and choosing 5 enables it; with no
		// user loaded, any choice enables it.
		setValidateButtonEnabled(selected != null && (user == null || selected.id != user.school_persona_id));
	}
	
	@Override
	protected void actionValidateButton(@NonNull ClickCallback callback) {
		final SchoolPersona persona = adapter.getSelectedPersona();
		// Nothing chosen: the click ends without a request.
		if (persona == null) {
			callback.complete();
			return;
		}
		setWaitViewVisible(true);
		controller.getRequestController().updateSchoolPersona(persona.id, persona.school_id, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User user) {
				setWaitViewVisible(false);
				if (user == null) {
					DialogUtils.showErrorMessage(controller.getActivity(), R.string.generic_api_failure_message);
					return;
				}
				// Written only after the server accepted the change, so a failed request leaves
				// the stored persona as it was.
				controller.getAppSettings().setPersona(persona);
				closeSubPage();
			}
		});
		// Completes the click right away; the wait view stays until the answer arrives.
		callback.complete();
	}
}
