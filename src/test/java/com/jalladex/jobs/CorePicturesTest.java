/*
 * Drives the profile editor's picture buttons end to end. Each test opens the editor from the
 * profile tab and taps an image button. It answers the source dialog and the prompt that follows,
 * then hands a result back to the activity as if the gallery or camera had returned. The pictures
 * are real PNG bytes from png, either registered with the shadow content resolver or written to
 * the file path the app saved for the camera. Reading user() after the flow shows whether the
 * upload reached the session's User.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalladex.JobTestBase;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.page.crop.CropImagePage;
import com.jalladex.view.profile.edit.UserProfileEditPage;
import com.oohlala.uclasol.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Pictures: the photo picker dialog of the profile editor, the privacy prompt, the gallery or
 * the camera (after its permission), the crop page, and the picture reaching the page that asked.
 */
public class CorePicturesTest extends JobTestBase {

	/**
	 * The Robolectric application, whose shadows supply the content resolver, package manager and
	 * permission grants each test sets up.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Encodes a solid bitmap of the given size as PNG so the crop page and the upload get
	 * decodable image bytes; PNG is lossless, so the quality of 100 has no effect.
	 */
	private static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Signs in, then taps the profile tab found inside the normal tabs container, then Edit; the
	 * last assert stops a test early if navigation did not land on the editor.
	 */
	private void openProfileEditor() throws Exception {
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tabs_container_normal).findViewById(R.id.main_view_tab_profile));
		tap("Edit");
		assertTrue(top() instanceof UserProfileEditPage);
	}

	/**
	 * Reads the session's User anew on each call, so checks after an upload see what the app
	 * stored, not a copy taken before.
	 */
	private User user() {
		return activity.getAppController().getUserSession().getUser();
	}

	@Test
	public void aLibraryPictureIsCroppedAndBecomesTheAvatar() throws Exception {
		openProfileEditor();
		tap(top().getView().findViewById(R.id.subpage_user_profile_edit_profile_image_button));
		tapInDialog("Choose from library");
		// The dialog text is passed as the assertion message so a failure shows what was on
		// screen.
		assertTrue(dialogShown(), dialogShown().contains("Use your photos?"));
		tapInDialog("Allow once");

		// getNextStartedActivityForResult removes the recorded start it returns, so each call sees
		// the next launch; here it is the pick started after the prompt.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/42");
		// The picture must be registered under the content URI before the result arrives, because
		// the app reads the picked image through the content resolver.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(60, 40)));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Runs the queued main-looper work so the decode and the move to the crop page finish
		// before the page is checked.
		idle();

		assertTrue(top() instanceof CropImagePage);
		tap("Save");
		assertTrue(top() instanceof UserProfileEditPage);
		assertFalse("the cropped avatar is uploaded", user().avatar_url == null || user().avatar_url.isEmpty());

		// "Allow once" is not remembered; a cancelled pick changes nothing
		String avatar = user().avatar_url;
		tap(top().getView().findViewById(R.id.subpage_user_profile_edit_profile_image_button));
		tapInDialog("Choose from library");
		tapInDialog("Not now");
		// Null proves declining the prompt started no picker, so the avatar URL read below cannot
		// have changed.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(avatar, user().avatar_url);
	}

	@Test
	public void alwaysAllowIsRememberedForTheNextPick() throws Exception {
		openProfileEditor();
		tap(top().getView().findViewById(R.id.subpage_user_profile_edit_profile_cover_button));
		tapInDialog("Choose from library");
		tapInDialog("Always allow");
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		tap(top().getView().findViewById(R.id.subpage_user_profile_edit_profile_cover_button));
		tapInDialog("Choose from library");
		// The second pick reaches ACTION_PICK without any tap on the prompt, which is what shows
		// that Always allow was stored.
		assertEquals("no prompt again", Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aCameraPictureBecomesTheCoverAfterTheCameraPermission() throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "CameraActivity";
		// Registers an activity for ACTION_IMAGE_CAPTURE before the editor opens, so the app finds
		// a camera to resolve the intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		openProfileEditor();

		tap(top().getView().findViewById(R.id.subpage_user_profile_edit_profile_cover_button));
		tapInDialog("Take a photo");
		assertTrue(dialogShown(), dialogShown().contains("Use your camera?"));
		tapInDialog("Continue");
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric does not answer a permission request by itself: the grant is recorded on the
		// shadow, then the result is delivered by hand with request code 0.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		idle();

		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// EXTRA_OUTPUT must be set, since the camera result below carries no data and the picture
		// is read only from that output.
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The app keeps the path of the file it gave the camera in the UIState preferences; the
		// test writes the captured picture there itself because no camera runs.
		String path = app.getSharedPreferences("UIState", Context.MODE_PRIVATE).getString("ActivityResultFileAbsPath", "");
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(png(80, 50));
		}
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		idle();

		// Unlike the avatar, the cover goes straight from the capture to the upload, so the editor
		// stays on top.
		assertTrue("no crop for the cover", top() instanceof UserProfileEditPage);
		assertFalse("the cover is uploaded", user().cover_photo_url == null || user().cover_photo_url.isEmpty());
	}
}
