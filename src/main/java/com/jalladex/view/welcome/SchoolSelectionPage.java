/*
 * Lists the client's schools as selectable buttons, sandbox or production according to the app
 * settings, and lets the user confirm one with the next button. Tapping a school stores its id in
 * selectedSchoolId, passes it to the presenter's selectSchool, enables the next button and tints
 * it with the school's branding color. The next button then asks the presenter to load schools.
 * For a non-null result it stores the school and personas and hands the personas to
 * PersonaSelectionPage. Leaving through either back path clears the stored school and demo mode,
 * and clears branding unless the school is remembered; login state 2 or finished school selection
 * closes the page.
 */
package com.jalladex.view.welcome;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;
import app.ui.model.listener.CampusListener;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.drawables.ButtonBackground;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.controller.service.settings.SettingsListener;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.SchoolResult;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.BlockListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;

import java.util.List;

class SchoolSelectionPage extends SubPage{
	
	@NonNull
	private final Client client;
	
	/**
	 * Receives each tapped school id through selectSchool and performs the load when next is
	 * pressed.
	 */
	private final SchoolSelectionPresenter presenter;
	/**
	 * Resolved once in the constructor and reused as the unselected background of every row.
	 */
	private final int unselectedBgColor;
	
	private BlockListAdapter schoolListAdapter;
	private View nextButton;
	
	/**
	 * Null until a row is tapped. Because refreshUIRun rebuilds every row, this field is what
	 * carries the selection across refreshes.
	 */
	@Nullable
	private Integer selectedSchoolId;
	
	SchoolSelectionPage(@NonNull MainView mainView, @NonNull Client client){
		super(mainView);
		this.client = client;
		this.presenter = new SchoolSelectionPresenter(this.controller, this);
		unselectedBgColor = DialogUtils.getColor(controller.getActivity(), R.color.white);
	}
	
	@Override
	protected void actionBackButton(@NonNull ClickCallback callBack) {
		// The stored school and demo mode are reset before the parent handles the back action, so
		// returning to the previous page starts without a school.
		this.controller.getAccountManager().getSchoolData().setSchool((School)null, (List<SchoolPersona>)null);
		this.controller.getAccountManager().getSessionState().setDemoMode(false);
		if(!this.controller.getAppSettings().isSchoolRemembered()){
			DialogUtils.clearSchoolBranding(this.controller.getActivity());
		}
		super.actionBackButton(callBack);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext(){
		return AnalyticsContext.WELCOME_SCHOOL_SELECTION;
	}
	
	@Override
	public int getInAnimation(){
		return 0;
	}
	
	@Override
	protected int getLayoutID(){
		return R.layout.subpage_welcome_school_selection;
	}
	
	@Override
	public int getOutAnimation(){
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
		//set invisible till there are loads to complete
		setWaitViewVisible(false);
		
		ListView listView = root.findViewById(R.id.subpage_welcome_school_selection_listview);
		
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		this.schoolListAdapter = new BlockListAdapter(this.controller.getActivity(), UIBlockListItemWithSelectableButton.Params.class){
			@Override
			protected boolean isItemEnabled(int position){
				return false;
			}
		};
		listView.setAdapter(this.schoolListAdapter);

		this.nextButton = root.findViewById(R.id.subpage_welcome_school_selection_next_button);
		
		this.nextButton.setOnClickListener(new ClickAction(AnalyticsAction.WELCOME_SETUP_NEXT){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback){
				presenter.loadSchools(new ResultCallback<SchoolResult<Integer, School, List<SchoolPersona>>>() {
					@Override
					public void result(@Nullable SchoolResult<Integer, School, List<SchoolPersona>> result) {
						// A null result means no school was loaded; the click callback is still
						// completed below in both cases.
						if(result != null) {
							//a school has been selected
							controller.getAccountManager().getSchoolData().setSchool(result.getSchool(), result.getPersonas());
							
							PersonaSelectionPage.openPersonaSelection(controller, result.getPersonas());
							
						}
						//nothing to do if no school has been selected
						
						callback.complete();
					}
				});
			}
		});
		
		// Only the row click handler enables the button; this page never disables it again.
		this.nextButton.setEnabled(false);//de activate till a school has been selected
		
		addModelListener(new CampusListener() {
			
			@Override
			public void onCampusUpdated() {
				refreshUI();
			}
		});
		
		addSessionManagerListener(new SessionListener() {
			
			@Override
			public void onSessionChanged() {
				if(controller.getUserSession().getLoginState() == 2) {
					closeSubPageWithoutAnimation();
				}
			}
		});
		
		
		addSettingsListener(new SettingsListener() {
			@Override
			public void onSettingsChanged() {
				if(controller.getAppSettings().isSchoolSelectionDone()){
					closeSubPage();
				}
			}
		});
		
		refreshUI();
	}
	
