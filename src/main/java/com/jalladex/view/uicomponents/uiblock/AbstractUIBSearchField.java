/*
 * Finds the back button and the text field in the subclass's layout; the progress bar and clear
 * button are only exposed as ids for search pages to look up. The constructor calls
 * getEditTextViewId, so an override runs before subclass fields are set and cannot use them.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * A search bar: a back button, the search text field, a progress indicator and a clear button.
 * Search pages find the last three by the ids given here.
 */
public abstract class AbstractUIBSearchField<P extends AbstractUIBParams<?, P>> extends AbstractUIBlock<P> {

	@NonNull
	public final View backButton;

	@NonNull
	public final EditText editText;

	protected AbstractUIBSearchField(@NonNull Context context) {
		super(context);
		backButton = findView(R.id.uib_search_field_back_button);
		editText = findView(getEditTextViewId());
	}

	/**
	 * Empty: the params carry nothing for this block to show.
	 */
	@Override
	protected void bind(@NonNull P params) {
	}

	@IdRes
	public int getEditTextViewId() {
		return R.id.uib_search_field_edittext;
	}

	@IdRes
	public int getProgressbarViewId() {
		return R.id.uib_search_field_progressbar;
	}

	@IdRes
	public int getClearSearchButtonViewId() {
		return R.id.uib_search_field_clear_button;
	}
}
