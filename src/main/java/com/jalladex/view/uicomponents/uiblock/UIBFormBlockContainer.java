/*
 * Renders one form block at a time and collects the user's answer to it. bind rebuilds the input
 * views for the block's type and installs an AnswerReader that closes over those views.
 * onNextClicked creates a fresh FormBlockResponse for the block, lets the reader fill it, and
 * blocks progress on an unanswered non-terminal block. Otherwise it hands the page a
 * NextButtonActionResult carrying the id from getNextBlockId. uploadedImageUrl is shared between
 * the picture picker and the picture reader, and bind resets it.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.subresource.FormBlockContent;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.subpage.FormPageImageSelector;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One block of a form: its question and the answer input of its type, then a Next button. Block
 * types: 0 texts only, 1 one choice, 2 several choices, 3 short text, 4 number, 5 picture,
 * 6 long text, 7 date. Next hands the answer and the id of the block that follows to the page.
 */
public class UIBFormBlockContainer extends AbstractUIBlock<UIBFormBlockContainer.Params> {

	@NonNull
	private final TextView questionView;
	@NonNull
	private final LinearLayout inputContainer;
	@NonNull
	private final Button nextButton;

	/**
	 * Builds the answer of the shown block, null while it has none.
	 */
	@Nullable
	private AnswerReader answerReader;

	/**
	 * Set on the UI thread when the picker returns a URL; stays null until then and is reset on
	 * every bind.
	 */
	@Nullable
	private String uploadedImageUrl;

	public UIBFormBlockContainer(@NonNull Context context) {
		super(context);
		questionView = findView(R.id.uib_form_block_question);
		inputContainer = findView(R.id.uib_form_block_inputs);
		nextButton = findView(R.id.uib_form_block_next_button);
		// Wired once here; the handler reads this.params and answerReader when clicked, so it
		// always follows the latest bind.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClicked();
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_form_block_container;
	}

	private interface AnswerReader {
		/**
		 * Fills the response; returns false when nothing is answered.
		 */
		boolean read(@NonNull FormBlockResponse response);
	}