	@Override
	public boolean interceptBackButtonAction(){
		// Same reset as actionBackButton, so leaving through either back path leaves no school or
		// demo mode behind.
		this.controller.getAccountManager().getSchoolData().setSchool((School)null, (List<SchoolPersona>)null);
		this.controller.getAccountManager().getSessionState().setDemoMode(false);
		if(!this.controller.getAppSettings().isSchoolRemembered()){
			DialogUtils.clearSchoolBranding(this.controller.getActivity());
		}
		return super.interceptBackButtonAction();
	}

	@Override
	protected void refreshUIRun(){
		super.refreshUIRun();
		
		// The list is emptied and rebuilt on each refresh, so each row's selected flag is
		// recomputed from selectedSchoolId.
		this.schoolListAdapter.clear();
		
		List<SimpleSchool> schools;
		if(this.controller.getAppSettings().isSandboxMode()) {
			schools = this.client.getSandboxSchools();
		}else {
			schools = this.client.getProdSchools();
		}
		if(schools != null) {
			for(final SimpleSchool school : schools) {
				// The school's branding color with the theme default as fallback; the same call
				// later tints the next button.
				int buttonColor = DialogUtils.resolveBrandingColor(school.branding_color, ThemeColors.getDefaultColor(this.controller.getActivity()));
				
				UIBlockListItemWithSelectableButton.Params itemParams = new UIBlockListItemWithSelectableButton.Params(this.controller.getActivity())
						.setSelected(StringUtils.areEqual(selectedSchoolId, school.id))
						.setSelectedTextColor(Color.WHITE)
						.setUnselectedTextColor(DialogUtils.getColor(this.controller.getActivity(), R.color.gray))
						.setSelectedBGColor(buttonColor)
						.setUnselectedBGColor(unselectedBgColor)
						.setButtonText(school.name)
						.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
							@Override
							public void onClickImpl(View v, @NonNull ClickCallback callback) {
								selectedSchoolId = school.id;

								SchoolSelectionPage.this.presenter.selectSchool(Integer.valueOf(school.id));

								nextButton.setEnabled(true);

								//update button background to reflect the fact that a school is selected
								Drawable btnBackground = nextButton.getBackground();
								// Only a ButtonBackground can be refilled; any other drawable
								// keeps its color, and postInvalidate requests the redraw.
								if (btnBackground instanceof ButtonBackground) {
									((ButtonBackground) btnBackground).setFillColor(DialogUtils.resolveBrandingColor(school.branding_color, ThemeColors.getDefaultColor(SchoolSelectionPage.this.controller.getActivity())));
									nextButton.postInvalidate();
								}

								callback.complete();
								// Rebuilding the rows shows the tapped school as selected and the
								// previous one as unselected.
								refreshUI();
							}

						});
				this.schoolListAdapter.add(itemParams);
			}
		}
		
		this.schoolListAdapter.notifyDataSetChanged();
	}
	
}
