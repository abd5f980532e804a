/*
 * getVerifiedSchoolEmail and the page both decide with isSchoolEmail, which compares the account
 * email against the school's allowed_email_suffixes. The page fills the two text views from the
 * current user and the school it was given, and shows the resend button only when the email passes
 * that check; a tap shows the wait view until the controller reports whether the email was sent.
 */
package com.jalladex.view.page.profile.edit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.List;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

/**
 * Shows the school email of the account and the domains the school accepts, and resends the
 * verification email.
 */
public class SchoolEmailPage extends SubPage {
	
	@NonNull
	private final School school;
	
	public SchoolEmailPage(@NonNull MainView mainView, @NonNull School school) {
		super(mainView);
		this.school = school;
	}
	
	/**
	 * The signed-in user's email when it belongs to one of the school's email domains, else null.
	 */
	@Nullable
	public static String getVerifiedSchoolEmail(@NonNull AppController controller) {
		User user = controller.getUserSession().getCurrentUser();
		School school = controller.getAccountManager().getAppDataStore().getSchool();
		// No user, no stored school or an empty email all give null; the school used here is the
		// app's stored one, not a page's.
		if (user == null || school == null || StringUtils.isNullOrEmpty(user.email)) {
			return null;
		}
		return isSchoolEmail(school, user.email) ? user.email : null;
	}
	
	static boolean isSchoolEmail(@NonNull School school, @NonNull String email) {
		List<String> suffixes = school.allowed_email_suffixes;
		// A school with no suffix list accepts no email.
		if (suffixes == null) {
			return false;
		}
		// Both sides are trimmed and lower-cased, so a mixed-case email with a trailing space
		// still matches; null or empty suffixes are skipped, since endsWith of an empty string is
		// true for every email.
		String lowerEmail = email.trim().toLowerCase();
		for (String suffix : suffixes) {
			if (!StringUtils.isNullOrEmpty(suffix) && lowerEmail.endsWith(suffix.trim().toLowerCase())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_EMAIL;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_email;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.email_settings;
	}
	
	@Override
	protected void initComponents(View v) {
		TextView emailText = v.findViewById(R.id.subpage_school_email_current_textview);
		TextView domainsText = v.findViewById(R.id.subpage_school_email_domains_textview);
		View resendButton = v.findViewById(R.id.subpage_school_email_resend_button);
		
		User user = controller.getUserSession().getCurrentUser();
		String email = user == null ? null : user.email;
		// A missing or empty email shows the none string instead of a blank.
		emailText.setText(StringUtils.isNullOrEmpty(email) ? controller.getActivity().getString(R.string.none) : email);
		domainsText.setText(school.allowed_email_suffixes == null ? "" : StringUtils.join(school.allowed_email_suffixes, ", "));
		
		// An empty email fails isSchoolEmail, as no non-empty suffix ends it, so the button stays
		// hidden.
		boolean canResend = email != null && isSchoolEmail(school, email);
		resendButton.setVisibility(canResend ? View.VISIBLE : View.GONE);
		resendButton.setOnClickListener(new ClickAction(AnalyticsAction.OK_YES_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				setWaitViewVisible(true);
				controller.resendVerificationEmail(new ResultCallback2<Boolean>() {
					@Override
					public void result(@NonNull Boolean sent) {
						setWaitViewVisible(false);
						DialogUtils.showToast(controller.getActivity(), sent ? R.string.verification_email_sent : R.string.verification_email_not_sent);
					}
				});
				// The click completes at once; the request result later hides the wait view and
				// shows a sent or not-sent toast.
				callback.complete();
			}
		});
	}
}
