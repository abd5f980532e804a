/*
 * Shows a section header whose count is written as bare digits. The constructor looks up both text
 * views once from the inflated layout, and bind fills them from a Params built with the chained
 * setters.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;

/**
 * A section title followed by the number of items in the section, as a plain number.
 */
public class UIBListSectionTitleWithRawCount extends AbstractUIBlock<UIBListSectionTitleWithRawCount.Params> {

	@NonNull
	private final TextView titleView;
	@NonNull
	private final TextView countView;

	public UIBListSectionTitleWithRawCount(@NonNull Context context) {
		super(context);
		titleView = findView(R.id.uib_section_title_text);
		countView = findView(R.id.uib_section_title_count);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_list_section_title_with_raw_count;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Resource id 0 stands for no title, since Android never assigns 0 to a resource. getText
		// rather than getString keeps any styling in the string.
		titleView.setText(params.titleTextResId == 0 ? null : context.getText(params.titleTextResId));
		// The count is shown unformatted, e.g. 12 becomes "12", and a count never set shows "0".
		countView.setText(String.valueOf(params.count));
	}

	public static class Params extends AbstractUIBParams<UIBListSectionTitleWithRawCount, Params> {

		@StringRes
		int titleTextResId = 0;
		int count = 0;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitleTextResId(@StringRes int titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}

		public Params setCount(int count) {
			this.count = count;
			return this;
		}
	}
}