	@Override
	protected void bind(@NonNull final Params params) {
		// Removes the last block's inputs and forgets any chosen picture, so a block never shows
		// another's answer.
		inputContainer.removeAllViews();
		uploadedImageUrl = null;
		final FormBlock block = params.formBlock;
		// With no block the reader is null, so Next does nothing; the button label keeps its last
		// value.
		if (block == null) {
			questionView.setText(null);
			answerReader = null;
			return;
		}
		// Texts-only blocks (type 0) have no question; their texts go in the body below instead.
		setTextOrHide(questionView, block.block_type == 0 ? null : block.text);
		// Terminal blocks show Close in place of Next.
		nextButton.setText(block.is_terminal ? R.string.close : R.string.uib_form_next);
		switch (block.block_type) {
			case 0:
				setTextOrHide(addText(), UIBFormBlockNoQuestion.formBlockContentsTextsToString(block));
				answerReader = new AnswerReader() {
					@Override
					public boolean read(@NonNull FormBlockResponse response) {
						// There is nothing to answer, so Next always goes on.
						return true;
					}
				};
				break;
			case 1:
				final RadioGroup radioGroup = new RadioGroup(context);
				for (FormBlockContent content : block.form_block_content_list) {
					RadioButton radioButton = new RadioButton(context);
					// Each radio button needs its own id, because getCheckedRadioButtonId reports
					// the checked button by id; the tag carries the content whose id becomes the
					// answer.
					radioButton.setId(View.generateViewId());
					radioButton.setText(content.text);
					radioButton.setTag(content);
					radioGroup.addView(radioButton);
				}
				inputContainer.addView(radioGroup);
				answerReader = new AnswerReader() {
					@Override
					public boolean read(@NonNull FormBlockResponse response) {
						// With nothing checked the id is -1, for which findViewById returns null,
						// so the block counts as unanswered.
						View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
						if (checked == null) {
							return false;
						}
						// A single-choice answer holds exactly one content id.
						response.response_form_block_content_ids.add(((FormBlockContent) checked.getTag()).id);
						return true;
					}
				};
				break;
			case 2:
				final List<CheckBox> checkBoxes = new ArrayList<>();
				for (FormBlockContent content : block.form_block_content_list) {
					CheckBox checkBox = new CheckBox(context);
					checkBox.setText(content.text);
					checkBox.setTag(content);
					checkBoxes.add(checkBox);
					inputContainer.addView(checkBox);
				}
				answerReader = new AnswerReader() {
					@Override
					public boolean read(@NonNull FormBlockResponse response) {
						for (CompoundButton checkBox : checkBoxes) {
							if (checkBox.isChecked()) {
								response.response_form_block_content_ids.add(((FormBlockContent) checkBox.getTag()).id);
							}
						}
						// The boxes are checked in content order, and the block counts as answered
						// only when at least one content id was added.
						return !response.response_form_block_content_ids.isEmpty();
					}
				};
				break;
			case 3:
			case 4:
			case 6:
				final EditText editText = new EditText(context);
				// Type 4 takes signed decimal numbers, type 6 takes multi-line text, and type 3
				// takes one line of text.
				editText.setInputType(block.block_type == 4 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
						: block.block_type == 6 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT);
				inputContainer.addView(editText);
				answerReader = new AnswerReader() {
					@Override
					public boolean read(@NonNull FormBlockResponse response) {
						String text = editText.getText().toString().trim();
						// The trimmed text is stored even when empty, but an empty text reports
						// the block as unanswered.
						response.response_data = text;
						return !text.isEmpty();
					}
				};
				break;
			case 5:
				addImageInput(params);
				answerReader = new AnswerReader() {
					@Override
					public boolean read(@NonNull FormBlockResponse response) {
						// Answered only after the picker has delivered a URL during this bind.
						response.response_data = uploadedImageUrl;
						return uploadedImageUrl != null;
					}
				};
				break;
			case 7:
				final DatePicker datePicker = new DatePicker(context);
				inputContainer.addView(datePicker);
				answerReader = new AnswerReader() {
					@Override
					public boolean read(@NonNull FormBlockResponse response) {
						// Noon of the chosen day, so that the day stays the same in nearby zones.
						GregorianCalendar day = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 12, 0);
						// GregorianCalendar uses the default time zone, and its months start at 0
						// like DatePicker's, so the picked day maps directly; the value is stored
						// as epoch seconds, and a date picker always has a date, so this always
						// counts as answered.
						response.response_data = String.valueOf(day.getTimeInMillis() / 1000L);
						return true;
					}
				};
				break;
			default:
				// Unknown block types get no reader, so Next ignores clicks.
				answerReader = null;
				break;
		}
	}

	@NonNull
	private TextView addText() {
		TextView textView = new TextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.uib_text_primary, null));
		textView.setTextSize(16);
		inputContainer.addView(textView);
		return textView;
	}

	private void addImageInput(@NonNull final Params params) {
		final WebImageView imageView = new WebImageView(context);
		imageView.setVisibility(View.GONE);
		// The picture preview is 200 dp tall and stays hidden until a picture is chosen.
		inputContainer.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 200)));
		Button chooseButton = new Button(context);
		chooseButton.setText(R.string.uib_add_picture);
		inputContainer.addView(chooseButton);
		chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an image selector the add-picture button does nothing.
				if (params.pageImageSelector == null) {
					return;
				}
				params.pageImageSelector.selectImage(new ResultCallback<String>() {
					@Override
					public void result(@Nullable final String imageUrl) {
						// post runs the update on the view's UI thread, whatever thread delivers
						// the result.
						imageView.post(new Runnable() {
							@Override
							public void run() {
								// A null result leaves any earlier picture and URL in place.
								if (imageUrl == null) {
									return;
								}
								uploadedImageUrl = imageUrl;
								imageView.setVisibility(View.VISIBLE);
								imageView.setImage(new ImageSource(imageUrl));
							}
						});
					}
				});
			}
		});
	}

	private void onNextClicked() {
		Params params = this.params;
		// Nothing is sent before a bind with a known block type.
		if (params == null || params.formBlock == null || answerReader == null) {
			return;
		}
		FormBlock block = params.formBlock;
		FormBlockResponse response = new FormBlockResponse(block.id);
		// A terminal block may be closed with no answer; only non-terminal blocks show the
		// required-answer error.
		if (!answerReader.read(response) && !block.is_terminal) {
			questionView.setError(context.getString(R.string.uib_form_answer_required));
			return;
		}
		// Clears the error left by an earlier failed attempt.
		questionView.setError(null);
		// No request is made here, so the HTTP code and response body are always null in this
		// result.
		ResultCallback2.result(params.nextButtonActionResultCallback, new NextButtonActionResult(getNextBlockId(block, response), response, null, null));
	}

	/**
	 * @return the block following the answer: that of the first chosen content that names one,
	 * else the block's own next block
	 */
	@Nullable
	static Integer getNextBlockId(@NonNull FormBlock block, @NonNull FormBlockResponse response) {
		// The content list order decides: if contents A (next 5) and B (next 9) are both checked
		// and A comes first, 5 is returned. Text, picture and date answers add no content ids, so
		// they always fall through to the block's own next id.
		for (FormBlockContent content : block.form_block_content_list) {
			if (content.next_form_block_id != null && response.response_form_block_content_ids.contains(content.id)) {
				return content.next_form_block_id;
			}
		}
		return block.next_form_block_id;
	}

	/**
	 * What the Next button produced: the next block id and the answer, or the HTTP error of a
	 * failed block action.
	 */
	public static final class NextButtonActionResult {

		@Nullable
		public final Integer formBlockId;
		@Nullable
		public final FormBlockResponse userResponse;
		@Nullable
		public final Integer httpErrorCode;
		@Nullable
		public final String responseBody;

		public NextButtonActionResult(@Nullable Integer formBlockId, @Nullable FormBlockResponse userResponse, @Nullable Integer httpErrorCode, @Nullable String responseBody) {
			this.formBlockId = formBlockId;
			this.userResponse = userResponse;
			this.httpErrorCode = httpErrorCode;
			this.responseBody = responseBody;
		}
	}

	public static class Params extends AbstractUIBParams<UIBFormBlockContainer, Params> {

		@Nullable
		Form form;
		@Nullable
		FormBlock formBlock;
		@Nullable
		FormPageImageSelector pageImageSelector;
		@Nullable
		ResultCallback2<NextButtonActionResult> nextButtonActionResultCallback;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setForm(@Nullable Form form) {
			this.form = form;
			return this;
		}

		public Params setFormBlock(@Nullable FormBlock formBlock) {
			this.formBlock = formBlock;
			return this;
		}

		public Params setPageImageSelector(@Nullable FormPageImageSelector pageImageSelector) {
			this.pageImageSelector = pageImageSelector;
			return this;
		}

		public Params setNextButtonActionResultCallback(@Nullable ResultCallback2<NextButtonActionResult> callback) {
			this.nextButtonActionResultCallback = callback;
			return this;
		}
	}
}
