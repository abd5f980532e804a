/*
 * Renders another user's profile page and its footer of friendship and chat actions, plus an
 * overflow menu to block, unblock or report that user. refreshFromUser copies the friendship flags
 * from the shared subpageContext.user into fields, and refreshFooter rebuilds the footer from
 * those fields. Click handlers confirm through alert dialogs, set an in-progress flag, and call
 * the request controller or FriendRequestHelper. Their callbacks update the flags and repost
 * refreshFooter through scheduleRefresh. initViews must run before any refresh, because the footer
 * code uses the views it looks up.
 */
package com.jalladex.view.otheruserprofile;

import app.ui.controller.AppController;
import app.ui.controller.AppController.ProgressTaskOptions;
import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;
import app.ui.utils.DialogUtils.DialogBuilder;
import app.ui.utils.DialogUtils.DialogItem;
import app.ui.utils.DialogUtils.DialogStyle;
import app.ui.utils.DialogUtils.ButtonStyle;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.profile.ProfilePageBuilder;
import com.jalladex.view.profile.ProfilePageBuilder.ProfileViewHolder;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBLeftNeutralColorIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * Subpage of the other-user profile screen; the user shown comes from subpageContext.user, which
 * several handlers read again at click time.
 */
public class OtherUserProfilePage extends OtherUserSubpageBase{

	private ProfileViewHolder profileViewHolder;

	/**
	 * Holds the accept and decline buttons; it is visible only while an incoming request is
	 * pending or an answer to it is in progress.
	 */
	private View friendRequestContainer;
	private View acceptButton;
	private View declineButton;
	
	/**
	 * Cleared and refilled on every refreshFooter call, so its rows always match the current
	 * flags.
	 */
	private LinearLayout otherOptionsContainer;
	
	/**
	 * Stays null until refreshFromUser sees a non-null user; refreshFooter does nothing while it
	 * is null.
	 */
	@Nullable
	private Integer userId = null;
	private boolean isFriend = false;
	private boolean hasIncomingRequest;
	private boolean hasSentRequest;
	
