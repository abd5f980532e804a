/*
 * Shows the privacy prompt dialog that PermissionRequester puts in front of a system request,
 * adding a tappable privacy-policy link when the signed-in client has a policy URL. When the
 * options name a permission, an "always allow" button is offered and its choice is stored in a
 * PermissionPreference under the key "PermanentPermissionGranted"; later calls to show then skip
 * the dialog and run onGranted at once, until clearPermanentGrant resets the flag. Without a
 * permission name only the request-access and not-now buttons are offered.
 */
package app.permission;

import app.ui.controller.AppController;

import android.app.Activity;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;
import app.ui.utils.DialogUtils.ButtonStyle;
import app.core.ui.prefs.PermissionPreference;
import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext;

/**
 * Shows a privacy prompt before a permission is requested from the system.
 * The user can decline, allow once, or allow always (remembered per permission).
 */
public class PrivacyPromptHelper {

    @NonNull
    private final Activity activity;


    //
    // Constructors
    //

    public PrivacyPromptHelper(@NonNull Activity activity) {
        this.activity = activity;
    }


    //
    // Message Content
    //

    private CharSequence buildMessage(@StringRes int messageRes) {
        String message = activity.getString(messageRes);

        // Each missing piece (controller, client, policy URL) falls back to the plain message
        // without a link.
        AppController controller = AppController.fromContext(activity);
        if (controller == null) {
            return message;
        }
        Client client = controller.getAccountManager().getState().getClient();
        if (client == null) {
            return message;
        }
        String privacyPolicyUrl = client.privacy_policy_url;
        if (StringUtils.isEmpty(privacyPolicyUrl)) {
            return message;
        }

        final String viewPrivacyPolicy = activity.getString(R.string.view_privacy_policy_action);
        message += "\n\n" + viewPrivacyPolicy + "\n";

        // Worked example: message "Hi" and link text "View" give "Hi\n\nView\n" of length 9, so
        // linkStart is 9 - 1 - 4 = 4 and linkEnd is 8, covering exactly "View" and leaving out the
        // trailing newline.
        final int linkStart = message.length() - 1 - viewPrivacyPolicy.length();
        final int linkEnd = message.length() - 1;

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The analytics context is read when the link is tapped, not when the message is
                // built.
                AnalyticsAppContext currentAnalyticsContext = controller.getCurrentAnalyticsContext();
                AppController.openUrl(activity, privacyPolicyUrl);
                AppController.trackActionInContext(activity, currentAnalyticsContext, AnalyticsAction.TEXT_LINK_CLICK, null);
            }
        };

        return DialogUtils.buildTextViewLink(activity, message, linkStart, linkEnd, clickableSpan);
    }


    public static void clearPermanentGrant(@NonNull Context context, @NonNull String permission) {
        // Stores false instead of removing the entry; isPermanentlyGranted then returns false.
        new PermissionPreference(context, permission, "PermanentPermissionGranted", null).set(false);
    }

    private static boolean isPermanentlyGranted(@NonNull Context context, @NonNull String permission) {
        // Boolean.TRUE.equals treats a value that was never stored (null) as not granted.
        return Boolean.TRUE.equals(new PermissionPreference(context, permission, "PermanentPermissionGranted", null).get());
    }

    private static void markPermanentlyGranted(@NonNull Context context, @NonNull String permission) {
        new PermissionPreference(context, permission, "PermanentPermissionGranted", null).set(true);
    }


    public void show(@NonNull PermissionRequestOptions options, @NonNull final Runnable onGranted, @Nullable final Runnable onDeclined) {

        final String permission = options.permission;
        // A remembered grant skips the dialog and its analytics completely and goes straight to
        // onGranted.
        if (permission != null && isPermanentlyGranted(activity, permission)) {
            PermissionRequester.runSafely(onGranted);
            return;
        }

        // prepare the dialog
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);

        builder.setTitleVisible(true);
        builder.setTitle(options.titleRes);
        builder.setMessageVisible(true);
        builder.setMessage(buildMessage(options.messageRes));

        builder.setMessageScrollable(true);
        builder.setMessageExpandable(true);
        builder.setFullWidthButtons(true);
        // Not cancelable, so the dialog only closes through one of its buttons, each of which runs
        // a callback.
        builder.setCancelable(false);

        builder.setPositiveAction(onGranted);

        // decline button

        builder.setNegativeButtonVisible(true);
        builder.setPositiveButtonStyle(ButtonStyle.FULL);
        builder.setNegativeButtonText(R.string.not_now);
        builder.setNegativeButtonStyle(ButtonStyle.OUTLINED);
        builder.setNegativeAction(new Runnable() {
            @Override
            public void run() {
                PermissionRequester.runSafely(onDeclined);
            }
        });
        builder.setNegativeAnalyticsAction(AnalyticsAction.PROMINENT_PRIVACY_PROMPT_DECLINE_ACTION);
        builder.setSeeMoreText(R.string.see_more);

        // Without a permission name the choice cannot be stored, so only a one-time request button
        // is offered.
        if (permission == null) {
            builder.setPositiveAnalyticsAction(AnalyticsAction.PROMINENT_PRIVACY_PROMPT_REQUEST_ACCESS_ACTION);
            builder.setPositiveButtonText(R.string.system_permission_request_access_action);
        } else {
            builder.setPositiveButtonText(R.string.system_permission_allow_access_once_action);
            builder.setPositiveAnalyticsAction(AnalyticsAction.PROMINENT_PRIVACY_PROMPT_ALLOW_ACCESS_ACTION);

            // "always allow" button, remembered for this permission
            builder.setNeutralButtonText(R.string.system_permission_allow_access_always_action);
            builder.setNeutralButtonStyle(ButtonStyle.FULL);
            builder.setNeutralAction(new Runnable() {
                @Override
                public void run() {
                    // The flag is written after the callback; runSafely catches anything it
                    // throws, so the grant is stored either way.
                    PermissionRequester.runSafely(onGranted);
                    markPermanentlyGranted(activity, permission);
                }
            });
            builder.setNeutralAnalyticsAction(AnalyticsAction.PROMINENT_PRIVACY_PROMPT_ALWAYS_ALLOW_ACCESS_ACTION);
            builder.setNeutralButtonVisible(true);
        }

        DialogUtils.showAlertDialog(builder);
    }


}
