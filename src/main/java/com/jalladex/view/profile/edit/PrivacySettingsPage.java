/*
 * Builds the privacy settings subpage, with a switch for group-membership visibility, links to
 * blocked users, change password and the privacy policy, and a close-account flow. Session,
 * wait-state and campus model events all call refreshUI, which syncs the switch from the session
 * user's is_membership_visible; the updatingToggle flag keeps that sync from being read as a user
 * change. Closing an account runs through a reason dialog, then a second confirmation when the
 * user has a CC admin id, and then a delete request run as a progress task. Static helpers give
 * per-group switches the same toggle behaviour through a GroupPrivacyToggle adapter over
 * SocialGroup.
 */
package com.jalladex.view.profile.edit;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeAction;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.profile.edit.toggle.GroupPrivacyToggle;
import app.ui.model.listener.CampusListener;
import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

public class PrivacySettingsPage extends SubPage {

	public PrivacySettingsPage(MainView mV) {
		super(mV);
	}
	
	//UI components
	private OnOffOptionView privacyGroupsToggle;

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_privacy;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.privacy;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.PRIVACY_SETTINGS;
	}	

	@Override
	public void initComponents(View rootView) {
		// The switch is only looked up here; its change listener is attached at the end of this
		// method, after the first refreshUI.
		privacyGroupsToggle = rootView.findViewById(R.id.subpage_user_profile_edit_privacy_groups_onoffoptionview);
		rootView.findViewById(R.id.subpage_user_profile_edit_privacy_blocked_users_option).setOnClickListener(new ClickAction(AnalyticsAction.BLOCKED_USERS_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openBlockedUsers();
				callback.complete();
			}
		});
		
		User user = controller.getUserSession().getUser();
		// The option is hidden when there is no session user or when the server marks "password"
		// as read-only, so the click listener below is attached only when the option stays
		// visible.
		if (user == null || user.read_only_fields.contains("password")) {
			rootView.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_container).setVisibility(View.GONE);
		}
		else {
			rootView.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_option).setOnClickListener(new ClickAction(AnalyticsAction.CHANGE_PASSWORD_BUTTON) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					mainView.showPage(new ChangePasswordPage(mainView));
					callback.complete();
				}
			});
		}
		rootView.findViewById(R.id.subpage_user_profile_edit_privacy_privacy_policy_option).setOnClickListener(new ClickAction(AnalyticsAction.PRIVACY_POLICY_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Completes the click before reading school data, so a failure in the lookup below
				// cannot leave the click unfinished. Any Throwable from the chain is printed
				// rather than thrown, and a null client opens nothing.
				callback.complete();
				try {
					Client client = controller.getAccountManager().getSchoolData().getClient();
					if (client != null) {
						controller.openLinkInApp(client.privacy_policy_url);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		
		rootView.findViewById(R.id.subpage_user_profile_edit_privacy_close_account).setOnClickListener(new ClickAction(AnalyticsAction.CLOSE_ACCOUNT_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				onCloseAccountClicked();
				callback.complete();
			}
		});
		
		// Both session changes and wait-state changes redraw the page, so the switch follows
		// logins, logouts and user reloads.
		addSessionManagerListener(new SessionListener() {
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
			@Override
			public void onWaitStateChanged(boolean waitState) {
				refreshUI();
			}
		});
		
		this.addModelListener(new CampusListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		// Runs before the change listener is attached, so the first setChecked cannot send a
		// request.
		refreshUI();
		
		privacyGroupsToggle.setOnCheckedChangeListener(new CheckedChangeAction(AnalyticsAction.PRIVACY_GROUPS_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback callback) {
				// refreshUIRun sets this flag while it calls setChecked, so programmatic updates
				// return here and do not echo back to the server.
				if (updatingToggle) {
					return;
				}
				
				// The switch stays disabled until a refresh finds a logged-in user, which stops
				// repeated taps while the update is pending.
				privacyGroupsToggle.setEnabled(false);
				
				// The server takes the visibility as an int, so true is sent as 1 and false as 0.
				controller.getRequestController().setPrivacyGroupsVisible(isChecked ? 1 : 0);
				
				callback.complete();
				refreshUI();
			}
		});
	}	

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Raised for the whole sync so the checked-change listener ignores the setChecked call
		// below.
		updatingToggle = true;
		
		User user = controller.getUserSession().getUser();
		if (user == null || controller.getUserSession().isLoggedOut()) {
			privacyGroupsToggle.setEnabled(false);
		}
		else {
			// A null is_membership_visible counts as visible, so the switch shows on until the
			// server returns an explicit false.
			privacyGroupsToggle.setChecked(user.is_membership_visible == null || user.is_membership_visible.booleanValue());
			privacyGroupsToggle.setEnabled(true);
			// The wait view is hidden only when a usable user was found; on the logged-out branch
			// it is left as it is.
			setWaitViewVisible(false);
		}
		
		updatingToggle = false;
	}
	/**
	 * True only while refreshUIRun is updating the switch; read by the checked-change listener to
	 * tell code-driven changes from user taps.
	 */
	private boolean updatingToggle = false;
	
	//----------------------------------------------------
	//				Group privacy options
	//----------------------------------------------------
	
	public static CheckedChangeAction createGroupPrivacyToggle(AppController controller, final OnOffOptionView privacyGroupsToggle, @NonNull SocialGroup group) {
		// Bundles the shared analytics action, the target view and a SocialGroup adapter, so
		// callers only supply the view and the group.
		return GroupPrivacyToggle.create(controller, AnalyticsAction.GROUP_PRIVACY_TOGGLE, privacyGroupsToggle, group, buildGroupPrivacyAdapter(controller, group));
	}
	
	private static GroupPrivacyToggle.GroupPrivacyAdapter<SocialGroup> buildGroupPrivacyAdapter(AppController controller, SocialGroup group) {
		return new GroupPrivacyToggle.GroupPrivacyAdapter<SocialGroup>() {
			@Override
			public int getGroupId(@NonNull SocialGroup group) {
				return group.id;
			}
			
			@Override
			public void requestUpdate(int groupID, boolean isChecked, ResultCallback<SocialGroup> callback) {
				// On a non-null reply, the group captured by the adapter gets the server's
				// visibility value before the callback runs, so later isVisible calls read the new
				// state. A null reply leaves the group unchanged but is still passed on to the
				// callback.
				controller.getRequestController().updateGroupVisibility(groupID, isChecked, new PutRequestCallBack<SocialGroup>() {
					@Override
					protected void requestResult(SocialGroup item) {
						if (item != null) {
							group.is_membership_visible = item.is_membership_visible;
						}
						callback.result(item);
					}
				});
			}
			
			@Override
			public boolean isVisible(@NonNull SocialGroup group) {
				return group.is_membership_visible;
			}
		};
	}
	
	public static void applyGroupPrivacy(SocialGroup group, final OnOffOptionView privacyGroupsToggle) {
		// Sets only the checked state; no listener or request is involved.
		privacyGroupsToggle.setChecked(group.is_membership_visible);
	}
	
	//----------------------------------------------------
	// blocked users
	
	private void openBlockedUsers() {
		// Pushed onto the parent's page stack rather than shown through mainView, unlike the
		// change-password page.
		parent.pushPage(new BlockedUsersPage(this.mainView));
	}
	
	
	//----------------------------------------------------
	// closing account
	
	private void onCloseAccountClicked() {
		User user = controller.getUserSession().getUser();
		// With no session user there is nothing to close, so no dialog appears.
		if (user == null) {
			return;
		}
		
		confirmCloseAccount(user);
	}
	
	private void confirmCloseAccount(@NonNull final User user) {
		DialogUtils.AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(controller.getActivity());
		alert.setTitleRes(R.string.close_account);
		alert.setMessageRes(R.string.account_close_confirmation);
		alert.setInputHintRes(R.string.reason_for_closing);
		alert.setPositiveButtonRes(R.string.yes);
		alert.setNegativeButtonRes(R.string.no);
		alert.setResultCallback(new ResultCallback<String>() {
			@Override
			public void result(@Nullable String input) {
				// A null input means the dialog was cancelled; any non-null text, including an
				// empty one, counts as confirmation and becomes the reason.
				if (input == null) {
					return; //cancel
				}
				closeAccount(user, input);
			}
		});
		DialogUtils.show(alert);
	}

	private void closeAccount(@NonNull User user, final String reason) {
		// A user without a CC admin id is deleted at once without cascade; otherwise a second
		// dialog must confirm the cascade, and declining it deletes nothing.
		if (!user.hasCCAdminId()) {
			deleteAccount(reason, false);
		}
		else {
			DialogUtils.AlertDialogBuilder alert = new DialogUtils.AlertDialogBuilder(controller.getActivity());
			alert.setTitleRes(R.string.close_account);
			alert.setMessageRes(R.string.account_close_confirmation_cascade);
			alert.setPositiveButtonRes(R.string.yes);
			alert.setNegativeButtonRes(R.string.no);
			alert.setPositiveAction(new Runnable() {
				@Override
				public void run() {
					deleteAccount(reason, true);
				}
			});
			DialogUtils.show(alert);
		}
	}

	private void deleteAccount(final String reason, final boolean cascade) {
		
		final MainActivity activity = controller.getActivity();
		
		// Runs once the delete request finishes: success restarts the activity UI before showing
		// the closed-account message, and failure shows the generic API error instead.
		final DeleteRequestCallBack<User> deleteRequestCallback = new DeleteRequestCallBack<User>() {
			@Override
			public void requestResult(boolean success) {
				DialogUtils.AlertDialogBuilder alert;
				if(success) {
					activity.restartUi();
					alert = new DialogUtils.AlertDialogBuilder(activity);
					alert.setMessageRes(R.string.account_closed);
					
				}
				else {
					alert = new DialogUtils.AlertDialogBuilder(activity);
					alert.setTitleRes(R.string.generic_api_failure_title);
					alert.setMessageRes(R.string.generic_api_failure_message);
				}
				DialogUtils.show(alert);
			}
		};
		
		AppController.ProgressTaskOptions progressTaskOptions = new AppController.ProgressTaskOptions();
		progressTaskOptions.setTitleRes(R.string.please_wait);
		progressTaskOptions.setMessageRes(R.string.closing_account);
		progressTaskOptions.setAction(new Runnable() {
			@Override
			public void run() {
				controller.getRequestController().deleteAccount(reason, cascade, deleteRequestCallback);
				// Waits for the request to finish, so the progress task, and the dialog shown for
				// it, last as long as the request.
				deleteRequestCallback.waitForRequestCompletion();
			}
		});
		controller.showProgressDialogOnUi(progressTaskOptions);
	}
}
