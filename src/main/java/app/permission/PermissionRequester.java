/*
 * Maps app-level permission ids (location, phone call, calendar, camera) to Android permission
 * strings and takes a request through up to three stages: an optional privacy prompt via
 * PrivacyPromptHelper, a rationale dialog when the system asks for one, and the system request
 * itself. Callbacks for a system request are parked in pendingCallbacks under the permission id
 * and picked up by onPermissionResult, which has to be given the results for request code 0. The
 * rationaleAccepted and showRationale flags are shared by the whole instance, so they reflect the
 * latest request started through requestPermissionNow. Below API 23 every request counts as
 * granted at once.
 */
package app.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;
import com.oohlala.uclasol.R;
import com.jalladex.utils.tuple.ErrorResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper for runtime permission requests, with an optional privacy prompt before the system request
 * and rationale / settings dialogs when the permission is refused.
 */
public class PermissionRequester {


    //
    // Fields
    //

    private final Activity activity;

    /**
     * Set true once the user has dismissed the rationale dialog and the system request was sent
     * again; reset at each new request, and while true a denial does not lead to the open-settings
     * dialog.
     */
    private boolean rationaleAccepted = false;
    /**
     * Copy of the caller's flag for the latest request; when false, a denial never leads to the
     * open-settings dialog.
     */
    private boolean showRationale = false;

    /**
     * One entry per permission id with a system request in flight, holding the granted callback
     * (getResult) and the declined callback (getError); while an entry exists, new requests for
     * that id are ignored.
     */
    private final Map<Integer, ErrorResult<Runnable, Runnable>> pendingCallbacks = new HashMap<Integer, ErrorResult<Runnable, Runnable>>();


