/*
 * Joins the content texts of a form block into one newline-separated string through a single
 * static helper; the private constructor keeps the class from being instantiated.
 */
package com.jalladex.view.uicomponents.uiblock;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.subresource.FormBlockContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Form blocks without a question (block type 0): they only show their content texts.
 */
public final class UIBFormBlockNoQuestion {

	private UIBFormBlockNoQuestion() {
	}

	/**
	 * @return the texts of the block's contents, one per line, in content order
	 */
	@NonNull
	public static String formBlockContentsTextsToString(@NonNull FormBlock formBlock) {
		List<String> texts = new ArrayList<>();
		for (FormBlockContent content : formBlock.form_block_content_list) {
			// Null entries and entries without text are skipped, so they add no blank lines; with
			// nothing left the result is an empty string.
			if (content != null && content.text != null) {
				texts.add(content.text);
			}
		}
		return String.join("\n", texts);
	}
}
