/*
 * Robolectric tests of DialogUtils. They cover the alert builder's button actions, its cancel
 * fallback and input callback, the multi-choice list dialog, per-activity closing, and the locale,
 * density and colour helpers. Each test builds and shows a dialog, then fetches it with shown(),
 * which idles the main looper first so that a posted show has run before the latest dialog is
 * read. Actions append labels to events, so assertions check which actions ran and in what order.
 */
package app.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.jalladex.controller.service.analytics.AnalyticsAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

	private Activity activity;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns a Runnable that appends its label, so the events list records which action ran.
	 */
	private Runnable record(final String event) {
		return new Runnable() {
			@Override
			public void run() {
				events.add(event);
			}
		};
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void buttonsRunTheirOwnActionAndCancelFallsBackToNegative() {
		DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(activity);
		builder.setTitle("Delete?");
		builder.setMessage("It cannot be undone.");
		builder.setPositiveButtonText("Delete");
		builder.setPositiveAction(record("positive"));
		builder.setNegativeAction(record("negative"));
		DialogUtils.showDialog(builder);

		AlertDialog dialog = shown();
		assertEquals("It cannot be undone.", shadowOf(dialog).getMessage().toString());
		assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button gets the default label Cancel when no text is set for it.
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("positive"), events);
		// A button click also dismisses the dialog.
		assertFalse(dialog.isShowing());

		// The same builder is shown again. Cancelling it, rather than pressing a button, runs the
		// negative action because no separate cancel action was set.
		DialogUtils.show(builder);
		shown().cancel();
		idle();
		assertEquals(List.of("positive", "negative"), events);
	}

	@Test
	public void analyticsActionDoesNotReplaceTheButtonsRunnable() {
		DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(activity);
		builder.setMessage("Rate?");
		// The analytics action is set before the runnable, and the click must still run the
		// runnable, so the two setters must not overwrite each other.
		builder.setPositiveAction(AnalyticsAction.APP_RATING_INITIAL_PROMPT_YES);
		builder.setPositiveRunnable(record("rate"));
		builder.setCancelable(false);
		DialogUtils.show(builder);

		AlertDialog dialog = shown();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("rate"), events);
	}

	@Test
	public void inputCallbackGetsTheTextOnOkAndNullWhenCancelled() {
		final List<String> results = new ArrayList<>();
		DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(activity);
		builder.setInputText("old");
		// results::add receives the typed text on OK and null on cancel, in that order across the
		// two shows.
		builder.setInputCallback(results::add);
		DialogUtils.show(builder);

		AlertDialog dialog = shown();
		EditText input = findInput(dialog);
		input.setText("new name");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		DialogUtils.show(builder);
		shown().cancel();
		idle();
		// Arrays.asList is used because List.of rejects null elements.
		assertEquals(java.util.Arrays.asList("new name", null), results);
	}

	private static EditText findInput(AlertDialog dialog) {
		// Only the direct children of the dialog's custom view are searched; an EditText nested
		// deeper would not be found and the test would fail with the AssertionError below.
		android.view.ViewGroup content = (android.view.ViewGroup) shadowOf(dialog).getView();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof EditText) {
				return (EditText) content.getChildAt(i);
			}
		}
		throw new AssertionError("no input field");
	}

	@Test
	public void listDialogRunsThePickedItemOnly() {
		DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(activity, DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		builder.setTitle("Photo");
		builder.addItem(AnalyticsAction.DIALOG_SELECT_PICTURE_CAMERA).setText("Camera").setAction(record("camera"));
		builder.addItem(AnalyticsAction.DIALOG_SELECT_PICTURE_LIBRARY).setText("Library").setAction(record("library"));
		DialogUtils.showMultiChoiceDialog(builder);

		AlertDialog dialog = shown();
		// In this list style the positive button is hidden; picking a row is the only action.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		// Index 1 is the second item added, Library, so only its action runs.
		shadowOf(dialog).clickOnItem(1);
		idle();
		assertEquals(List.of("library"), events);
	}

	@Test
	public void closeDialogsDismissesOnlyThatActivitysDialogs() {
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtils.showMessage(activity, "one");
		AlertDialog first = shown();
		DialogUtils.showMessage(other, "two");
		AlertDialog second = shown();

		// Only dialogs shown for that activity are dismissed; the dialog of the other activity
		// stays open.
		DialogUtils.closeDialogs(activity);
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
	}

	@Test
	public void wrapContextLocaleSwitchesTheResourcesLanguage() {
		Context base = RuntimeEnvironment.getApplication();
		// An empty tag returns the very same Context, not a wrapper.
		assertSame(base, DialogUtils.wrapContextLocale(base, ""));
		Context french = DialogUtils.wrapContextLocale(base, "fr-FR");
		assertEquals(Locale.FRANCE, french.getResources().getConfiguration().getLocales().get(0));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void dpToPxScalesByDensity() {
		// MainView switches to the large tab bar when the container is wider than 512dp.
		assertEquals(1536f, DialogUtils.dpToPx(activity, 512f), 0.01f);
	}

	@Test
	public void colourStringsParseWithOrWithoutHash() {
		// With or without the leading hash, six hex digits parse to the same opaque colour, with
		// alpha FF.
		assertEquals(0xFF336699, (int) DialogUtils.parseColor("#336699"));
		assertEquals(0xFF336699, (int) DialogUtils.parseColor("336699"));
		// toHexColorString and the two-argument parseColor must round-trip the value exactly.
		assertEquals(0xFF336699, DialogUtils.parseColor(DialogUtils.toHexColorString(0xFF336699), 0));
		assertEquals(7, DialogUtils.parseColorOrDefault("not a colour", 7));
	}
}
