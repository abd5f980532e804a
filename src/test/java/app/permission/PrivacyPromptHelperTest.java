/*
 * Robolectric test of the remembered grant in PrivacyPromptHelper. Choosing Always allow records
 * the grant for the permission group, so a later prompt for the same group skips the dialog and
 * grants at once. clearPermanentGrant for that group brings the dialog back. Outcomes are appended
 * as strings to events, so each assertion checks both their order and their count.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.oohlala.uclasol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPromptHelperTest {

	/**
	 * Shared by all show calls in the test; each grant or decline adds one entry, so assertions
	 * compare the whole history.
	 */
	private final List<String> events = new ArrayList<>();

	private AlertDialog show(PrivacyPromptHelper helper, PermissionRequestOptions options) {
		// Comparing the dialog count before and after tells whether this call opened a new dialog;
		// getLatestDialog alone would still return the older one.
		final int before = ShadowDialog.getShownDialogs().size();
		helper.show(options, () -> events.add("granted"), () -> events.add("declined"));
		// Idles the main looper so a dialog posted for later is actually shown before the count is
		// taken.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getShownDialogs().size() == before ? null : (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void alwaysAllowIsRememberedUnderThePermissionGroupSet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PrivacyPromptHelper helper = new PrivacyPromptHelper(activity);
		// as GalleryPickerTask asks
		PermissionRequestOptions options = new PermissionRequestOptions(R.string.ct_privacy_prompt_gallery_title, R.string.ct_privacy_prompt_gallery_message);
		options.setPermissionGroup("AppManagedPermissions");

		AlertDialog dialog = show(helper, options);
		assertEquals("Always allow", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("granted"), events);

		// remembered: no dialog, granted at once
		assertNull(show(helper, options));
		assertEquals(List.of("granted", "granted"), events);

		// sign-in clears the grant, so the prompt shows again; "Not now" declines
		PrivacyPromptHelper.clearPermanentGrant(activity, "AppManagedPermissions");
		dialog = show(helper, options);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("granted", "granted", "declined"), events);
	}
}