	/**
	 * True while an add-friend or remove-friend call is running; the add-friend handler checks it
	 * so one tap cannot send two requests.
	 */
	private boolean requestInProgress = false;
	/**
	 * True while an accept or decline answer is running; it outranks every footer state except
	 * isFriend.
	 */
	private boolean responseInProgress = false;
	
	
	OtherUserProfilePage(AppController controller, MainView mainView, SubpageContext subpageContext) {
		super(controller, mainView, subpageContext);
	}
	
	
	/**
	 * Appends a row and then a separator, so n calls add 2n child views; a null clickAction gives
	 * a row with no action.
	 */
	private void addOptionRow(LinearLayout parent, int titleResId, int iconResId, @Nullable ClickAction clickAction) {
		parent.addView(UIBlocksContainer.createUIBlock(appController.getActivity(), new UIBLeftNeutralColorIconRowItem.Params(appController.getActivity())
			.setIconImageResId(iconResId)
			.setTitle(titleResId)
			.setOnClickListener(clickAction)
		).getInflatedView());
		parent.addView(UIBlocksContainer.createUIBlock(appController.getActivity(), new UIBHorizontalSeparator.Params(appController.getActivity())).getInflatedView());
	}
	
	
	/**
	 * Only the positive button leads to reportUser; cancel closes the dialog with no request.
	 */
	private void confirmReportUser(@NonNull User user) {
		AlertDialogBuilder alert = new AlertDialogBuilder(appController.getActivity());
		alert.setMessage(appController.getActivity().getString(R.string.report_user_x_question, user.username));
		alert.setPositiveButtonText(appController.getActivity().getString(R.string.report_action));
		alert.setNegativeButtonText(appController.getActivity().getString(R.string.cancel));
		alert.setPositiveAction(new Runnable() {
			@Override
			public void run() {
				reportUser(user);
			}
		});
		DialogUtils.show(alert);
	}

	
	private void addBlockOption(@NonNull User user, DialogBuilder menu) {
		// A null is_blocked counts as blocked here, so such a user is offered the unblock option.
		final boolean blocked = !Boolean.FALSE.equals(user.is_blocked);
		DialogItem item = menu.addItem(AnalyticsAction.DIALOG_OPTION_BLOCK);
		item.setTitleRes(blocked ? R.string.unblock_this_user : R.string.block_this_user);
		item.setStyle(ButtonStyle.LIGHT_NO_BORDERS);
		item.setAction(new Runnable() {
			@Override
			public void run() {
				confirmBlockToggle(user, blocked);
			}
		});
	}
	
	
	/**
	 * The flag is true when the user is currently blocked, which selects the unblock texts here
	 * and the unblock request in updateBlockStatus.
	 */
	private void confirmBlockToggle(@NonNull User user, boolean block) {
		AlertDialogBuilder alert = new AlertDialogBuilder(appController.getActivity());
		alert.setMessage((CharSequence) appController.getActivity().getString(block ? 
				R.string.unblock_x_question : 
				R.string.block_x_question, user.username)
		);
		alert.setPositiveButtonText(appController.getActivity().getString(block ? R.string.unblock : R.string.block));
		alert.setNegativeButtonText(appController.getActivity().getString(R.string.cancel));
		alert.setPositiveAction(new Runnable() {
			@Override
			public void run() {
				updateBlockStatus(user, block);
			}
		});
		DialogUtils.show(alert);
	}
	
	
	/**
	 * The action runs under a progress dialog with the processing message, then shows an alert
	 * confirming the report with the user's name.
	 */
	private void reportUser(@NonNull final User user) {
		ProgressTaskOptions progressOptions = new ProgressTaskOptions();
		progressOptions.setMessageRes(R.string.processing);
		progressOptions.setAction(new Runnable() {
			@Override
			public void run() {
				// Fake a request.
				StringUtils.pause(300L);

				String msg = appController.getActivity().getString(R.string.report_user_x_confirmation, user.username);
				AlertDialogBuilder alert = new AlertDialogBuilder(appController.getActivity());
				alert.setMessage((CharSequence) msg);
				DialogUtils.show(alert);
			}
		});
		appController.showProgressDialogOnUi(progressOptions);
	}
	
	
	private void addReportOption(@NonNull final User user, DialogBuilder menu) {
		DialogItem item = menu.addItem(AnalyticsAction.DIALOG_OPTION_REPORT);
		item.setTitleRes(R.string.report_this_user);
		item.setStyle(ButtonStyle.LIGHT_NO_BORDERS);
		// Tags the menu item with the reported user's id.
		item.setItemId(Integer.valueOf(user.id));
		item.setAction(new Runnable() {
			@Override
			public void run() {
				confirmReportUser(user);
			}
		});
	}
	
	
	/**
	 * The flag has the same meaning as in confirmBlockToggle: true unblocks, false blocks.
	 */
	private void updateBlockStatus(@NonNull User user, final boolean block) {
		subpageContext.setWaitViewVisible(true);
		PutRequestCallBack<User> callback = new PutRequestCallBack<User>() {
			@Override
			public void requestResult(com.jalladex.studentlifemobileapi.resource.User result, int responseCode, String responseMessage) {
				// After an unblock the page reloads in place; after a block, the user is told how
				// to unblock and the subpage closes.
				if (block) {
					subpageContext.refreshUI(); 
				} else {
					AlertDialogBuilder alert = new AlertDialogBuilder(appController.getActivity());
					alert.setTitleRes(R.string.added_to_blocklist);
					alert.setMessageRes(R.string.how_to_unblock_message);
					DialogUtils.show(alert);
					subpageContext.closeSubPage();
				}
			}
		};
		if (block) {
			appController.getRequestController().unblockUser(user.id, callback);
		} else {
			appController.getRequestController().blockUser(user.id, callback);
		}
	}
	
	
	/**
	 * Posts the footer rebuild to the UI thread, so flag changes made in request callbacks are
	 * redrawn there whatever thread calls this.
	 */
	private void scheduleRefresh() {
		appController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshFooter();
			}
		});
	}
	
	/**
	 * Picks one friendship state in a fixed priority: friend, answer in progress, request in
	 * progress, incoming request, sent request, otherwise add friend. For example, with isFriend
	 * false, hasIncomingRequest true and requestInProgress true, the working row is shown and the
	 * accept and decline buttons stay hidden.
	 */
	private void refreshFooter() {

		if (userId == null) {
			return;
		}
		
		// Without this, each refresh would stack new rows under the old ones.
		otherOptionsContainer.removeAllViews();
		
		if (isFriend) {
			
			friendRequestContainer.setVisibility(View.GONE);
			
			// Tapping the Friends row asks to unfriend; because isFriend is checked first, this
			// row stays up while the removal runs.
			addOptionRow(otherOptionsContainer, R.string.friends, R.drawable.ic_check, new ClickAction(AnalyticsAction.OPEN_REMOVE_FRIEND_DIALOG) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
					final User u = subpageContext.user;
					if (u == null) {
						return;
					}
					AlertDialogBuilder alert = new AlertDialogBuilder(appController.getActivity());
					alert.setMessage((CharSequence) appController.getActivity().getString(R.string.unfriend_x_question, u.username));
					alert.setPositiveButtonText(appController.getActivity().getString(R.string.unfriend));
					alert.setNegativeButtonText(appController.getActivity().getString(R.string.cancel));
					alert.setPositiveAction(new Runnable() {
						@Override
						public void run() {
							requestInProgress = true;
							scheduleRefresh();
							appController.getRequestController().removeFriend(userId, new PutRequestCallBack<User>() {

								@Override
								protected void requestResult(@Nullable User result) {
									// isFriend drops only when the server returns a user; a null
									// result leaves the friend row as it was.
									if (result != null) {
										isFriend = false;
									}
									requestInProgress = false;
									scheduleRefresh();
								}
							});
						}
					});
					DialogUtils.show(alert);
					clickCallback.complete();
				}
			});
			
		} else if (responseInProgress) {
			
			friendRequestContainer.setVisibility(View.VISIBLE);
			// The buttons stay visible but disabled, so the same request cannot be answered twice.
			acceptButton.setEnabled(false);
			declineButton.setEnabled(false);
			
		} else if (requestInProgress) {
			
			friendRequestContainer.setVisibility(View.GONE);
			// A null action makes this row a plain label while the call runs.
			addOptionRow(otherOptionsContainer, R.string.working, R.drawable.ic_add, null);
			
		} else if (hasIncomingRequest) {
			
			friendRequestContainer.setVisibility(View.VISIBLE);
			acceptButton.setEnabled(true);
			declineButton.setEnabled(true);
			
		} else if (hasSentRequest) {
			
			friendRequestContainer.setVisibility(View.GONE);
			// Shown once a friend request exists, either from the server flag or after a
			// successful add.
			addOptionRow(otherOptionsContainer, R.string.friend_request_sent, R.drawable.ic_check, null);
			
		} else {
			
			friendRequestContainer.setVisibility(View.GONE);
			ClickAction addFriendAction = new ClickAction(AnalyticsAction.ADD_FRIEND) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
					// Drops taps that arrive after a request has started but before the footer has
					// been rebuilt.
					if (requestInProgress) {
						return;
					}
					requestInProgress = true;
					scheduleRefresh();
					appController.getRequestController().addFriend(userId, new PostRequestCallBack<FriendRequest>() {
						@Override
						protected void requestResult(@Nullable FriendRequest result, int responseCode, String responseMessage) {
							// Cleared on every outcome, so a failed call falls back to the
							// add-friend row on the next refresh.
							requestInProgress = false;
							if (result != null) {
								hasSentRequest = true;
							} else if (responseCode == 403) {
								AlertDialogBuilder alert = new AlertDialogBuilder(appController.getActivity());
								alert.setTitleRes(R.string.error);
								alert.setMessageRes(R.string.user_is_blocked_cannot_send_request);
								DialogUtils.show(alert);
							}
							scheduleRefresh();
						}
					});
					clickCallback.complete();
				}
			};
			addOptionRow(otherOptionsContainer, R.string.add_friend, R.drawable.ic_add, addFriendAction);
		}
		
		// The chat row depends on the current account setting and is checked again on each
		// rebuild.
		if (appController.getAccountManager().getCurrentAccount().isChatEnabled()) {
			
			ClickAction openChatAction = new ClickAction(AnalyticsAction.OPEN_OTHER_USER_CHAT) {

				@Override
				public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
					// Opens the same user's profile on its chat tab.
					UserProfileNavigator.openProfile(mainView, userId, UserProfileNavigator.TAB_CHAT);
					clickCallback.complete();
				}
			};
			
			addOptionRow(otherOptionsContainer, R.string.message, R.drawable.ic_all, openChatAction);
		}
		
		// The program of study, when the school shares it, opens its details.
		final User shownUser = subpageContext.user;
		if (shownUser != null && shownUser.curriculum != null) {
			addOptionRow(otherOptionsContainer, R.string.curriculum_details, R.drawable.ic_profile_courses, new ClickAction(AnalyticsAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
					// Uses the user captured at this rebuild, not whatever subpageContext holds at
					// click time.
					mainView.showPage(new CurriculumDetailsSubpage(mainView, shownUser.curriculum));
					clickCallback.complete();
				}
			});
		}
	}


	@Override
	public AnalyticsContext getPageType() {
		return AnalyticsContext.OTHER_USER_PROFILE;
	}


	@Override
	public void initViews(View view) {
		// Must run before refreshFromUser or refreshFooter, which use these views without null
		// checks.
		this.profileViewHolder = new ProfileViewHolder(view);

		this.friendRequestContainer = view.findViewById(R.id.component_other_profile_footer_receive_friendship_request_container);
		this.acceptButton = view.findViewById(R.id.component_other_profile_footer_receive_friendship_request_accept_button);
		this.declineButton = view.findViewById(R.id.component_other_profile_footer_receive_friendship_request_decline_button);
		this.otherOptionsContainer = view.findViewById(R.id.component_other_profile_footer_other_options_container);

		// Accept asks for confirmation; only the positive button sends the answer.
		acceptButton.setOnClickListener(new ClickAction(AnalyticsAction.ACCEPT) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				final User u = subpageContext.user;
				if (u == null) {
					return;
				}
				AlertDialogBuilder alert = new AlertDialogBuilder(appController.getActivity());
				alert.setMessageRes(R.string.confirm_request_question);
				alert.setNegativeButtonRes(R.string.cancel);
				alert.setPositiveButtonRes(R.string.yes);
				alert.setPositiveAction(new Runnable() {
					@Override
					public void run() {
						responseInProgress = true;
						scheduleRefresh();
						// When the helper answers, the flags move to the friend state, and the
						// next rebuild shows the Friends row.
						FriendRequestHelper.respondToRequest(appController, u.id, true, new ResultCallback2<Boolean>() {
							@Override
							public void result(@NonNull Boolean result) {
								responseInProgress = false;
								hasIncomingRequest = false;
								isFriend = true;
								scheduleRefresh();
							}
						});
					}
				});
				DialogUtils.show(alert);
				clickCallback.complete();
			}
		});
		declineButton.setOnClickListener(new ClickAction(AnalyticsAction.DECLINE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				final User u = subpageContext.user;
				if (u == null) {
					return;
				}
				AlertDialogBuilder alert = new AlertDialogBuilder(appController.getActivity());
				alert.setMessageRes(R.string.decline_request_question);
				alert.setNegativeButtonRes(R.string.cancel);
				alert.setPositiveButtonRes(R.string.yes);
				alert.setPositiveAction(new Runnable() {
					@Override
					public void run() {
						responseInProgress = true;
						scheduleRefresh();
						// A false answer declines the request for this user's id.
						FriendRequestHelper.respondToRequest(appController, u.id, false, new ResultCallback2<Boolean>() {
							@Override
							public void result(@NonNull Boolean result) {
								responseInProgress = false;
								// The incoming request is cleared only on a true result; otherwise
								// the accept and decline buttons come back enabled.
								if (Boolean.TRUE.equals(result)) {
									hasIncomingRequest = false;
								}
								scheduleRefresh();
							}
						});
					}
				});
				DialogUtils.show(alert);
				clickCallback.complete();
			}

		});
		
	}

	@Override
	protected void showOverflowMenu(@NonNull User user, @NonNull ClickCallback clickCallback) {
		// Builds the menu with the block or unblock item first and the report item second.
		DialogBuilder menu = new DialogBuilder(appController.getActivity(), DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT);
		addBlockOption(user, menu);
		addReportOption(user, menu);
		DialogUtils.showMenu(menu);
		clickCallback.complete();
	}


	@Override
	public int getLayoutResId() {
		return R.layout.subpage_other_user_profile;
	}


	@Override
	public int getTitleResId() {
		return R.string.profile;
	}
	
	
	/**
	 * Reloads the profile header and friendship flags from subpageContext.user, then rebuilds the
	 * footer.
	 */
	@Override
	public void refreshFromUser() {
		final User u = this.subpageContext.user;
		// Runs even for a null user; the early return below then leaves the earlier flags and
		// footer untouched.
		ProfilePageBuilder.updateProfileOnUiThread(this.appController, this.profileViewHolder, u, true);
		
		if (u == null) {
			return;
		}
		this.userId = u.id;
		// Each flag is true only for Boolean.TRUE, so a null server value counts as false.
		this.isFriend = Boolean.TRUE.equals(u.is_friend);
		this.hasIncomingRequest = Boolean.TRUE.equals(u.pending_friend_request_received);
		this.hasSentRequest = Boolean.TRUE.equals(u.pending_friend_request_sent);
		refreshFooter();
	}
	
}
