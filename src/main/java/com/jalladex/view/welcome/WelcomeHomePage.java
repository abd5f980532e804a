/*
 * Full-screen welcome page that shows the client's branding and routes the user through Get
 * started, Login or the sandbox exit button. Get started clears stored credentials and asks the
 * presenter to load schools. onSchoolsLoaded then falls back to the client when nothing was
 * loaded: a school picker in the generic app, or SchoolSelectionPage when the client has schools.
 * With a loaded school it stores it and branches on the persona count. refreshUIRun runs on
 * settings, campus and session changes: it redraws branding, button visibility and click handlers,
 * shows the wait view while a configured client id has no client yet, and closes the page once the
 * login state is 2.
 */
package com.jalladex.view.welcome;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.ui.WlOverrides;
import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;
import app.ui.model.listener.CampusListener;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.IntegrationCredentials;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.controller.service.settings.SettingsListener;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.SchoolResult;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.signup.SignUpPage;
import com.jalladex.view.pages.profile.edit.SchoolPickerPage;
import com.jalladex.view.pages.profile.edit.ProfileEditHelper;

import java.util.List;

public class WelcomeHomePage extends SubPage{
	
	private final SchoolSelectionPresenter presenter;
	
	private WebImageView schoolBrandingImage;
	private View mainContainer;
	private WebImageView schoolLogoImage;
	private TextView schoolNameText;
	
	private View exitTestEnvButton;
	private View getStartedButton;
	private View loginButton;
	
	public WelcomeHomePage(@NonNull MainView mainView){
		super(mainView);
		this.presenter = new SchoolSelectionPresenter(this.controller, this);
	}
	
	@UiThread
	private void onSchoolsLoaded(@Nullable SchoolResult<Integer, School, List<SchoolPersona>> school_result, @Nullable ClickCallback callBack){
		if(school_result == null){
			//no school loaded: fall back on the client data
			
			Client client = this.controller.getAccountManager().getSchoolData().getClient();
			if(client == null) {
				//generic app: let the user pick a school integration
				if(WlOverrides.isGenericAppPackage(this.controller.getActivity())) {
					// The picker opens only for the generic app package; otherwise nothing opens
					// when there is no client. Inside the anonymous picker, onSchoolSelected
					// stores the client and chosen integrations and then closes the picker page
					// itself.
					openPage(new SchoolPickerPage(this.controller.getPageManager()) {
						
						@Override
						protected void onSchoolSelected(@NonNull Client client, @NonNull School school, @NonNull List<IntegrationData> selectedIntegrations) {
							this.controller.getAccountManager().getSchoolData().setIntegrations(client, selectedIntegrations);
							closeSubPage();
						}
					});
				}
				
				if(callBack != null){
					callBack.complete();
				}
				return;
			}
			// if the client has no schools there is nothing to open
			List<SimpleSchool> schools;
			// The list is chosen by the sandbox setting, as in SchoolSelectionPage, so that page
			// is only opened when it will have schools to show.
			if(this.controller.getAppSettings().isSandboxMode()) {
				schools = client.getSandboxSchools();
			}else {
				schools = client.getProdSchools();
			}
			if(schools == null || schools.isEmpty()) {
				if(callBack != null) {
					callBack.complete();
				}
				return;
			}
			
			//open school selection page
			openPage(new SchoolSelectionPage(this.mainView, client));
		}else {
			//school loaded
			this.controller.getAccountManager().getSchoolData().setSchool(school_result.getSchool(), school_result.getPersonas());
			
			List<SchoolPersona> personas = school_result.getPersonas();
			// Example: zero personas clear the stored persona and close this page. Three personas
			// go to openPersonaSelection, which may still filter them or pick one directly. One
			// persona is stored, and with login_requirement 1 sign-up opens for the result's id
			// and school; otherwise the page closes.
			if(personas.size() < 1) {
				//no persona: run without one
				this.controller.getAppSettings().setPersona((SchoolPersona)null);
				
				//close welcome page
				closeSubPage();
			}else if (personas.size() >= 2) {
				//show persona selection page if > 1 persona exists
				PersonaSelectionPage.openPersonaSelection(this.controller, personas);
				
			}else {
				//only one persona exists use as default
				SchoolPersona persona = personas.get(0);
				this.controller.getAppSettings().setPersona(persona);
				
				if(persona.login_requirement != 1) {
					//allow app to run without login
					closeSubPage();
				}else{
					//login required: open sign-up
					
					SignUpPage.openSignUpPage(this.mainView, school_result.getId().intValue(), school_result.getSchool());
				}
			}
		}
		
		//call callBack if there is one
		if(callBack != null){
			callBack.complete();
		}
	}
	