    //
    // Constructor
    //

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }


    //
    // Pre-request
    //

    @Nullable
    private PermissionRequestOptions getPromptInfo(int permission, boolean usePermissionPrompt) {

        // don't need to show a prompt...
        if (!usePermissionPrompt) {
            return null;
        }

        // permission already granted...
        if (isGranted(activity, permission)) {
            return null;
        }

        // Only location, calendar and camera have prompt texts, so a phone-call request (id 3)
        // gets null here and goes straight on to requestPermissionNow.
        if (permission == REQUEST_LOCATION) {
            return new PermissionRequestOptions(R.string.ct_privacy_prompt_location_title, R.string.ct_privacy_prompt_location_message);
        } else if (permission == REQUEST_CALENDAR) {
            return new PermissionRequestOptions(R.string.ct_privacy_prompt_calendar_title, R.string.ct_privacy_prompt_calendar_message);
        } else if (permission == REQUEST_CAMERA) {
            return new PermissionRequestOptions(R.string.ct_privacy_prompt_camera_title, R.string.ct_privacy_prompt_camera_message);
        }

        return null;
    }


    //
    // Core
    //


    /**
     * Requests a permission, showing the privacy prompt first if asked for and needed.
     *
     * @param onGranted run if the permission is granted, may be null
     */
    public void requestPermission(int permission, boolean showRationale, boolean usePermissionPrompt,
                                  @Nullable Runnable onGranted) {
        requestPermissionWithPrompt(permission, showRationale, usePermissionPrompt, onGranted, null);
    }


    public void requestPermissionWithPrompt(final int permission, final boolean showRationale, boolean usePermissionPrompt,
                                            @Nullable final Runnable onGranted, @Nullable final Runnable onDecline) {

        // need to show a prompt
        PermissionRequestOptions promptInfo = getPromptInfo(permission, usePermissionPrompt);
        // With a prompt, the system request waits until the user accepts, and acceptance passes
        // showRationale as true whatever the caller gave, so a later denial can offer the settings
        // dialog; declining the prompt runs onDecline and no system request is made.
        if (promptInfo != null) {
            new PrivacyPromptHelper(activity).show(promptInfo, new Runnable() {
                @Override
                public void run() {
                    requestPermissionNow(permission, true, onGranted, onDecline);
                }
            }, onDecline);
            return;
        }

        // no prompt needed
        requestPermissionNow(permission, showRationale, onGranted, onDecline);
    }

    private void requestPermissionNow(final int permission, final boolean showRationale, @Nullable final Runnable onGranted, @Nullable final Runnable onDecline) {
        // Before Marshmallow permissions are granted at install time, so nothing is parked and
        // onGranted runs directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // permission automatically granted, just call onGranted callback
            if (onGranted != null)
                runSafely(onGranted);
            return;
        }

        // The new call's callbacks are dropped, not queued: only the callbacks of the first
        // pending request are run when its result arrives.
        final ErrorResult<Runnable, Runnable> sameCallbacks = pendingCallbacks.get(permission);
        if (sameCallbacks != null) {
            // a request for this permission is already pending
            return;
        }

        rationaleAccepted = false;
        this.showRationale = showRationale;

        // For calendar both READ_CALENDAR and WRITE_CALENDAR must already be granted to skip the
        // request.
        final String[] permissions = getPermissionsFor(permission);
        if (hasPermissions(activity, permissions)) {
            runSafely(onGranted);
        } else if (shouldShowRationale(activity, permissions)) {
            // Rationale path: the dialog shows the rationale text and any of its buttons sends the
            // system request, so the callbacks are parked only once the dialog is dismissed.
            boolean showRationaleAddendum = true;
            boolean showBitDifferentTitle = false;
            showPermissionDialog(permission, showRationaleAddendum, showBitDifferentTitle,
                    onGranted, onDecline);
        } else {
            requestFromSystem(permission, permissions, onGranted, onDecline);
        }
    }

    private void requestFromSystem(final int permission, String[] permissions, final Runnable onGranted, final Runnable onDecline) {
        // The callbacks are stored before the request so onPermissionResult can find them; since
        // the request code is always 0, the permission id derived from the result is the only key.
        pendingCallbacks.put(permission, new ErrorResult<Runnable, Runnable>(onGranted, onDecline));
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // wrong request code
        if (requestCode != 0)
            return;

        if (permissions.length == 0)
            return;

        // Only the first permission string and the first grant result are looked at; for calendar
        // READ_CALENDAR comes first, so its outcome decides for both.
        String permission = permissions[0];
        if (permission == null)
            return;

        // Results for permission strings this class does not know are ignored and leave any parked
        // callbacks in place.
        Integer toPermissionId = toPermissionId(permission);
        if (toPermissionId == null) {
            return;
        }

        if (grantResults.length == 0)
            return;

        // Removing the entry lifts the block set in requestPermissionNow, so the same id can be
        // requested again after this result.
        final ErrorResult<Runnable, Runnable> callbacks = pendingCallbacks.remove(toPermissionId);

        final Runnable runnableToRun;

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // nothing more to do, just run the callback.
            if (callbacks == null) {
                return;
            }
            runnableToRun = callbacks.getResult();
        } else {
            // permission denied

            // denied without the rationale being shown again: offer to open the settings
            if (showRationale && !rationaleAccepted && !shouldShowRationale(activity, permission)) {
                // The settings dialog appears only when the caller asked for rationale handling,
                // the user did not just pass through the rationale dialog, and the system no
                // longer offers a rationale; for example showRationale true, rationaleAccepted
                // false and shouldShowRationale false gives openSettingsNow true.
                boolean showRationaleAddendum = false;
                boolean showBitDifferentTitle = true;
                // No callbacks are passed because the declined callback is run right below
                // whatever the user picks in this dialog.
                showPermissionDialog(toPermissionId, showRationaleAddendum, showBitDifferentTitle,
                        null, null);
            }

            if (callbacks == null) {
                return;
            }
            runnableToRun = callbacks.getError();
        }

        runSafely(runnableToRun);
    }


    //
    // Permission IDs
    //

    public static final int REQUEST_LOCATION = 1;
    public static final int REQUEST_CALL_PHONE = 3;
    public static final int REQUEST_CALENDAR = 4;
    public static final int REQUEST_CAMERA = 5;

    /**
     * Reverse of getPermissionsFor: both calendar strings map to id 4, and unknown strings give
     * null.
     */
    @Nullable
    private static Integer toPermissionId(String permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return REQUEST_LOCATION;

        } else if (Manifest.permission.CALL_PHONE.equals(permission)) {
            return REQUEST_CALL_PHONE;
        } else if (Manifest.permission.READ_CALENDAR.equals(permission)) {
            return REQUEST_CALENDAR;
        } else if (Manifest.permission.WRITE_CALENDAR.equals(permission)) {
            return REQUEST_CALENDAR;
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return REQUEST_CAMERA;
        } else {
            return null;
        }
    }


    //
    // Helper
    //

    /**
     * Same as r.run but catches all exceptions
     */
    static void runSafely(@Nullable Runnable r) {
        // A null runnable is a no-op; catching Throwable also swallows Errors thrown by the
        // callback.
        if (r == null)
            return;

        try {
            r.run();
        } catch (Throwable e) {
            e.printStackTrace(); // ignore exception, but always print stack trace
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Activity activity, String... permissions) {

        // Returns true as soon as any one of the permissions needs a rationale.
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        for (String singlePermission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, singlePermission)) {
                return true;
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasPermissions(Context context, @Nullable String[] permissions) {

        // Null or empty arrays count as not granted, so an id with no mapped permissions is never
        // reported as granted.
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        for (String singlePermission : permissions) {
            if (ContextCompat.checkSelfPermission(context, singlePermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }


    //
    // Permission Dialogs
    //

    private void showPermissionDialog(@NonNull final int permission, boolean againIsAddendum, boolean openSettingsNow,
                                      @Nullable final Runnable onGranted, @Nullable final Runnable onDeclined) {

        // Null only for unknown ids, and then neither dialog is shown, even the settings one that
        // does not use this text.
        Integer strId = getRationaleMessage(permission);
        if (strId == null) {
            // nothing to show here.
            return;
        }

        if (openSettingsNow) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            // The message is filled with the permission's friendly name, which is empty for an
            // unknown id.
            dialog.setMessage(activity.getString(R.string.action_needs_permission_x, getFriendlyName(activity, permission)));
            dialog.setPositiveButtonText(activity.getString(R.string.open_settings));
            dialog.setNegativeButtonText(activity.getString(R.string.cancel));
            dialog.setPositiveAction(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.openAppSettings(activity, activity.getPackageName());
                }
            });
            DialogUtils.showAlertDialog(dialog);
        } else {
            // The same runnable is on all three buttons, so any way of closing the dialog sends
            // the system request when againIsAddendum is true; setting rationaleAccepted first
            // keeps a denial that follows from chaining into the settings dialog.
            Runnable onAgainConfirmation = new Runnable() {
                @Override
                public void run() {
                    if (againIsAddendum) {
                        rationaleAccepted = true;
                        requestFromSystem(permission, getPermissionsFor(permission), onGranted, onDeclined);
                    }
                }
            };

            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.setMessageRes(strId);
            dialog.setPositiveButtonText(R.string.ok);
            dialog.setPositiveAction(onAgainConfirmation);
            dialog.setNeutralAction(onAgainConfirmation);
            dialog.setNegativeAction(onAgainConfirmation);
            DialogUtils.showAlertDialog(dialog);
        }

    }


    //
    // Helpers
    //

    @Nullable
    private Integer getRationaleMessage(int permission) {
        if (permission == REQUEST_LOCATION) {
            return R.string.permission_rationale_location;
        } else if (permission == REQUEST_CALL_PHONE) {
            return R.string.permission_rationale_phone;
        } else if (permission == REQUEST_CALENDAR) {
            return R.string.permission_rationale_calendar;
        } else if (permission == REQUEST_CAMERA) {
            return R.string.permission_rationale_camera;
        } else {
            return null;
        }
    }

    private static String getFriendlyName(Context context, int permission) {
        int strId;

        if (permission == REQUEST_CAMERA) {
            strId = R.string.permisssion_friendly_name_camera;
        } else if (permission == REQUEST_CALENDAR) {
            strId = R.string.permisssion_friendly_name_calendar;
        } else if (permission == REQUEST_LOCATION) {
            strId = R.string.permisssion_friendly_name_location;
        } else if (permission == REQUEST_CALL_PHONE) {
            strId = R.string.permisssion_friendly_name_phone;
        } else {
            // Unknown ids give an empty name instead of a string lookup.
            return "";
        }

        return context.getString(strId);
    }


    /**
     * @return null if no known permission exists
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    private static String[] getPermissionsFor(int permission) {
        // Calendar needs two system permissions, so each id maps to an array rather than a single
        // string.
        if (permission == REQUEST_LOCATION) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        } else if (permission == REQUEST_CALL_PHONE) {
            return new String[]{Manifest.permission.CALL_PHONE};
        } else if (permission == REQUEST_CALENDAR) {
            return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        } else if (permission == REQUEST_CAMERA) {
            return new String[]{Manifest.permission.CAMERA};
        } else {
            return null;
        }
    }


    /**
     * @return true if and only if all the system permissions behind this permission id are granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isGranted(Context context, int permission) {
        // False for unknown ids, because getPermissionsFor gives null and hasPermissions treats
        // null as not granted.
        return hasPermissions(context, getPermissionsFor(permission));
    }


    /**
     * Instance shortcut for isGranted using the activity this requester was built with.
     */
    public boolean hasPermission(int permission) {
        return isGranted(activity, permission);
    }
}
