/*
 * Builds and shows the app's alert and list dialogs, and gathers small shared helpers for text,
 * colours, sizes, views, keyboard, preferences, settings screens, cookies, resources and locale.
 * AlertDialogBuilder collects options, and create() turns them into an android.app.AlertDialog.
 * DialogBuilder adds a list body by overriding hasItems, addItems and onShown. show() runs on the
 * main thread and records each shown dialog in a list of weak references, which closeDialogs later
 * walks to dismiss those of a given activity. The other static helpers stand alone and share only
 * the main-thread handler.
 */
package app.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.controller.AppController;
import app.ui.utils.theme.ThemeColors;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dialogs built on android.app.AlertDialog, plus the small view, colour, preference, resource and
 * locale helpers the pages share.
 */
public class DialogUtils {

	/** Dialogs shown through this class that may still be open, for closeDialogs. */
	private static final List<WeakReference<Dialog>> openDialogs = new ArrayList<>();

	/**
	 * Bound to the main looper when the class loads; show and showToast post through it, so
	 * dialogs and toasts are created on the UI thread whatever thread calls them.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private DialogUtils() {}


	//
	// Styles
	//

	/** How a dialog button or a list item is drawn. */
	public enum ButtonStyle {
		/** Filled with the accent colour, white text. */
		FULL,
		/** Accent-coloured border and text on a clear background. */
		OUTLINED,
		/** Light grey rounded background, dark text (e.g. a cancel row). */
		LIGHT_ROUNDED,
		/** Light grey rounded background, red text (a destructive choice). */
		LIGHT_RED_ROUNDED,
		/** Plain text row without background or border. */
		LIGHT_NO_BORDERS
	}

	/** Where a list dialog appears. */
	public enum DialogStyle {
		/**
		 * Also the default when DialogBuilder gets a null style; onShown then leaves the window
		 * where AlertDialog puts it.
		 */
		MULTI_CHOICE_DIALOG_STYLE_CENTERED,
		MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM,
		MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT
	}


	//
	// Alert dialog builder
	//

	/** One of the three buttons of an alert. */
	static final class ButtonOptions {
		/**
		 * A null text means the default label: OK for the positive button, Cancel for the negative
		 * one; the neutral button has no default.
		 */
		CharSequence text;
		Runnable action;
		AnalyticsAction analyticsAction;
		ButtonStyle style;
		/**
		 * A Boolean, so null can mean unset; isShown then falls back to the default and to whether
		 * a text or action was given.
		 */
		Boolean visible;

		/**
		 * Example: a negative button with only an action set gives isShown(false) true and is
		 * labelled Cancel; after setNegativeButtonVisible(false) it stays hidden even with a text.
		 */
		boolean isShown(boolean defaultShown) {
			if (visible != null) {
				return visible;
			}
			return defaultShown || text != null || action != null;
		}
	}

	/**
	 * Collects the options of an alert (title, message, up to three buttons with their actions
	 * and analytics, an optional input field) and builds an android.app.AlertDialog from them.
	 * The positive button is always shown (OK by default); the negative one shows once it has a
	 * text or an action (Cancel by default); the neutral one once it has a text or an action.
	 * Cancelling (back key, outside tap, close button) runs the cancel action, or the negative
	 * action when no cancel action is set. An input callback receives the typed text on the
	 * positive button and null on any other way out.
	 */
	public static class AlertDialogBuilder {

		/**
		 * Used for every view, string and colour the dialog needs, and checked by show() for a
		 * finishing activity.
		 */
		final Context context;

		CharSequence title;
		boolean titleVisible = true;
		CharSequence message;
		boolean messageVisible = true;
		boolean messageScrollable;
		boolean messageExpandable;
		CharSequence seeMoreText;

		final ButtonOptions positive = new ButtonOptions();
		final ButtonOptions negative = new ButtonOptions();
		final ButtonOptions neutral = new ButtonOptions();
		boolean stackedButtons;

		boolean cancelable = true;
		boolean showCloseButton;
		Runnable cancelAction;
		Runnable dismissAction;

		/**
		 * Turned on by every input setter and never turned off again; once set, create() adds an
		 * EditText even when only a callback was given.
		 */
		boolean hasInput;
		CharSequence inputHint;
		CharSequence inputText;
		/**
		 * Null means plain text, TYPE_CLASS_TEXT.
		 */
		Integer inputType;
		ResultCallback<String> inputCallback;