	/**
	 * Entry point for a school load; callBack may be null and is passed through to onSchoolsLoaded
	 * unchanged.
	 */
	public void loadSchools(@Nullable final ClickCallback callBack) {
		this.presenter.loadSchools(new ResultCallback<SchoolResult<Integer, School, List<SchoolPersona>>>() {
			@Override
			public void result(@Nullable SchoolResult<Integer, School, List<SchoolPersona>> result) {
				onSchoolsLoaded(result, callBack);
			}
		});
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext(){
		return AnalyticsContext.WELCOME_HOME;
	}
	
	@Override
	public int getInAnimation(){
		return -1;
	}
	
	@Override
	protected int getLayoutID(){
		return R.layout.subpage_welcome;
	}
	
	@Override
	public int getOutAnimation(){
		// Returns -1 only when more than one persona is stored and one has been chosen: three
		// personas with a selection give -1, while a single persona, none, or no selection give 4.
		List<SchoolPersona> personas = this.controller.getAccountManager().getSchoolData().getPersonas();
		if(personas != null && !personas.isEmpty() && personas.size() != 1 && this.controller.getAppSettings().getPersona() != null){
			return -1;
		}
		return 4;
	}
	
	@Override
	protected void initComponents(View root){
		this.schoolBrandingImage = root.findViewById(R.id.subpage_welcome_school_branding_image);
		this.mainContainer = root.findViewById(R.id.subpage_welcome_main_container);
		this.schoolLogoImage = root.findViewById(R.id.subpage_welcome_home_school_logo);
		this.schoolNameText = root.findViewById(R.id.subpage_welcome_home_school_name_textview);
		
		this.exitTestEnvButton = root.findViewById(R.id.subpage_welcome_home_exit_test_env_button);
		this.getStartedButton = root.findViewById(R.id.subpage_welcome_home_get_started_button);
		this.loginButton = root.findViewById(R.id.subpage_welcome_home_login_button);
		
		//hidden button that lets app reviewers log in with reviewer credentials
		View reviewer_ghost_login_button = root.findViewById(R.id.subpage_welcome_home_reviewer_ghost_login_button);
		// One listener instance stays attached for the page's lifetime, so its four-click window
		// spans separate taps.
		reviewer_ghost_login_button.setOnClickListener(new GhostLoginClickListener(this.controller));
		
		final View dev_button = root.findViewById(R.id.subpage_welcome_home_dev_button);
		// The dev button is made visible and wired only in the generic app; otherwise it keeps its
		// layout visibility and has no listener.
		if(WlOverrides.isGenericAppPackage(this.controller.getActivity())) {
			dev_button.setVisibility(View.VISIBLE);
			dev_button.setOnClickListener(new ClickAction(AnalyticsAction.UNDEFINED) {
				
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					WelcomeHomePage.this.controller.getTrackingController().enableCapture();
				}
			});
		}
		
		addSettingsListener(new SettingsListener(){
			@Override
			public void onSettingsChanged(){
				if(WelcomeHomePage.this.controller.getAppSettings().isSchoolSelectionDone()){
					closeSubPage();
				}
			}
		});
		addModelListener(new CampusListener() {
			
			@Override
			public void onCampusUpdated() {
				refreshUI();
			}
			
			@Override
			public void onCampusDeleted() {
				refreshUI();
			}
			
			@Override
			public void onCampusLoaded() {
				refreshUI();
			}
		});
		this.addSessionManagerListener(new SessionListener() {
			
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	public boolean isFullScreen(){
		return true;
	}
	
	@Override
	protected void refreshUIRun(){
		// When logged in, the page closes with animation only if it is the top page, otherwise
		// without, and profile editing is reset before returning.
		if(this.controller.getUserSession().getLoginState() == 2){
			if(this.mainView.getPagesContainer().getTopPage() == this){
				closeSubPage();
			}else{
				closeSubPageWithoutAnimation();
			}
			ProfileEditHelper.resetProfileEdit(this.mainView);
			return;
		}
		
		
		Integer clientID = WlOverrides.getClientId(this.controller.getActivity());
		boolean has_clientID = (clientID != null);
		Client client = this.controller.getAccountManager().getSchoolData().getClient();
		// A client id is configured but the client is not loaded yet, so only the wait view is
		// shown; a later listener-driven refresh redraws the page.
		if(client == null && has_clientID){
			setWaitViewVisible(true);
			return;
			
		}
		
		boolean is_sandbox = this.controller.getAppSettings().isSandboxMode();
		
		// The main container uses the theme color at 0.8 alpha.
		this.mainContainer.setBackgroundColor(DialogUtils.applyAlpha(ThemeColors.getDefaultColor(this.controller.getActivity()), 0.8f));
		
		if(client != null){
			this.schoolBrandingImage.setBitmapUrl(Client.getBrandingLogoURL(client, is_sandbox));
		}
		this.schoolLogoImage.getImageView().setImageResource(R.mipmap.ic_launcher);
		// A null client here means no client id is configured: the app name is shown and login
		// stays visible, whereas a branded client decides login visibility through its flag.
		if(client == null){
			//generic app
			this.schoolNameText.setText(WlOverrides.getAppName(this.controller.getActivity()));
			this.loginButton.setVisibility(View.VISIBLE);
		}else{
			//branded server
			this.schoolNameText.setText(Client.getBrandingName(client, is_sandbox));
			this.loginButton.setVisibility(client.has_login_button_on_welcome_page ? View.VISIBLE : View.GONE);
		}
		this.exitTestEnvButton.setVisibility(is_sandbox ? View.VISIBLE : View.GONE);
		
		// All three click listeners are replaced on each refresh, so every handler is bound afresh
		// with the page's current state.
		this.exitTestEnvButton.setOnClickListener(new ClickAction(AnalyticsAction.WELCOME_EXIT_TEST_ENV) {
			
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback){
				WelcomeHomePage.this.controller.setSandboxMode(false);
				callback.complete();
			}
		});
		this.getStartedButton.setOnClickListener(new ClickAction(AnalyticsAction.WELCOME_GET_STARTED) {
			
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback){
				// Stored credentials are cleared before each load, and the click callback is
				// completed later by onSchoolsLoaded.
				WelcomeHomePage.this.controller.getAccountManager().getSessionState().setCredentials((IntegrationCredentials)null);
				loadSchools(callback);
			}
		});
		this.loginButton.setOnClickListener(new ClickAction(AnalyticsAction.SIGN_IN_BUTTON) {
			
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback){
				// Both the persona and the credentials are cleared so that sign-up starts without
				// a previous choice.
				WelcomeHomePage.this.controller.getAppSettings().setPersona((SchoolPersona)null);
				WelcomeHomePage.this.controller.getAccountManager().getSessionState().setCredentials((IntegrationCredentials)null);
				
				SignUpPage.openIntegrationSignUpOrDefault(WelcomeHomePage.this.mainView);
				callback.complete();
			}
		});
		
		// The wait view is hidden only after a full redraw, never on the early-return paths above.
		setWaitViewVisible(false);
	}
}
