/*
 * Shows one text field set up from a TextEditConfig and hands the edited text back to the caller
 * instead of storing it itself. The caller fills the config through its setters before creating
 * the page. initComponents applies it to the field, and actionValidateButton either closes at once
 * or passes the text with a completion callback and waits for the caller to run it.
 */
package com.jalladex.view.profile.edit;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import app.ui.utils.DialogUtils;

/**
 * Edits one text value. Save hands the text to the config's callback together with a callback
 * that the caller runs once the value is stored; the page then closes.
 */
public class TextEditPage extends SubPage {
	
	public static class TextEditConfig {
		@NonNull
		final AnalyticsContext analyticsContext;
		/**
		 * Never null: setInitialText turns null into an empty string, which actionValidateButton
		 * relies on when it trims it.
		 */
		String initialText = "";
		int maxLength = 0;
		boolean multiLine = false;
		@StringRes
		int titleRes = 0;
		@StringRes
		int hintRes = 0;
		boolean showKeyboard = false;
		@Nullable
		ResultCallback2<Pair<String, ResultCallback<Void>>> resultCallback = null;
		
		public TextEditConfig(@NonNull AnalyticsContext analyticsContext) {
			this.analyticsContext = analyticsContext;
		}
		
		public void setInitialText(@Nullable String initialText) {
			this.initialText = initialText == null ? "" : initialText;
		}
		
		/**
		 * 0 for no limit.
		 */
		public void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}
		
		public void setMultiLine(boolean multiLine) {
			this.multiLine = multiLine;
		}
		
		public void setTitleRes(@StringRes int titleRes) {
			this.titleRes = titleRes;
		}
		
		public void setHintRes(@StringRes int hintRes) {
			this.hintRes = hintRes;
		}
		
		public void setShowKeyboard(boolean showKeyboard) {
			this.showKeyboard = showKeyboard;
		}
		
		public void setResultCallback(@Nullable ResultCallback2<Pair<String, ResultCallback<Void>>> resultCallback) {
			this.resultCallback = resultCallback;
		}
	}
	
	@NonNull
	private final TextEditConfig config;
	private EditText editText;
	
	public TextEditPage(@NonNull MainView mainView, @NonNull TextEditConfig config) {
		super(mainView);
		this.config = config;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return config.analyticsContext;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_text_edit;
	}
	
	@Override
	protected int getTitleStringResId() {
		// A title of 0 falls back to the generic edit title.
		return config.titleRes == 0 ? R.string.edit : config.titleRes;
	}
	
	@Override
	protected void initComponents(View v) {
		editText = v.findViewById(R.id.subpage_text_edit_edittext);
		if (config.maxLength > 0) {
			// A max of 0 or below adds no length filter, so any length can be typed.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(config.maxLength) });
		}
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | (config.multiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
		// Single-line mode is the opposite of multiLine, matching the multi-line input flag set
		// just above.
		editText.setSingleLine(!config.multiLine);
		if (config.hintRes != 0) {
			editText.setHint(config.hintRes);
		}
		editText.setText(config.initialText);
		// Puts the cursor after the initial text.
		editText.setSelection(editText.getText().length());
		if (config.showKeyboard) {
			editText.requestFocus();
		}
		setValidateButtonVisible(true);
		setWaitViewVisible(false);
	}
	
	@Override
	protected void actionValidateButton(@NonNull ClickCallback callback) {
		final String text = editText.getText().toString().trim();
		// Both sides are trimmed, so a change only in surrounding spaces counts as no change:
		// initial "Bob " and typed " Bob" close the page without calling back.
		if (config.resultCallback == null || text.equals(config.initialText.trim())) {
			closeSubPage();
			callback.complete();
			return;
		}
		DialogUtils.hideSoftKeyboard(controller.getActivity(), editText);
		setWaitViewVisible(true);
		// Save stays disabled and the wait view stays shown until the caller runs the completion
		// callback; only then does the page close.
		setValidateButtonEnabled(false);
		config.resultCallback.result(new Pair<String, ResultCallback<Void>>(text, new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void ignored) {
				closeSubPage();
			}
		}));
		callback.complete();
	}
}
