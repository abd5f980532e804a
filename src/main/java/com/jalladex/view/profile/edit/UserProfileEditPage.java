/*
 * Shows and edits the session user's profile: cover and avatar pictures, first and last name, bio
 * and school persona. refreshUIRun sizes the header from the screen and fills every field from the
 * user; session and wait-state events re-run it or show the wait view. Picture choices come back
 * as activity events and are uploaded. Text fields open a TextEditPage whose result callback sends
 * the matching update request and then signals that page back. Persona changes go to a
 * PersonaPickerPage built from a filtered persona list.
 */
package com.jalladex.view.profile.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;
import app.ui.utils.accessibility.AccessibilityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each refresh takes its data from controller.getUserSession(), so edits show once the session's
 * user changes, not from the values typed here.
 */
public class UserProfileEditPage extends SubPage {
	
	public UserProfileEditPage(MainView mv) {
		super(mv);
	}
	
	//UI components
	private View topContainer;
	
	private AbstractWebImageView backgroundImage;
	private View profileImageContainer;
	private AbstractWebImageView profileImage;
	private View ccBadge;
	private View coverButton;
	private View profileImageButton;
	private TextView firstNameButton;
	private TextView lastNameButton;
	private TextView bioButton;
	private View schoolPersonaContainer;
	private TextView schoolPersonaButton;
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.edit_profile;
	}
	
	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> viewIds) {
		// Adds nothing when accessibility is off. Otherwise it lists the header and then each
		// field's title before its button, from top to bottom.
		if(!AccessibilityUtils.isEnabled()){
			return;
		}
		viewIds.add(R.id.header_close_button);
		viewIds.add(R.id.header_title_textview);
		viewIds.add(R.id.subpage_user_profile_edit_profile_cover_button);
		viewIds.add(R.id.subpage_user_profile_edit_profile_image_button);
		viewIds.add(R.id.subpage_user_profile_edit_first_name_title);
		viewIds.add(R.id.subpage_user_profile_edit_first_name_button);
		viewIds.add(R.id.subpage_user_profile_edit_last_name_title);
		viewIds.add(R.id.subpage_user_profile_edit_last_name_button);
		viewIds.add(R.id.subpage_user_profile_edit_bio_title);
		viewIds.add(R.id.subpage_user_profile_edit_bio_button);
		viewIds.add(R.id.subpage_user_profile_edit_school_persona_title);
		viewIds.add(R.id.subpage_user_profile_edit_school_persona_button);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EDIT_PROFILE;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void initComponents(View rootView) {
		topContainer = rootView.findViewById(R.id.subpage_user_profile_edit_top_container);
		backgroundImage = rootView.findViewById(R.id.subpage_user_profile_edit_background_imageview);
		profileImageContainer = rootView.findViewById(R.id.subpage_user_profile_edit_profile_image_container);
		profileImage = rootView.findViewById(R.id.subpage_user_profile_edit_profile_imageview);
		ccBadge = rootView.findViewById(R.id.subpage_user_profile_edit_profile_image_cc_badge);
		coverButton = rootView.findViewById(R.id.subpage_user_profile_edit_profile_cover_button);
		coverButton.setOnClickListener(new ClickAction(AnalyticsAction.DIALOG_OPTION_CHANGE_COVER_PICTURE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Request code 1 marks the cover picture and 2 the avatar; the activity listener
				// below reads the same codes to pick the upload.
				controller.showPhotoPicker(1, false);
				callback.complete();
			}
		});
		
		profileImageButton = rootView.findViewById(R.id.subpage_user_profile_edit_profile_image_button);
		profileImageButton.setOnClickListener(new ClickAction(AnalyticsAction.DIALOG_OPTION_CHANGE_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				controller.showPhotoPicker(2, true);
				callback.complete();
			}
		});
		
		firstNameButton = rootView.findViewById(R.id.subpage_user_profile_edit_first_name_button);
		firstNameButton.setOnClickListener(new ClickAction(AnalyticsAction.USER_PROFILE_CHANGE_FIRSTNAME) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openFirstNameEditor();
				callback.complete();
			}
		});
		
		lastNameButton = rootView.findViewById(R.id.subpage_user_profile_edit_last_name_button);
		lastNameButton.setOnClickListener(new ClickAction(AnalyticsAction.USER_PROFILE_CHANGE_LASTNAME) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openLastNameEditor();
				callback.complete();
			}
		});
		
		bioButton = rootView.findViewById(R.id.subpage_user_profile_edit_bio_button);
		bioButton.setOnClickListener(new ClickAction(AnalyticsAction.CHANGE_STATUS) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openBioEditor();
				callback.complete();
			}
		});
		
		schoolPersonaContainer = rootView.findViewById(R.id.subpage_user_profile_edit_school_persona_container);
		schoolPersonaButton = rootView.findViewById(R.id.subpage_user_profile_edit_school_persona_button);
		schoolPersonaButton.setOnClickListener(new ClickAction(AnalyticsAction.CHANGE_PERSONA) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openPersonaPicker();
				callback.complete();
			}
		});
		
		addSessionManagerListener(new SessionListener() {
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
			@Override
			public void onWaitStateChanged(boolean waitState) {
				// A wait state shows the wait view at once; when it ends, refreshUI redraws, and
				// refreshUIRun hides the wait view again once it has a user.
				if (waitState) {
					setWaitViewVisible(true);
				}
				else {
					refreshUI();
				}
			}
		});
		// The picture picked or taken for the cover (1) or, cropped, the avatar (2) is uploaded;
		// the session's user change then redraws the page.
		addActivityListener(new com.jalladex.controller.mainactivity.events.ActivityListener() {
			@Override
			public void onActivityEvent(@NonNull com.jalladex.controller.mainactivity.events.ActivityEvents.ActivityEvent event) {
				// Events with no bitmap, or with any code other than the two used by the picture
				// buttons, are ignored.
				if (event.bitmap == null || (event.requestCode != 1 && event.requestCode != 2)) {
					return;
				}
				ResultCallback2<Boolean> uploaded = new ResultCallback2<Boolean>() {
					@Override
					public void result(@NonNull Boolean done) {
						setWaitViewVisible(false);
						// The wait view is hidden whatever the result; only a false result shows
						// the API error.
						if (!done) {
							controller.showApiError(null);
						}
					}
				};
				setWaitViewVisible(true);
				if (event.requestCode == 2) {
					controller.getRequestController().uploadUserProfilePicture(event.bitmap, true, uploaded);
				} else {
					controller.getRequestController().uploadUserCoverPicture(event.bitmap, uploaded);
				}
			}
		});
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// With no logged-out session and a user present the page is redrawn; otherwise the views
		// keep whatever they last showed.
		if (controller.getUserSession().isLoggedOut()) {
			return;
		}
		
		User user = controller.getUserSession().getUser();
		
		if (user == null) {
			return;
		}
		
		ViewGroup.LayoutParams layoutParams = topContainer.getLayoutParams();
		// The header is sized from the shorter screen side, so rotation does not change it. For a
		// 1080x1920 screen: 1080 / 2.5 = 432 px.
		layoutParams.height = (int)(Math.min(DialogUtils.getScreenWidth(controller.getActivity()), DialogUtils.getScreenHeight(controller.getActivity())) / 2.5);
		topContainer.setLayoutParams(layoutParams);
		
		ViewGroup.MarginLayoutParams profileImageMargins = (ViewGroup.MarginLayoutParams)profileImageContainer.getLayoutParams();
		// Centres the avatar on the header's bottom edge. With the header at 432 and an avatar 160
		// high: 432 - 80 = 352.
		profileImageMargins.topMargin = layoutParams.height - profileImageMargins.height / 2;
		profileImageContainer.setLayoutParams(profileImageMargins);
		
		ViewGroup.MarginLayoutParams coverButtonMargins = (ViewGroup.MarginLayoutParams)coverButton.getLayoutParams();
		// Centres the cover button vertically above the avatar. With topMargin 352 and a 48 px
		// button: 176 - 24 = 152.
		coverButtonMargins.topMargin = profileImageMargins.topMargin / 2 - coverButtonMargins.height / 2;
		coverButton.setLayoutParams(coverButtonMargins);
		
		ViewGroup.MarginLayoutParams profileImageButtonMargins = (ViewGroup.MarginLayoutParams)profileImageButton.getLayoutParams();
		// Places the button at the avatar's lower edge, offset by half the cover button's height.
		// With the numbers above: 432 + 80 - 24 = 488.
		profileImageButtonMargins.topMargin = layoutParams.height + profileImageMargins.height / 2 - coverButtonMargins.height / 2; 
		profileImageButton.setLayoutParams(profileImageButtonMargins);
		
		// An empty cover_photo_url falls back to the bundled banner placeholder.
		ImageSources.ImageSource coverImageSource = StringUtils.isEmpty(user.cover_photo_url) ?
				new ImageSources.ImageSource(R.drawable.placeholder_profile_banner) :
				new ImageSources.ImageSource(user.cover_photo_url);
		backgroundImage.setImage(coverImageSource);
		
		profileImage.setBitmapUrl(user.avatar_thumb_url);
		
		ccBadge.setVisibility(user.hasCCUserBadge() ? View.VISIBLE : View.GONE);
		
		firstNameButton.setText(user.firstname);
		lastNameButton.setText(user.lastname);
		bioButton.setText(user.looking_for);
		
		List<SchoolPersona> personas = controller.getAccountManager().getSchoolData().getSchoolPersonas();
		// The persona row is shown only when there are at least two personas to choose from and
		// the auth state is not restricted.
		if (personas == null || personas.size() < 2 || controller.getAuthState().isRestricted()) {
			schoolPersonaContainer.setVisibility(View.GONE);
		}
		else {
			schoolPersonaContainer.setVisibility(View.VISIBLE);
			schoolPersonaButton.setText(findPersonaName(personas, user.school_persona_id));
		}
		
		setWaitViewVisible(false);
	}
	
	@NonNull
	private String findPersonaName(@NonNull List<SchoolPersona> personas, int persona_id) {
		for (SchoolPersona persona : personas) {
			if (persona.id == persona_id) {
				return persona.name;
			}
		}
		return "";
	}

	private void openFirstNameEditor() {
		User user = controller.getUserSession().getUser();
		if (user == null) {
			return;
		}
		
		// A field marked read-only by the server cannot be edited. The integration message appears
		// only when integration data exists; without it the tap does nothing.
		if (user.read_only_fields.contains("firstname")) {
			IntegrationData integrationData = controller.getSessionService().getIntegrationData();
			if (integrationData != null) {
				DialogUtils.AlertDialogBuilder alertDialogBuilder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
				alertDialogBuilder.setMessage(controller.getActivity().getString(R.string.you_can_only_modify_your_information_from_integration_x, integrationData.integration_short_name));
				DialogUtils.show(alertDialogBuilder);
			}
			return;
		}
		
		TextEditPage.TextEditConfig config = new TextEditPage.TextEditConfig(AnalyticsContext.PROFILE_USER_FIRST_NAME);
		// Starts from the text on the button, which refreshUIRun filled from the user, and limits
		// the name to 60 characters on a single line.
		config.setInitialText(firstNameButton.getText().toString());
		config.setMaxLength(60);
		config.setMultiLine(false);
		config.setTitleRes(R.string.first_name);
		config.setResultCallback(new ResultCallback2<Pair<String, ResultCallback<Void>>>() {
					@Override
					public void result(@NonNull Pair<String, ResultCallback<Void>> result) {
						String newText = result.getFirst();
						final ResultCallback<Void> callback = result.getSecond();
						controller.getRequestController().updateFirstName(newText, new PutRequestCallBack<User>() {
							@Override
							public void requestResult(User item, int responseCode, String error) {
								// The edit page is signalled whatever the response code or error,
								// once the request finishes.
								callback.result(null);
							}
						});
					}
				});
		openPage(new TextEditPage(mainView, config));
	}

	private void openLastNameEditor() {
		User user = controller.getUserSession().getUser();
		if (user == null) {
			return;
		}
		
		if (user.read_only_fields.contains("lastname")) {
			IntegrationData integrationData = controller.getSessionService().getIntegrationData();
			if (integrationData != null) {
				DialogUtils.AlertDialogBuilder alertDialogBuilder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
				alertDialogBuilder.setMessage(controller.getActivity().getString(R.string.you_can_only_modify_your_information_from_integration_x, integrationData.integration_short_name));
				DialogUtils.show(alertDialogBuilder);
			}
			return;
		}

		TextEditPage.TextEditConfig config = new TextEditPage.TextEditConfig(AnalyticsContext.PROFILE_USER_LAST_NAME);
		// Same rules as the first-name editor: read-only check, 60 characters, single line.
		config.setInitialText(lastNameButton.getText().toString());
		config.setMaxLength(60);
		config.setMultiLine(false);
		config.setTitleRes(R.string.last_name);
		config.setResultCallback(new ResultCallback2<Pair<String, ResultCallback<Void>>>() {
					@Override
					public void result(@NonNull Pair<String, ResultCallback<Void>> result) {
						String newText = result.getFirst();
						final ResultCallback<Void> callback = result.getSecond();
						controller.getRequestController().updateLastName(newText, new PutRequestCallBack<User>() {
							@Override
							public void requestResult(User item, int responseCode, String error) {
								callback.result(null);
							}
						});
					}
				});
		openPage(new TextEditPage(mainView, config));
	}

	private void openBioEditor() {
		// Unlike the names, the bio has no read-only check; it allows 128 characters on several
		// lines and opens with the keyboard shown.
		TextEditPage.TextEditConfig config = new TextEditPage.TextEditConfig(AnalyticsContext.EDIT_PROFILE_STATUS);
		config.setInitialText(bioButton.getText().toString());
		config.setHintRes(R.string.enter_bio);
		config.setMaxLength(128);
		config.setMultiLine(true);
		config.setTitleRes(R.string.edit_bio);
		config.setShowKeyboard(true);
		config.setResultCallback(new ResultCallback2<Pair<String, ResultCallback<Void>>>() {
					@Override
					public void result(@NonNull Pair<String, ResultCallback<Void>> result) {
						String newText = result.getFirst();
						final ResultCallback<Void> callback = result.getSecond();
						controller.getRequestController().updateBio(newText, new PutRequestCallBack<User>() {
							@Override
							public void requestResult(User item, int responseCode, String error) {
								// As for the names, the edit page is signalled once the update
								// request ends, whatever its outcome.
								callback.result(null);
							}
						});
					}
				});
		openPage(new TextEditPage(mainView, config));
	}
	
	private void openPersonaPicker() {
		User user = controller.getUserSession().getUser();
		if (user == null) {
			return;
		}
		SchoolPersona selected_persona = null;
		List<SchoolPersona> personas = controller.getAccountManager().getSchoolData().getSchoolPersonas();
		if(personas == null) {
			return;
		}
		List<SchoolPersona> showedPersonas = new ArrayList<>();
		for (SchoolPersona persona : personas) {
			// Personas with login_requirement -1 are left out of the picker. If the user's own
			// persona is one of them, or is not in the list, selected_persona stays null.
			if (persona.login_requirement == -1) {
				continue;
			}
			if (user.school_persona_id == persona.id) {
				selected_persona = persona;
			}
			showedPersonas.add(persona);
		}
		
		// Nothing opens when no persona is left after filtering.
		if (showedPersonas.isEmpty()) {
			return;
		}
		
		openPage(new PersonaPickerPage(mainView, selected_persona, showedPersonas));
	}
}
