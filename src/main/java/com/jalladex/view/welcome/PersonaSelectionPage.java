/*
 * Lets the user pick a school persona, or applies one directly when only one remains.
 * openPersonaSelection drops personas whose login_requirement is -1 while the session is in demo
 * mode. It returns when nothing is left, applies a lone persona through selectPersona, and
 * otherwise opens this page, whose constructor filters its own list the same way. On the page, the
 * adapter's selection enables the next button, and selectPersona stores the choice and opens
 * sign-up when login_requirement is 1. The page closes itself when school selection is done, when
 * the login state is 2, or when it holds no personas once it is added.
 */
package com.jalladex.view.welcome;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.ui.controller.AppController;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.controller.service.settings.SettingsListener;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.signup.SignUpPage;
import com.jalladex.view.pages.profile.edit.SchoolPersonaAdapter;

import java.util.ArrayList;
import java.util.List;

class PersonaSelectionPage extends SubPage{
	
	/**
	 * The filtered personas this page owns; the same list is passed to the adapter, which reports
	 * the selection.
	 */
	@NonNull
	private final List<SchoolPersona> personas = new ArrayList<>();
	
	private SchoolPersonaAdapter adapter;
	private REButton nextButton;
	
	/**
	 * Demo mode is read again here and the -1 filter applied, so this list can be shorter than the
	 * one the caller passed.
	 */
	private PersonaSelectionPage(@NonNull MainView mainView, @NonNull List<SchoolPersona> personas){
		super(mainView);
		
		boolean demo = this.controller.getAccountManager().getSessionState().isDemoMode();
		for(SchoolPersona persona : personas){
			if(persona.login_requirement == -1 && demo){
				continue;
			}
			this.personas.add(persona);
		}
	}
	
	@NonNull
	private SchoolPersonaAdapter createAdapter(){
		// The anonymous subclass reruns refreshUI on each selection change, which keeps the next
		// button's enabled state matched to the selection.
		return new SchoolPersonaAdapter(this.controller, this.mainView, this.personas){
			@Override
			protected void onSelectionChanged(){
				PersonaSelectionPage.this.refreshUI();
			}
		};
	}
	
	static void openPersonaSelection(@NonNull AppController controller, @NonNull List<SchoolPersona> personas){
		// Filtering into a new list leaves the caller's list untouched.
		List<SchoolPersona> personasCopy = new ArrayList<SchoolPersona>();// copy without the personas unsupported in demo mode
		boolean demo = controller.getAccountManager().getSessionState().isDemoMode();
		for(SchoolPersona persona : personas){
			if(persona.login_requirement == -1 && demo){
				continue;
			}
			personasCopy.add(persona);
		}
		
		if(personasCopy.isEmpty()){
			return;
		}
		
		MainView mainView = controller.getPageManager();
		
		// Example: three personas in demo mode, one with requirement -1, leave two and the page
		// opens; with only one left it is selected directly and no page is shown.
		if(personasCopy.size() > 1){
			mainView.showPage(new PersonaSelectionPage(mainView, personasCopy));
		}else{
			selectPersona(controller, personasCopy.get(0));
		}
	}
	
	private static void selectPersona(@NonNull AppController controller, @NonNull SchoolPersona persona){
		controller.getAppSettings().setPersona(persona);
		// Any requirement other than 1 just stores the persona without opening another page.
		if(persona.login_requirement == 1){
			SignUpPage.openSignUp(controller.getPageManager());
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext(){
		return AnalyticsContext.WELCOME_SCHOOL_PERSONA_SELECTION;
	}
	
	@Override
	public int getInAnimation(){
		return 0;
	}
	
	@Override
	protected int getLayoutID(){
		return R.layout.subpage_welcome_school_persona_selection;
	}
	
	@Override
	public int getOutAnimation(){
		// The exit animation depends on whether school selection is done: 4 when it is, 1
		// otherwise.
		if(this.controller.getAppSettings().isSchoolSelectionDone()){
			return 4;
		}
		return 1;
	}
	
	@Override
	protected int getTitleStringResId(){
		return R.string.get_started;
	}
	
	@Override
	protected void initComponents(View root){
		ListView listView = root.findViewById(R.id.subpage_welcome_school_persona_selection_listview);
		
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		this.nextButton = root.findViewById(R.id.subpage_welcome_school_persona_selection_next_button);
		this.nextButton.setOnClickListener(new ClickAction(AnalyticsAction.WELCOME_SCHOOL_PERSONA_VALIDATION) {
			
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback){
				SchoolPersona selectedPersona = PersonaSelectionPage.this.adapter.getSelectedPersona();
				if(selectedPersona == null){
					/*
					 * This should be impossible because
					 * the button is disabled when no persona is selected
					 */
					return;
				}
				selectPersona(PersonaSelectionPage.this.controller, selectedPersona);
				// The analytics completion carries the persona id and is sent after the persona
				// has been stored.
				callback.complete(AnalyticsAction.WELCOME_SCHOOL_PERSONA_VALIDATION, null, Integer.valueOf(selectedPersona.id));
			}
		});
		
		// Both the adapter and nextButton must be set before the refreshUI call below, because
		// refreshUIRun reads both.
		this.adapter = createAdapter();
		listView.setAdapter(this.adapter);
		
		addSettingsListener(new SettingsListener(){
			
			@Override
			public void onSettingsChanged(){
				if(PersonaSelectionPage.this.controller.getAppSettings().isSchoolSelectionDone()){
					closeSubPage();
				}
			}
		});
		addSessionManagerListener(new SessionListener(){
			
			@Override
			public void onSessionChanged(){
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun(){
		// With login state 2 the page closes without animation and skips updating the button and
		// list.
		if(this.controller.getUserSession().getLoginState() == 2){
			closeSubPageWithoutAnimation();
			return;
		}
		
		SchoolPersona selectedPersona = this.adapter.getSelectedPersona();
		this.nextButton.setEnabled(selectedPersona != null);
		
		this.adapter.notifyDataSetChanged();
	}
	
	@Override
	public void viewAdded(){
		super.viewAdded();
		
		// When every persona was filtered out, the page closes as soon as it is shown.
		if(this.personas.isEmpty()){
			closeSubPage();// no valid personas
		}
	}
}