		public AlertDialogBuilder(@NonNull Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		/**
		 * getText keeps any styling of the string resource, so bold or linked text in a resource
		 * survives into a title, message or button.
		 */
		CharSequence text(@StringRes int res) {
			return context.getText(res);
		}

		// title

		public AlertDialogBuilder setTitle(@Nullable CharSequence title) {
			this.title = title;
			return this;
		}

		public AlertDialogBuilder setTitle(@StringRes int titleRes) {
			// The resource is read when this setter is called, not when the dialog is built.
			return setTitle(text(titleRes));
		}

		/**
		 * Alias of setTitle(int). The many alias setters of this builder write the same fields as
		 * their main setter, so whichever call comes last wins.
		 */
		public AlertDialogBuilder setTitleRes(@StringRes int titleRes) {
			return setTitle(titleRes);
		}

		public AlertDialogBuilder setTitleText(@Nullable CharSequence title) {
			return setTitle(title);
		}

		public AlertDialogBuilder setTitleVisible(boolean visible) {
			this.titleVisible = visible;
			return this;
		}

		// message

		public AlertDialogBuilder setMessage(@Nullable CharSequence message) {
			this.message = message;
			return this;
		}

		public AlertDialogBuilder setMessage(@StringRes int messageRes) {
			return setMessage(text(messageRes));
		}

		public AlertDialogBuilder setMessageRes(@StringRes int messageRes) {
			return setMessage(messageRes);
		}

		public AlertDialogBuilder setMessageResource(@StringRes int messageRes) {
			return setMessage(messageRes);
		}

		public AlertDialogBuilder setMessageText(@Nullable CharSequence message) {
			return setMessage(message);
		}

		public AlertDialogBuilder setMessageVisible(boolean visible) {
			this.messageVisible = visible;
			return this;
		}

		/** A long message scrolls inside a box of limited height instead of growing the dialog. */
		public AlertDialogBuilder setMessageScrollable(boolean scrollable) {
			this.messageScrollable = scrollable;
			return this;
		}

		/** The message is cut to a few lines with a "see more" link that shows it all. */
		public AlertDialogBuilder setMessageExpandable(boolean expandable) {
			this.messageExpandable = expandable;
			return this;
		}

		public AlertDialogBuilder setSeeMoreText(@StringRes int textRes) {
			// Left null, buildMessageView falls back on the R.string.see_more label.
			this.seeMoreText = text(textRes);
			return this;
		}

		// positive button

		public AlertDialogBuilder setPositiveButtonText(@Nullable CharSequence text) {
			positive.text = text;
			return this;
		}

		public AlertDialogBuilder setPositiveButtonText(@StringRes int textRes) {
			return setPositiveButtonText(text(textRes));
		}

		public AlertDialogBuilder setPositiveButtonRes(@StringRes int textRes) {
			return setPositiveButtonText(textRes);
		}

		public AlertDialogBuilder setPositiveButton(@StringRes int textRes) {
			return setPositiveButtonText(textRes);
		}

		public AlertDialogBuilder setPositiveText(@StringRes int textRes) {
			return setPositiveButtonText(textRes);
		}

		public AlertDialogBuilder setPositiveText(@Nullable CharSequence text) {
			return setPositiveButtonText(text);
		}

		public AlertDialogBuilder setPositiveRes(@StringRes int textRes) {
			return setPositiveButtonText(textRes);
		}

		/**
		 * Runs from the shared button listener in create(), after the analytics action and the
		 * input callback, just before AlertDialog closes itself.
		 */
		public AlertDialogBuilder setPositiveAction(@Nullable Runnable action) {
			positive.action = action;
			return this;
		}

		public AlertDialogBuilder setPositiveButtonAction(@Nullable Runnable action) {
			return setPositiveAction(action);
		}

		public AlertDialogBuilder setPositiveRunnable(@Nullable Runnable action) {
			return setPositiveAction(action);
		}

		public AlertDialogBuilder setPositiveClickListener(@Nullable Runnable action) {
			return setPositiveAction(action);
		}

		public AlertDialogBuilder setOnPositive(@Nullable Runnable action) {
			return setPositiveAction(action);
		}

		public AlertDialogBuilder setOnPositiveAction(@Nullable Runnable action) {
			return setPositiveAction(action);
		}

		public AlertDialogBuilder setOnPositiveClick(@Nullable Runnable action) {
			return setPositiveAction(action);
		}

		public AlertDialogBuilder setConfirmAction(@Nullable Runnable action) {
			return setPositiveAction(action);
		}

		/** The analytics action tracked when the positive button is clicked. */
		public AlertDialogBuilder setPositiveAction(@Nullable AnalyticsAction analyticsAction) {
			positive.analyticsAction = analyticsAction;
			return this;
		}

		public AlertDialogBuilder setPositiveAnalyticsAction(@Nullable AnalyticsAction analyticsAction) {
			return setPositiveAction(analyticsAction);
		}

		/**
		 * Applied in onShown, once the button view exists; null keeps the platform look.
		 */
		public AlertDialogBuilder setPositiveButtonStyle(@Nullable ButtonStyle style) {
			positive.style = style;
			return this;
		}

		// negative button

		public AlertDialogBuilder setNegativeButtonText(@Nullable CharSequence text) {
			negative.text = text;
			return this;
		}

		public AlertDialogBuilder setNegativeButtonText(@StringRes int textRes) {
			return setNegativeButtonText(text(textRes));
		}

		public AlertDialogBuilder setNegativeButtonRes(@StringRes int textRes) {
			return setNegativeButtonText(textRes);
		}

		public AlertDialogBuilder setNegativeButton(@StringRes int textRes) {
			return setNegativeButtonText(textRes);
		}

		public AlertDialogBuilder setNegativeText(@StringRes int textRes) {
			return setNegativeButtonText(textRes);
		}

		public AlertDialogBuilder setNegativeText(@Nullable CharSequence text) {
			return setNegativeButtonText(text);
		}

		public AlertDialogBuilder setNegativeRes(@StringRes int textRes) {
			return setNegativeButtonText(textRes);
		}

		/**
		 * Despite the name, it sets the negative button's label; what runs on cancel is set by
		 * setCancelAction.
		 */
		public AlertDialogBuilder setCancelButtonText(@StringRes int textRes) {
			return setNegativeButtonText(textRes);
		}

		public AlertDialogBuilder setCancelButtonRes(@StringRes int textRes) {
			return setNegativeButtonText(textRes);
		}

		/**
		 * Overrides the text-or-action rule of ButtonOptions.isShown: true shows a Cancel button
		 * even when nothing was set, and false hides it even when it has a text.
		 */
		public AlertDialogBuilder setNegativeButtonVisible(boolean visible) {
			negative.visible = visible;
			return this;
		}

		public AlertDialogBuilder setNegativeAction(@Nullable Runnable action) {
			negative.action = action;
			return this;
		}

		public AlertDialogBuilder setNegativeRunnable(@Nullable Runnable action) {
			return setNegativeAction(action);
		}

		/** The analytics action tracked when the negative button is clicked. */
		public AlertDialogBuilder setNegativeAction(@Nullable AnalyticsAction analyticsAction) {
			negative.analyticsAction = analyticsAction;
			return this;
		}

		public AlertDialogBuilder setNegativeAnalyticsAction(@Nullable AnalyticsAction analyticsAction) {
			return setNegativeAction(analyticsAction);
		}

		public AlertDialogBuilder setNegativeButtonStyle(@Nullable ButtonStyle style) {
			negative.style = style;
			return this;
		}

		// neutral button

		public AlertDialogBuilder setNeutralButtonText(@Nullable CharSequence text) {
			neutral.text = text;
			return this;
		}

		public AlertDialogBuilder setNeutralButtonText(@StringRes int textRes) {
			return setNeutralButtonText(text(textRes));
		}

		public AlertDialogBuilder setNeutralText(@StringRes int textRes) {
			return setNeutralButtonText(textRes);
		}

		/**
		 * Even with true, create() draws the neutral button only when it also has a text.
		 */
		public AlertDialogBuilder setNeutralButtonVisible(boolean visible) {
			neutral.visible = visible;
			return this;
		}

		public AlertDialogBuilder setNeutralAction(@Nullable Runnable action) {
			neutral.action = action;
			return this;
		}

		public AlertDialogBuilder setNeutralRunnable(@Nullable Runnable action) {
			return setNeutralAction(action);
		}

		/** The analytics action tracked when the neutral button is clicked. */
		public AlertDialogBuilder setNeutralAction(@Nullable AnalyticsAction analyticsAction) {
			neutral.analyticsAction = analyticsAction;
			return this;
		}

		public AlertDialogBuilder setNeutralAnalyticsAction(@Nullable AnalyticsAction analyticsAction) {
			return setNeutralAction(analyticsAction);
		}

		public AlertDialogBuilder setNeutralButtonStyle(@Nullable ButtonStyle style) {
			neutral.style = style;
			return this;
		}

		// button layout

		/** The buttons are laid out one under the other, each as wide as the dialog. */
		public AlertDialogBuilder setButtonsStacked(boolean stacked) {
			this.stackedButtons = stacked;
			return this;
		}

		public AlertDialogBuilder setFullWidthButtons(boolean fullWidth) {
			return setButtonsStacked(fullWidth);
		}

		// closing

		public AlertDialogBuilder setCancelable(boolean cancelable) {
			// Handed to AlertDialog.Builder: false stops the back key and outside taps, while
			// buttons, the close mark and cancel() called from code still close the dialog.
			this.cancelable = cancelable;
			return this;
		}

		/** Adds a close (×) button next to the title; it cancels the dialog even when not cancelable. */
		public AlertDialogBuilder setShowCloseButton(boolean show) {
			this.showCloseButton = show;
			return this;
		}

		public AlertDialogBuilder setCancelAction(@Nullable Runnable action) {
			this.cancelAction = action;
			return this;
		}

		public AlertDialogBuilder setOnCancelAction(@Nullable Runnable action) {
			return setCancelAction(action);
		}

		/** Runs whenever the dialog goes away, whichever way it was closed. */
		public AlertDialogBuilder setDismissAction(@Nullable Runnable action) {
			this.dismissAction = action;
			return this;
		}

		// input field

		public AlertDialogBuilder setInputHint(@Nullable CharSequence hint) {
			this.hasInput = true;
			this.inputHint = hint;
			return this;
		}

		public AlertDialogBuilder setInputHint(@StringRes int hintRes) {
			return setInputHint(text(hintRes));
		}

		public AlertDialogBuilder setInputHintRes(@StringRes int hintRes) {
			return setInputHint(hintRes);
		}

		public AlertDialogBuilder setHintRes(@StringRes int hintRes) {
			return setInputHint(hintRes);
		}

		public AlertDialogBuilder setInputText(@Nullable CharSequence text) {
			this.hasInput = true;
			this.inputText = text;
			return this;
		}

		/** An android.text.InputType value for the input field. */
		public AlertDialogBuilder setInputType(@Nullable Integer inputType) {
			this.hasInput = true;
			this.inputType = inputType;
			return this;
		}

		/**
		 * A dismiss() from code, as closeDialogs does, reaches neither the button listener nor the
		 * cancel listener, so the callback is not called in that case.
		 */
		public AlertDialogBuilder setInputCallback(@Nullable ResultCallback<String> callback) {
			this.hasInput = true;
			this.inputCallback = callback;
			return this;
		}

		public AlertDialogBuilder setInputResultCallback(@Nullable ResultCallback<String> callback) {
			return setInputCallback(callback);
		}

		public AlertDialogBuilder setResultCallback(@Nullable ResultCallback<String> callback) {
			return setInputCallback(callback);
		}

		// building

		/** Builds the dialog; show() is left to the caller (DialogUtils.show does both). */
		@NonNull
		public AlertDialog create() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// A null title counts as hidden, so no empty title bar is reserved.
			final boolean showTitle = titleVisible && title != null;
			final boolean showMessage = messageVisible && message != null;

			// A custom header is built only for a close button or for a list dialog with a
			// message; otherwise a visible title goes through the plain setTitle.
			final View titleView = buildTitleView(showTitle);
			if (titleView != null) {
				builder.setCustomTitle(titleView);
			} else if (showTitle) {
				builder.setTitle(title);
			}

			// The input field is built first, because its presence decides whether the message
			// moves into the custom body.
			final EditText input = hasInput ? buildInput() : null;
			// The message needs a view of its own when it can be cut short, must scroll, or has to
			// sit above the input field; otherwise AlertDialog's own message view is used.
			final View messageView = showMessage && (messageExpandable || messageScrollable || input != null) ? buildMessageView() : null;
			// AlertDialog shows either a message or a list, never both, so a list dialog gets no
			// setMessage; buildTitleView has already put its message into the header.
			if (showMessage && messageView == null && !hasItems()) {
				builder.setMessage(message);
			}
			if (messageView != null || input != null) {
				final LinearLayout content = new LinearLayout(context);
				content.setOrientation(LinearLayout.VERTICAL);
				// 20dp of padding at the sides and 8dp on top; the message goes above the input
				// field.
				final int padding = (int) dpToPx(context, 20);
				content.setPadding(padding, (int) dpToPx(context, 8), padding, 0);
				if (messageView != null) {
					content.addView(messageView);
				}
				if (input != null) {
					content.addView(input);
				}
				builder.setView(content);
			}

			// Runs before the buttons are set up, because DialogBuilder.addItems may mark the
			// positive button hidden, and the isShown(true) check below must see that.
			addItems(builder);

			final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// One listener serves all three buttons and picks their options by the which
					// value.
					final ButtonOptions options = which == DialogInterface.BUTTON_POSITIVE ? positive
							: which == DialogInterface.BUTTON_NEGATIVE ? negative : neutral;
					// Order on every click: the analytics action, then the input callback, then
					// the button's action; AlertDialog dismisses itself after this listener
					// returns.
					trackAction(context, options.analyticsAction);
					if (inputCallback != null) {
						inputCallback.result(which == DialogInterface.BUTTON_POSITIVE && input != null ? input.getText().toString() : null);
					}
					run(options.action);
				}
			};
			// The positive button is shown by default, labelled OK when no text was set.
			if (positive.isShown(true)) {
				builder.setPositiveButton(positive.text != null ? positive.text : text(R.string.ok), buttonListener);
			}
			if (negative.isShown(false)) {
				builder.setNegativeButton(negative.text != null ? negative.text : text(R.string.cancel), buttonListener);
			}
			// The neutral button also needs a text, since it has no default label.
			if (neutral.isShown(false) && neutral.text != null) {
				builder.setNeutralButton(neutral.text, buttonListener);
			}

