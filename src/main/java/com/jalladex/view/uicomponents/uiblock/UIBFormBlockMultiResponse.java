/*
 * Shows one answer text in a single text view: callers fill a Params through
 * setFormBlockResponseAnswerText, and bind copies that text unchanged into the view found in the
 * constructor.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * The chosen answers of a choice question, one per line.
 */
public class UIBFormBlockMultiResponse extends AbstractUIBlock<UIBFormBlockMultiResponse.Params> {

	@NonNull
	private final TextView answerView;

	public UIBFormBlockMultiResponse(@NonNull Context context) {
		super(context);
		answerView = findView(R.id.uib_form_block_answer);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_form_block_multi_response;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// The text is set as given, so any line breaks between answers must already be in it; a
		// null text leaves the view empty.
		answerView.setText(params.formBlockResponseAnswerText);
	}

	public static class Params extends AbstractUIBParams<UIBFormBlockMultiResponse, Params> {

		@Nullable
		String formBlockResponseAnswerText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setFormBlockResponseAnswerText(@Nullable String formBlockResponseAnswerText) {
			this.formBlockResponseAnswerText = formBlockResponseAnswerText;
			return this;
		}
	}
}
