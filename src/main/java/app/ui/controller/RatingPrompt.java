/*
 * Runs the app-rating dialogs and reports app visibility to the rating manager. On yes, the
 * initial question leads to a rate prompt with yes, maybe-later and no choices; on no, it leads to
 * a feedback prompt. Each final choice calls setPromptDone, except maybe-later, which calls
 * remindLater. All three dialogs are non-cancelable, so they close only through a button. The
 * visibility listener is added in the constructor and removed in release.
 */
package app.ui.controller;

import androidx.annotation.NonNull;

import app.ui.WlOverrides;
import app.ui.account.AccountManagerImpl;
import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.view.MainView;

public class RatingPrompt extends BaseController {
	
	@NonNull
	private final ActivityListener visibilityListener = new ActivityListener() {
		
		@Override
		public void onVisibilityChanged(final boolean visible) {
			if (visible) {
				appController.getAccountManager().getRatingManager().onAppVisible();
			}
		}
	};

	RatingPrompt(final AppController appController, final AccountManagerImpl accountManager) {
		super(appController, accountManager);
		
		appController.getActivity().addActivityListener(visibilityListener);
	}
	
	private void showFeedbackPrompt() {
		
		final DialogUtils.AlertDialogBuilder dialog = new DialogUtils.AlertDialogBuilder(appController.getActivity());
		dialog.setCancelable(false);
		dialog.setTitle(R.string.app_rating_prompt_feedback_question_title);
		dialog.setMessage(R.string.app_rating_prompt_feedback_question_message);
		dialog.setNegativeAction(AnalyticsAction.APP_RATING_FEEDBACK_PROMPT_NO);
		dialog.setNegativeText(R.string.no);
		dialog.setNegativeRunnable(new Runnable() {
			
			@Override
			public void run() {
				appController.getAccountManager().getRatingManager().setPromptDone();
			}
		});
		dialog.setPositiveAction(AnalyticsAction.APP_RATING_FEEDBACK_PROMPT_YES);
		dialog.setPositiveText(R.string.yes);
		dialog.setPositiveRunnable(new Runnable() {
			
			@Override
			public void run() {
				
				// Answering yes here both ends the rating flow and opens the support email.
				appController.getAccountManager().getRatingManager().setPromptDone();
				
				AppController.sendSupportEmail(appController.getActivity());
			}
		});
		
		
		DialogUtils.showDialog(dialog);
	}
	private void showRatePrompt() {
		
		final DialogUtils.AlertDialogBuilder dialog = new DialogUtils.AlertDialogBuilder(appController.getActivity());
		dialog.setCancelable(false);
		dialog.setTitleText(appController.getActivity().getString(R.string.rating_option_rate, WlOverrides.getAppName(appController.getActivity())));
		dialog.setMessage(R.string.app_rating_prompt_rate_question);
		dialog.setButtonsStacked(true);
		dialog.setNeutralAction(AnalyticsAction.APP_RATING_RATE_PROMPT_NO);
		dialog.setNeutralText(R.string.rating_option_no);
		// Declining to rate ends the flow the same way as rating; only maybe-later leaves it open.
		dialog.setNeutralRunnable(new Runnable() {
			
			@Override
			public void run() {
				appController.getAccountManager().getRatingManager().setPromptDone();
			}
		});
		dialog.setNegativeAction(AnalyticsAction.APP_RATING_RATE_PROMPT_MAYBE);
		dialog.setNegativeText(R.string.maybe_later);
		dialog.setNegativeRunnable(new Runnable() {
			
			@Override
			public void run() {
				// The only choice that calls remindLater instead of setPromptDone.
				appController.getAccountManager().getRatingManager().remindLater();
			}
		});
		dialog.setPositiveAction(AnalyticsAction.APP_RATING_RATE_PROMPT_YES);
		dialog.setPositiveText(R.string.action_rate_app);
		dialog.setPositiveRunnable(new Runnable() {
			
			@Override
			public void run() {
				
				appController.getAccountManager().getRatingManager().setPromptDone();
				
				appController.openPlayStoreListing();
			}
		});
		
		DialogUtils.showDialog(dialog);
	}
	
	/**
	 * Starts the rating flow when the rating manager says a prompt is due (app visits counted,
	 * not answered yet, "later" delay over). Does nothing otherwise.
	 */
	public static void promptForForcedRatingIfNeeded(@NonNull final MainView mainView) {
		final AppController controller = mainView.getAppController();
		// The dialog chain starts through the controller's notification controller; nothing is
		// shown when no prompt is due.
		if (controller.getAccountManager().getRatingManager().isPromptDue()) {
			controller.getNotificationController().showInitialPrompt();
		}
	}
	
	public void showInitialPrompt() {
		final DialogUtils.AlertDialogBuilder dialog = new DialogUtils.AlertDialogBuilder(appController.getActivity());
		dialog.setCancelable(false);
		dialog.setTitleText(appController.getActivity().getString(R.string.app_rating_prompt_initial_question_title, WlOverrides.getAppName(appController.getActivity())));
		dialog.setMessage(R.string.app_rating_prompt_initial_question_message);
		
		dialog.setNegativeAction(AnalyticsAction.APP_RATING_INITIAL_PROMPT_NO);
		dialog.setNegativeText(R.string.no);
		dialog.setNegativeRunnable(new Runnable() {
			
			@Override
			public void run() {
				// Either answer only opens the next dialog. The rating manager is not updated
				// until that dialog is answered.
				showFeedbackPrompt();
			}
		});
		dialog.setPositiveAction(AnalyticsAction.APP_RATING_INITIAL_PROMPT_YES);
		dialog.setPositiveText(R.string.yes);
		dialog.setPositiveRunnable(new Runnable() {
			
			@Override
			public void run() {
				showRatePrompt();
			}
		});
		
		DialogUtils.showDialog(dialog);
	}

	@Override
	void release(final boolean fully) {
		super.release(fully);
		
		// Removes the listener added in the constructor, so the activity stops calling into this
		// controller after release.
		appController.getActivity().removeActivityListener(visibilityListener);
	}

}