			builder.setCancelable(cancelable);
			// Called for the back key, an outside tap and the close mark, never for a button
			// click; the input callback is told before the cancel or negative action runs.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (inputCallback != null) {
						inputCallback.result(null);
					}
					run(cancelAction != null ? cancelAction : negative.action);
				}
			});
			// Runs on every way out, whether a button, a cancel or a dismiss() from code.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					run(dismissAction);
				}
			});

			final AlertDialog dialog = builder.create();
			if (titleView != null) {
				// Every custom header contains the close view, hidden when not wanted, so the
				// lookup by tag cannot miss; cancel() fires the cancel listener even for a dialog
				// that is not cancelable.
				titleView.findViewWithTag("close").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
			// Styling waits for the show callback, because an AlertDialog's buttons are only
			// created when it is shown; before that getButton returns null.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					onShown(dialog);
				}
			});
			return dialog;
		}

		/**
		 * Hook for DialogBuilder; false here, so a plain alert uses the platform message view and
		 * puts no list in its body.
		 */
		boolean hasItems() {
			return false;
		}

		/**
		 * Empty here; DialogBuilder attaches its list adapter through this hook.
		 */
		void addItems(AlertDialog.Builder builder) {
		}

		/** Applies what only exists once the dialog's views are built. */
		void onShown(@NonNull AlertDialog dialog) {
			// android.R.id.message is the platform message view; when the message is Spanned,
			// LinkMovementMethod makes its links react to taps.
			final TextView messageView = dialog.findViewById(android.R.id.message);
			if (messageView != null && message instanceof Spanned) {
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positive.style);
			styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negative.style);
			styleButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), neutral.style);
			if (stackedButtons) {
				stackButtons(dialog);
			}
		}

		@Nullable
		private View buildTitleView(boolean showTitle) {
			// Example: a plain alert without a close mark returns null and keeps the builder's
			// title, while a list dialog with a message gets this header even without a close
			// mark.
			if (!showCloseButton && !(hasItems() && messageVisible && message != null)) {
				return null;
			}
			final LinearLayout header = new LinearLayout(context);
			header.setOrientation(LinearLayout.VERTICAL);
			final int padding = (int) dpToPx(context, 20);
			header.setPadding(padding, padding, padding, (int) dpToPx(context, 8));

			final LinearLayout titleRow = new LinearLayout(context);
			titleRow.setGravity(Gravity.CENTER_VERTICAL);
			final TextView titleText = new TextView(context);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			titleText.setTextColor(getColor(context, R.color.default_text_color));
			if (showTitle) {
				titleText.setText(title);
			}
			// Zero width with weight 1 lets the title fill the free space and pushes the close
			// mark to the end of the row.
			titleRow.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			final TextView close = new TextView(context);
			close.setTag("close");
			close.setText("\u2715");
			close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			close.setTextColor(getColor(context, R.color.gray));
			close.setContentDescription(context.getString(R.string.close));
			// The close view is added even when hidden, because create() always looks it up by its
			// tag.
			close.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
			titleRow.addView(close);
			header.addView(titleRow);

			// A list dialog's message lives here, under the title, since the body holds the list.
			if (hasItems() && messageVisible && message != null) {
				final TextView messageText = new TextView(context);
				messageText.setText(message);
				messageText.setTextColor(getColor(context, R.color.dark_gray3));
				messageText.setPadding(0, (int) dpToPx(context, 8), 0, 0);
				header.addView(messageText);
			}
			return header;
		}

		@NonNull
		private View buildMessageView() {
			final LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			final TextView messageText = new TextView(context);
			messageText.setText(message);
			messageText.setTextColor(getColor(context, R.color.dark_gray3));
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (message instanceof Spanned) {
				messageText.setMovementMethod(LinkMovementMethod.getInstance());
			}
			if (messageScrollable && !messageExpandable) {
				// The box is capped at 40 % of the screen height: on a screen 2000 px tall, the
				// message stops at 800 px and scrolls beyond that.
				final int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.4f);
				messageText.setMaxHeight(maxHeight);
				messageText.setVerticalScrollBarEnabled(true);
				// A Spanned message already has LinkMovementMethod, which extends
				// ScrollingMovementMethod and so scrolls too; only plain text needs the scrolling
				// method set here.
				if (!(message instanceof Spanned)) {
					messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
				}
			}
			box.addView(messageText);
			if (messageExpandable) {
				// The collapsed message is six lines high and ends in an ellipsis when the text is
				// longer.
				final int collapsedLines = 6;
				messageText.setMaxLines(collapsedLines);
				messageText.setEllipsize(TextUtils.TruncateAt.END);
				final TextView seeMore = new TextView(context);
				seeMore.setText(seeMoreText != null ? seeMoreText : context.getText(R.string.see_more));
				seeMore.setTextColor(getColor(context, R.color.dialog_link_text));
				seeMore.setPadding(0, (int) dpToPx(context, 8), 0, 0);
				seeMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the link lifts the limit and the ellipsis for good and hides the
						// link, since nothing is left to show.
						messageText.setMaxLines(Integer.MAX_VALUE);
						messageText.setEllipsize(null);
						seeMore.setVisibility(View.GONE);
					}
				});
				box.addView(seeMore);
				// The link only shows when the text really is cut.
				messageText.post(new Runnable() {
					@Override
					public void run() {
						// Posted so that it runs after the first layout pass; before that pass
						// getLayout() is null, and the link then stays hidden.
						final android.text.Layout layout = messageText.getLayout();
						// Only the last shown line carries the ellipsis: a nine-line message cut
						// to six has an ellipsis count above 0 on line six, so cut is true.
						final boolean cut = layout != null && layout.getLineCount() > 0
								&& layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
						seeMore.setVisibility(cut ? View.VISIBLE : View.GONE);
					}
				});
			}
			return box;
		}

		@NonNull
		private EditText buildInput() {
			final EditText input = new EditText(context);
			input.setInputType(inputType != null ? inputType : InputType.TYPE_CLASS_TEXT);
			if (inputHint != null) {
				input.setHint(inputHint);
			}
			if (inputText != null) {
				input.setText(inputText);
				// The cursor goes after the preset text, so typing continues at its end.
				input.setSelection(input.getText().length());
			}
			return input;
		}

		private void stackButtons(@NonNull AlertDialog dialog) {
			// The positive button's parent is taken as the button bar; if the button is missing or
			// its parent is not a LinearLayout, the platform layout stays as it is.
			final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (button == null || !(button.getParent() instanceof LinearLayout)) {
				return;
			}
			final LinearLayout bar = (LinearLayout) button.getParent();
			bar.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < bar.getChildCount(); i++) {
				final View child = bar.getChildAt(i);
				// Each button becomes a full-width row.
				if (child instanceof Button) {
					final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					child.setLayoutParams(lp);
				} else {
					// spacer between the neutral and the other buttons
					child.setVisibility(View.GONE);
				}
			}
		}
	}


	//
	// List dialogs
	//

	/** One row of a list dialog. */
	public static class DialogItem {

		final Context context;
		final AnalyticsAction analyticsAction;
		CharSequence text;
		Runnable action;
		ButtonStyle style;
		/**
		 * 0 when never set; setItemId maps null to 0 as well.
		 */
		int id;
		Object value;

		/**
		 * Package-private: items come from DialogBuilder.addItem, which also puts them into the
		 * builder's list.
		 */
		DialogItem(@NonNull Context context, @Nullable AnalyticsAction analyticsAction) {
			this.context = context;
			this.analyticsAction = analyticsAction;
		}

		public DialogItem setText(@Nullable CharSequence text) {
			this.text = text;
			return this;
		}

		public DialogItem setText(@StringRes int textRes) {
			return setText(context.getText(textRes));
		}

		public DialogItem setTextRes(@StringRes int textRes) {
			return setText(textRes);
		}

		public DialogItem setTextResId(@StringRes int textRes) {
			return setText(textRes);
		}

		public DialogItem setTitle(@StringRes int textRes) {
			return setText(textRes);
		}

		public DialogItem setTitleRes(@StringRes int textRes) {
			return setText(textRes);
		}

		public DialogItem setLabel(@Nullable CharSequence text) {
			return setText(text);
		}

		public DialogItem setLabel(@StringRes int textRes) {
			return setText(textRes);
		}

		public DialogItem setAction(@Nullable Runnable action) {
			this.action = action;
			return this;
		}

		public DialogItem setStyle(@Nullable ButtonStyle style) {
			this.style = style;
			return this;
		}

		public DialogItem setId(int id) {
			this.id = id;
			return this;
		}

		public DialogItem setItemId(@Nullable Integer id) {
			return setId(id == null ? 0 : id);
		}

		/** A value carried with the row, e.g. the id of the object it stands for. */
		public DialogItem setValue(@Nullable Object value) {
			this.value = value;
			return this;
		}

		public int getId() {
			return id;
		}

		@Nullable
		public Object getValue() {
			return value;
		}

		@NonNull
		@Override
		public String toString() {
			// ArrayAdapter draws each row from toString(), so this is the row's label; a null text
			// gives an empty row.
			return text == null ? "" : text.toString();
		}
	}

	/**
	 * A dialog whose body is a list of choices (DialogItem); picking one closes the dialog,
	 * tracks the item's analytics action and runs its action. The style places the dialog in the
	 * centre, at the bottom or at the top right of the screen. It keeps every option of an
	 * AlertDialogBuilder (title, message, buttons, input); with no button set, only the list
	 * shows.
	 */
	public static class DialogBuilder extends AlertDialogBuilder {

		/**
		 * Never null: a null style given to the constructor becomes CENTERED.
		 */
		final DialogStyle style;
		/**
		 * Kept in the order added; the adapter draws items and the click listener looks them up by
		 * the same position.
		 */
		final List<DialogItem> items = new ArrayList<>();
		/**
		 * Null keeps the theme's window background; when set, it replaces that background in
		 * onShown.
		 */
		Integer backgroundColor;
		/**
		 * Null keeps the platform dividers between rows.
		 */
		Integer verticalSpacingDp;

		public DialogBuilder(@NonNull Context context, @Nullable DialogStyle style) {
			super(context);
			this.style = style == null ? DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED : style;
		}

		@NonNull
		public DialogItem addItem(@Nullable AnalyticsAction analyticsAction) {
			// The item is in the list at once and is returned for chaining, so setters called on
			// it afterwards still reach the list.
			final DialogItem item = new DialogItem(context, analyticsAction);
			items.add(item);
			return item;
		}

		@NonNull
		public DialogItem addOption(@Nullable AnalyticsAction analyticsAction) {
			return addItem(analyticsAction);
		}

		public DialogBuilder setHeader(@Nullable CharSequence header) {
			// The header is simply the dialog title.
			setTitle(header);
			return this;
		}

		public DialogBuilder setBackgroundColor(int color) {
			this.backgroundColor = color;
			return this;
		}

		/** Space between two rows, in dp. */
		public DialogBuilder setVerticalSpacing(int spacingDp) {
			this.verticalSpacingDp = spacingDp;
			return this;
		}

		@Override
		boolean hasItems() {
			return true;
		}

		@Override
		void addItems(AlertDialog.Builder builder) {
			// Unless a positive text or action was set, the positive button is forced hidden, so a
			// plain menu shows no OK; this must run before create() checks isShown(true), which
			// would otherwise show OK.
			if (!positive.isShown(false)) {
				positive.visible = false;
			}
			final ArrayAdapter<DialogItem> adapter = new ArrayAdapter<DialogItem>(context, android.R.layout.simple_list_item_1, items) {
				@NonNull
				@Override
				public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
					// simple_list_item_1 is a single TextView, so the row is cast directly. Rows
					// are recycled, which is why styleItemRow sets colour, gravity and background
					// in both of its branches.
					final TextView row = (TextView) super.getView(position, convertView, parent);
					styleItemRow(row, getItem(position).style);
					return row;
				}
			};
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the row position, the same index as in items.
					final DialogItem item = items.get(which);
					trackAction(context, item.analyticsAction);
					run(item.action);
				}
			});
		}

		@Override
		void onShown(@NonNull AlertDialog dialog) {
			// The base styling of message and buttons comes first, then the list and window.
			super.onShown(dialog);
			final ListView listView = dialog.getListView();
			if (listView != null && verticalSpacingDp != null) {
				// A transparent divider of the given height turns the lines between rows into
				// gaps: with setVerticalSpacing(8), rows stand 8dp apart. Without a spacing, the
				// platform dividers stay.
				listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
				listView.setDividerHeight((int) dpToPx(context, verticalSpacingDp));
			}
			final Window window = dialog.getWindow();
			// Without a window there is nothing to place or colour.
			if (window == null) {
				return;
			}
			if (backgroundColor != null) {
				window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
			}
			if (style == DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM) {
				// The bottom style pins the dialog to the screen's bottom edge at full width.
				window.setGravity(Gravity.BOTTOM);
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else if (style == DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT) {
				window.setGravity(Gravity.TOP | Gravity.END);
				final WindowManager.LayoutParams attributes = window.getAttributes();
				// Under TOP gravity, y moves the window 48dp down from the top edge; the dialog
				// keeps the size of its content.
				attributes.y = (int) dpToPx(context, 48);
				window.setAttributes(attributes);
				window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/**
	 * Styles a list row: red text for LIGHT_RED_ROUNDED, centred text on a light rounded
	 * background for both light rounded styles, and plain start-aligned text with no background
	 * otherwise.
	 */
	static void styleItemRow(@NonNull TextView row, @Nullable ButtonStyle style) {
		final Context context = row.getContext();
		row.setTextColor(getColor(context, style == ButtonStyle.LIGHT_RED_ROUNDED ? R.color.dialog_light_red_button_text : R.color.default_text_color));
		if (style == ButtonStyle.LIGHT_ROUNDED || style == ButtonStyle.LIGHT_RED_ROUNDED) {
			row.setGravity(Gravity.CENTER);
			row.setBackground(roundedBackground(context, getColor(context, R.color.dialog_light_button_background), null));
		} else {
			row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
			row.setBackground(null);
		}
	}

	/**
	 * A missing button or a null style leaves the platform look; FULL and OUTLINED take the
	 * theme's accent colour.
	 */
	static void styleButton(@Nullable Button button, @Nullable ButtonStyle style) {
		if (button == null || style == null) {
			return;
		}
		final Context context = button.getContext();
		final int accent = ThemeColors.getAccentColor(context);
		switch (style) {
			case FULL:
				button.setBackground(roundedBackground(context, accent, null));
				button.setTextColor(Color.WHITE);
				break;
			case OUTLINED:
				button.setBackground(roundedBackground(context, Color.TRANSPARENT, accent));
				button.setTextColor(accent);
				break;
			case LIGHT_ROUNDED:
			case LIGHT_RED_ROUNDED:
				button.setBackground(roundedBackground(context, getColor(context, R.color.dialog_light_button_background), null));
				button.setTextColor(getColor(context, style == ButtonStyle.LIGHT_RED_ROUNDED ? R.color.dialog_light_red_button_text : R.color.default_text_color));
				break;
			case LIGHT_NO_BORDERS:
				button.setBackground(null);
				button.setTextColor(getColor(context, R.color.default_text_color));
				break;
		}
	}

	/**
	 * A rounded rectangle with 8dp corners, filled with fillColor, with a 1dp border only when
	 * strokeColor is given.
	 */
	@NonNull
	private static GradientDrawable roundedBackground(@NonNull Context context, int fillColor, @Nullable Integer strokeColor) {
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setCornerRadius(dpToPx(context, 8));
		if (strokeColor != null) {
			drawable.setStroke((int) dpToPx(context, 1), strokeColor);
		}
		return drawable;
	}

	/**
	 * Null analytics actions are skipped, so buttons and items without one track nothing.
	 */
	static void trackAction(@NonNull Context context, @Nullable AnalyticsAction action) {
		if (action != null) {
			AppController.trackAction(context, action, null);
		}
	}

	static void run(@Nullable Runnable action) {
		if (action != null) {
			action.run();
		}
	}


	//
	// Showing dialogs
	//

	/**
	 * Builds and shows the dialog on the UI thread (posted there when called from another
	 * thread). Nothing is shown for an activity that is finishing.
	 */
	public static void show(@NonNull final AlertDialogBuilder builder) {
		// Called off the main thread, it reposts itself and returns; the posted call then passes
		// this check and continues on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					show(builder);
				}
			});
			return;
		}
		// A builder on a finishing activity shows nothing and is not recorded; other kinds of
		// context are not checked.
		if (builder.context instanceof Activity && ((Activity) builder.context).isFinishing()) {
			return;
		}
		final AlertDialog dialog = builder.create();
		dialog.show();
		synchronized (openDialogs) {
			// Recorded through a weak reference after showing, so a closed dialog and its activity
			// can still be garbage collected.
			openDialogs.add(new WeakReference<Dialog>(dialog));
		}
	}

	/**
	 * This and the showXxx variants below all end in show().
	 */
	public static void showDialog(@NonNull AlertDialogBuilder builder) {
		show(builder);
	}

	public static void showAlert(@NonNull AlertDialogBuilder builder) {
		show(builder);
	}

	public static void showAlertDialog(@NonNull AlertDialogBuilder builder) {
		show(builder);
	}

	public static void showChoiceDialog(@NonNull DialogBuilder builder) {
		show(builder);
	}

	public static void showListDialog(@NonNull DialogBuilder builder) {
		show(builder);
	}

	public static void showMultiChoiceDialog(@NonNull DialogBuilder builder) {
		show(builder);
	}

	public static void showMenu(@NonNull DialogBuilder builder) {
		show(builder);
	}

	/** Dismisses every dialog opened through this class on the given activity. */
	public static void closeDialogs(@NonNull Context context) {
		// Dialogs are picked under the lock but dismissed only after it is released and the
		// iteration is over, so code run on dismiss cannot change the list while it is being
		// walked.
		final List<Dialog> toClose = new ArrayList<>();
		synchronized (openDialogs) {
			for (Iterator<WeakReference<Dialog>> it = openDialogs.iterator(); it.hasNext(); ) {
				final Dialog dialog = it.next().get();
				// Dialogs that were collected or are no longer showing are pruned from the list on
				// every call.
				if (dialog == null || !dialog.isShowing()) {
					it.remove();
				} else if (dialog.getContext() == context || unwrap(dialog.getContext()) == context) {
					toClose.add(dialog);
					it.remove();
				}
			}
		}
		for (Dialog dialog : toClose) {
			dialog.dismiss();
		}
	}

	@Nullable
	private static Context unwrap(@Nullable Context context) {
		// Walks getBaseContext until it reaches an Activity or a context that is not a wrapper; a
		// null context comes back as null.
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	public static void showMessage(@NonNull Context context, @Nullable CharSequence message) {
		// A message dialog with only the default OK button.
		show(new AlertDialogBuilder(context).setMessage(message));
	}

	public static void showMessage(@NonNull Context context, @StringRes int messageRes) {
		show(new AlertDialogBuilder(context).setMessage(messageRes));
	}

	public static void showMessageDialog(@NonNull Context context, @StringRes int messageRes) {
		showMessage(context, messageRes);
	}

	public static void showErrorMessage(@NonNull Context context, @StringRes int messageRes) {
		showMessage(context, messageRes);
	}

	public static void showToast(@NonNull final Context context, @StringRes final int messageRes) {
		// Always posted, even on the main thread, so the toast appears after the current work and
		// any thread may call this.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Asks for a whole number; the callback runs only when OK is pressed with a valid number. */
	public static void promptInteger(@NonNull Context context, @Nullable String hint, @NonNull final ResultCallback2<Integer> callback) {
		final AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		builder.setInputHint(hint);
		// Adds a Cancel button next to OK.
		builder.setNegativeButtonText(R.string.cancel);
		builder.setInputCallback(new ResultCallback<String>() {
			@Override
			public void result(@Nullable String text) {
				// Null arrives from Cancel and from any cancel, so nothing is reported.
				if (text == null) {
					return;
				}
				try {
					// The text is trimmed first: " 42 " gives 42 and "-7" gives -7, while "4.2" or
					// an empty field throws NumberFormatException and the callback never runs.
					callback.result(Integer.parseInt(text.trim()));
				} catch (NumberFormatException e) {
					// not a number: nothing to report
				}
			}
		});
		show(builder);
	}

	/** Edits the text of a field in a dialog; OK writes the new text back into the field. */
	public static void showNameEditDialog(@NonNull Context context, @NonNull final TextView field) {
		final AlertDialogBuilder builder = new AlertDialogBuilder(context);
		// The dialog opens on the field's current text and hint; Cancel or back leaves the field
		// unchanged.
		builder.setInputText(field.getText());
		builder.setInputHint(field.getHint());
		builder.setNegativeButtonText(R.string.cancel);
		builder.setInputCallback(new ResultCallback<String>() {
			@Override
			public void result(@Nullable String text) {
				if (text != null) {
					field.setText(text);
				}
			}
		});
		show(builder);
	}

	/** Starts the app rating prompt of the activity's controller. */
	public static void showRatingDialog(@NonNull Activity activity) {
		final AppController controller = AppController.fromContext(activity);
		if (controller != null) {
			// Without a controller for the activity, nothing happens.
			controller.getNotificationController().showInitialPrompt();
		}
	}


	//
	// Text
	//

	/** Makes the [start, end) range of the message clickable. */
	@NonNull
	public static CharSequence buildTextViewLink(@NonNull Context context, @NonNull CharSequence message, int start, int end, @NonNull ClickableSpan span) {
		final SpannableString text = new SpannableString(message);
		// start and end must lie inside the message, as setSpan requires; the span reacts to taps
		// only in a TextView that uses LinkMovementMethod, which this class sets for Spanned
		// dialog messages.
		text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/** Every case-insensitive occurrence of each non-empty term is shown bold in the given colour. */
	@NonNull
	public static Spanned highlight(@Nullable String text, int color, @Nullable String[] terms) {
		final SpannableString result = new SpannableString(text == null ? "" : text);
		// A null text gives an empty result; null terms leave the text unstyled.
		if (text == null || terms == null) {
			return result;
		}
		// Matching runs on a lowercased copy, and the indexes found there are applied to the
		// original text.
		final String lower = text.toLowerCase(Locale.getDefault());
		for (String term : terms) {
			if (term == null || term.trim().isEmpty()) {
				continue;
			}
			final String t = term.trim().toLowerCase(Locale.getDefault());
			int from = lower.indexOf(t);
			while (from >= 0) {
				result.setSpan(new ForegroundColorSpan(color), from, from + t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				result.setSpan(new StyleSpan(Typeface.BOLD), from, from + t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after each match, so matches never overlap: the term "aa" in
				// "aaa" marks only the first two letters.
				from = lower.indexOf(t, from + t.length());
			}
		}
		return result;
	}

	/** Sets the text, keeping the cursor at its end for an editable field. */
	public static void setText(@Nullable TextView view, @Nullable CharSequence text) {
		if (view == null) {
			return;
		}
		view.setText(text);
		// The cursor moves to the end only for an EditText given non-null text.
		if (view instanceof EditText && text != null) {
			((EditText) view).setSelection(((EditText) view).getText().length());
		}
	}

	/** Shows the unread count ("99+" above 99) and makes the counter visible. */
	public static void setUnreadCounter(@NonNull Context context, @NonNull TextView counter, int unread) {
		// Example: 150 shows "99+" and 7 shows "7"; 0 or less hides the counter, though its text
		// is still set.
		counter.setText(unread > 99 ? "99+" : String.valueOf(unread));
		counter.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	public static void copyToClipboard(@NonNull Context context, @Nullable String text) {
		final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null || text == null) {
			return;
		}
		// The text also serves as the clip label; a toast confirms the copy.
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
		showToast(context, R.string.copied_to_clipboard);
	}


	//
	// Colours
	//

	public static int getColor(@NonNull Context context, int colorRes) {
		// Resolved with the context's theme through ContextCompat.
		return ContextCompat.getColor(context, colorRes);
	}

	public static int getColor(@NonNull View view, int colorRes) {
		return getColor(view.getContext(), colorRes);
	}

	/** "#RRGGBB", "#AARRGGBB" or the same without "#"; null when it does not parse. */
	@Nullable
	public static Integer parseColor(@Nullable String color) {
		if (color == null) {
			return null;
		}
		String c = color.trim();
		// Blank text gives null without calling the parser.
		if (c.isEmpty()) {
			return null;
		}
		if (!c.startsWith("#")) {
			// A missing # is added, so "ff8800" becomes "#ff8800"; a colour name such as "red"
			// becomes "#red", which does not parse, so names give null.
			c = "#" + c;
		}
		try {
			return Color.parseColor(c);
		} catch (IllegalArgumentException e) {
			// Bad hex digits throw NumberFormatException, a subclass of IllegalArgumentException,
			// so they are caught here too.
			return null;
		}
	}

	public static int parseColor(@Nullable String color, int defaultColor) {
		final Integer parsed = parseColor(color);
		// The default applies whenever parseColor gives null.
		return parsed == null ? defaultColor : parsed;
	}

	public static int parseColorOrDefault(@Nullable String color, int defaultColor) {
		// This and the next three methods are aliases of parseColor(String, int).
		return parseColor(color, defaultColor);
	}

	public static int resolveColor(@Nullable String color, int defaultColor) {
		return parseColor(color, defaultColor);
	}

	public static int resolveBrandingColor(@Nullable String color, int defaultColor) {
		return parseColor(color, defaultColor);
	}

	public static int getOrDefault(@Nullable String color, int defaultColor) {
		return parseColor(color, defaultColor);
	}

	/** "#RRGGBB", the form parseColor reads back. */
	@NonNull
	public static String toHexColorString(int color) {
		// Alpha is dropped: 0x80FF8800 gives "#FF8800", so reading the string back yields an
		// opaque colour.
		return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
	}

	/** The colour with its alpha replaced by alpha (0..1). */
	public static int withAlpha(int color, float alpha) {
		// Alpha is clamped to 0..1 and scaled: 0.5 gives round(127.5) = 128, so 0xFF336699 becomes
		// 0x80336699; an alpha of 2 is treated as 1.
		final int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
		return (a << 24) | (color & 0xFFFFFF);
	}

	public static int applyAlpha(int color, float alpha) {
		return withAlpha(color, alpha);
	}

	/** Forgets the school's colours so the app's default theme shows again. */
	public static void clearSchoolBranding(@NonNull Context context) {
		// Resets the main colours to the theme's default colour and the default accent resource.
		ThemeColors.setMainColors(context, ThemeColors.getDefaultColor(context), getColor(context, R.color.theme_default_accent_color));
	}


	//
	// Sizes
	//

	public static float dpToPx(@NonNull Context context, float dp) {
		// Example: 20dp on a screen of density 2 gives 40 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static float dpToPixels(@NonNull Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static float dipToPixels(@NonNull Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int getScreenWidth(@NonNull Context context) {
		// Width of the display in its current orientation, in pixels.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(@NonNull Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}


	//
	// Views
	//

	@NonNull
	public static LayoutInflater getLayoutInflater(@NonNull Context context) {
		return LayoutInflater.from(context);
	}

	public static void setVisibility(@Nullable View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void setViewVisibility(@Nullable View view, int visibility) {
		setVisibility(view, visibility);
	}

	/** Fades the view in or out; when hiding, the visibility is applied at the end of the fade. */
	public static void setVisibilityAnimated(@Nullable final View view, final int visibility) {
		if (view == null) {
			return;
		}
		// A running fade is cancelled first; a cancelled fade-out does not run its end action, so
		// it cannot hide a view that is being shown again.
		view.animate().cancel();
		if (visibility == View.VISIBLE) {
			if (view.getVisibility() != View.VISIBLE) {
				// A hidden view starts from alpha 0 so the fade-in is seen; a view already visible
				// fades up from its current alpha.
				view.setAlpha(0f);
				view.setVisibility(View.VISIBLE);
			}
			// setListener(null) clears any listener left on the view's shared animator.
			view.animate().alpha(1f).setDuration(200).setListener(null).start();
		} else {
			view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(visibility);
					// Alpha is reset after hiding, so a later plain setVisibility(VISIBLE) shows
					// the view fully opaque.
					view.setAlpha(1f);
				}
			}).start();
		}
	}

	public static void setViewAlpha(@Nullable View view, float alpha) {
		if (view != null) {
			view.setAlpha(alpha);
		}
	}

	public static void setBackground(@Nullable View view, @Nullable Drawable background) {
		if (view != null) {
			view.setBackground(background);
		}
	}

	/** A white card with rounded corners and a small shadow. */
	public static void applyCardStyle(@Nullable View view) {
		if (view == null) {
			return;
		}
		final Context context = view.getContext();
		// White fill, 8dp corners and 2dp elevation.
		view.setBackground(roundedBackground(context, Color.WHITE, null));
		view.setElevation(dpToPx(context, 2));
	}

	/** Tints a floating action button: background and icon. */
	public static void styleFab(@Nullable View fab, int backgroundColor, int iconColor) {
		if (fab == null) {
			return;
		}
		// The background tint applies to any view; the icon tint only to an ImageView.
		fab.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
		if (fab instanceof ImageView) {
			((ImageView) fab).setImageTintList(ColorStateList.valueOf(iconColor));
		}
	}

	/** The view consumes taps so they do not reach the views behind it. */
	public static void blockClicks(@Nullable View view) {
		if (view == null) {
			return;
		}
		// A clickable view with an empty listener consumes the touch, so views below it receive
		// nothing.
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// consumed
			}
		});
	}

	/** True when view is container or lies inside it. */
	public static boolean isViewWithin(@Nullable View view, @Nullable View container) {
		if (view == null || container == null) {
			return false;
		}
		View current = view;
		while (current != null) {
			if (current == container) {
				return true;
			}
			final ViewParent parent = current.getParent();
			// Walks up the parents; the chain ends at the window root, whose parent is not a View.
			current = parent instanceof View ? (View) parent : null;
		}
		return false;
	}

	/**
	 * Run on a page view once it is built: the page sits on top of other pages in one frame, so
	 * it takes the taps that land on its empty parts instead of letting them through.
	 */
	public static void postProcessView(@Nullable View view) {
		if (view != null && !view.isClickable()) {
			view.setClickable(true);
		}
	}

	/** Gives a newly shown view the focus, closing a keyboard that another view left open. */
	public static void initViewForActivity(@NonNull Activity activity, @Nullable View view) {
		if (view == null) {
			return;
		}
		hideKeyboard(activity, view);
		// Being focusable in touch mode is what lets requestFocus succeed while the user is
		// touching the screen.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/** Run when a view leaves the screen: drops its focus and the keyboard it may hold open. */
	public static void releaseView(@NonNull Activity activity, @Nullable View view) {
		if (view == null) {
			return;
		}
		final View focused = activity.getCurrentFocus();
		// Only a focused view inside the leaving view is affected, so focus elsewhere and its
		// keyboard stay as they are.
		if (focused != null && isViewWithin(focused, view)) {
			hideKeyboard(activity, focused);
			focused.clearFocus();
		}
	}

	public static void preventParentIntercept(@NonNull Context context, @NonNull View view) {
		final ViewParent parent = view.getParent();
		if (parent != null) {
			// Only the direct parent is asked; ViewGroup passes the request up the chain, and it
			// holds until the current gesture ends.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/** The scroll offset in pixels along the list's orientation, or null without a layout manager. */
	@Nullable
	public static Integer getScrollPosition(@NonNull RecyclerView recyclerView) {
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager == null) {
			return null;
		}
		// GridLayoutManager extends LinearLayoutManager, so horizontal grids count too; any other
		// layout manager is read vertically.
		if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
			return recyclerView.computeHorizontalScrollOffset();
		}
		return recyclerView.computeVerticalScrollOffset();
	}

	/** Stops a fling in progress. */
	public static void stopScroll(@NonNull AbsListView listView) {
		// A zero-distance smooth scroll replaces the running fling and so stops it.
		listView.smoothScrollBy(0, 0);
	}

	public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
		if (view == null) {
			return;
		}
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the view's window token, so the view must be attached for the keyboard to
			// close.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftKeyboard(@NonNull Context context, @Nullable View view) {
		hideKeyboard(context, view);
	}

	public static void showKeyboard(@NonNull Context context, @Nullable View view) {
		if (view == null) {
			return;
		}
		// The view takes focus first, since the keyboard opens for the focused view.
		view.requestFocus();
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}


	//
	// Preferences
	//

	private static SharedPreferences prefs(@NonNull Context context, @NonNull String file) {
		// Each file name is its own private preferences file.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void putPreference(@NonNull Context context, @NonNull String file, @NonNull String key, @Nullable String value) {
		// apply() writes to disk in the background; the new value can be read at once through the
		// same file.
		prefs(context, file).edit().putString(key, value).apply();
	}

	public static void putPreference(@NonNull Context context, @NonNull String file, @NonNull String key, int value) {
		prefs(context, file).edit().putInt(key, value).apply();
	}

	public static void putPreference(@NonNull Context context, @NonNull String file, @NonNull String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).apply();
	}

	public static String getPreference(@NonNull Context context, @NonNull String file, @NonNull String key, @Nullable String defaultValue) {
		// A key stored with another type makes SharedPreferences throw ClassCastException; a
		// missing key gives the default.
		return prefs(context, file).getString(key, defaultValue);
	}

	public static int getPreference(@NonNull Context context, @NonNull String file, @NonNull String key, int defaultValue) {
		return prefs(context, file).getInt(key, defaultValue);
	}

	public static boolean getPreference(@NonNull Context context, @NonNull String file, @NonNull String key, boolean defaultValue) {
		return prefs(context, file).getBoolean(key, defaultValue);
	}


	//
	// System
	//

	public static boolean isLocationEnabled(@NonNull Context context) {
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		// Either GPS or network location counts as enabled.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static void openLocationSettings(@NonNull Context context) {
		startActivity(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public static void openAppSettings(@NonNull Context context, @NonNull String packageName) {
		// Opens the app details screen for that package.
		startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
	}

	private static void startActivity(@NonNull Context context, @NonNull Intent intent) {
		if (!(context instanceof Activity)) {
			// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// Any failure, such as no app handling the intent, shows a toast instead of throwing.
			context.startActivity(intent);
		} catch (Throwable t) {
			showToast(context, R.string.no_app_found_msg);
		}
	}

	/** Sets each name=value pair as a cookie for the URL in the WebView cookie store. */
	public static void setCookies(@NonNull Context context, @NonNull String url, @NonNull Map<String, String> cookies) {
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			// A null value is stored as an empty value, "name=".
			cookieManager.setCookie(url, cookie.getKey() + "=" + (cookie.getValue() == null ? "" : cookie.getValue()));
		}
		// flush() writes the cookies to storage.
		cookieManager.flush();
	}

	/** The value of the named cookie stored for the URL, or null. */
	@Nullable
	public static String getCookieValue(@NonNull String url, @NonNull String name) {
		final String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies == null) {
			return null;
		}
		for (String pair : cookies.split(";")) {
			final int eq = pair.indexOf('=');
			// Pairs are split on ';' and names compared after trimming; the value runs from the
			// first '=', so "a=1; b=x=y" gives "x=y" for b.
			if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
				return pair.substring(eq + 1).trim();
			}
		}
		return null;
	}

	@Nullable
	public static Bitmap decodeBitmap(@NonNull File file, @Nullable BitmapFactory.Options options) {
		// Null when the file cannot be decoded.
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** The whole raw resource as UTF-8 text. */
	@NonNull
	public static String readRawResource(@NonNull Context context, int rawRes) throws IOException {
		try (InputStream in = context.getResources().openRawResource(rawRes)) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int n;
			// Reads in 4 KB chunks until the stream ends; try-with-resources closes the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** A string meta-data value of the application in the manifest, or null. */
	@Nullable
	public static String getMetaDataString(@NonNull Context context, @NonNull String name) {
		try {
			final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			final Bundle metaData = info.metaData;
			// A value that is not a string, or a missing meta-data bundle, gives null.
			return metaData == null ? null : metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * A context whose resources use the given locale (a language tag such as "fr-FR"); with no
	 * tag the base context is returned as it is.
	 */
	@NonNull
	public static Context wrapContextLocale(@NonNull Context base, @Nullable String languageTag) {
		if (languageTag == null || languageTag.trim().isEmpty()) {
			return base;
		}
		final Locale locale = Locale.forLanguageTag(languageTag.trim());
		// Also changes the process-wide default locale, which affects formatting outside this
		// context.
		Locale.setDefault(locale);
		final Configuration configuration = new Configuration(base.getResources().getConfiguration());
		configuration.setLocale(locale);
		// Both setLocale and setLocales are applied, so the given locale is the first and only one
		// in the list.
		configuration.setLocales(new LocaleList(locale));
		return base.createConfigurationContext(configuration);
	}
}
