/*
 * Shows a read-only summary of one submitted form response. Adding the view triggers refreshUI,
 * which leads to refreshUIImpl requesting the response by id. FormResponseCallback then indexes
 * the form's blocks by id, and populateSummary rebuilds the list rows: date, collection method,
 * then one titled section per answered block. buildBlockParams chooses each section's row by block
 * type. initComponents creates the adapter, which must exist before any response arrives.
 */
package com.jalladex.view.formresponse;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources.ImageSource;
import app.ui.widget.text.TextStyle;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.subresource.FormBlockContent;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter2;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockMultiResponse;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockNoQuestion;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListEmptySection;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormResponseSummaryPage extends SubPage {

	private final int formResponseId;
	/**
	 * Created in initComponents and refilled from scratch on every refresh.
	 */
	private RecyclerAdapter2 adapter;

	public FormResponseSummaryPage(@NonNull MainView page, int formResponseId) {
		super(page);

		this.formResponseId = formResponseId;
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		refreshUI();
	}


	@Override
	protected int getTitleStringResId() {
		// The loading title stays until populateSummary replaces it with the form name.
		return R.string.loading;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_form_response_summary;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.FORM_RESPONSE_SUMMARY;
	}

	@Override
	@Nullable
	protected Integer getLogEventPageViewedExtraId() {
		// The response id is attached to the page-view analytics event.
		return formResponseId;
	}

	@Override
	protected void initComponents(View superview) {
		RecyclerView listView = superview.findViewById(R.id.subpage_form_response_summary_listview);

		// Registers every row params class this page adds in populateSummary and buildBlockParams.
		adapter = new RecyclerAdapter2(controller.getActivity(), UIBBaseRowItem.Params.class, UIBFormBlockMultiResponse.Params.class, UIBImageRowItem.Params.class,
				UIBListEmptySection.Params.class, UIBListSectionTitle.Params.class, UIBHorizontalSeparator.Params.class);
		adapter.setDividerDecoration(null);
		listView.setAdapter(adapter);
	}

	@Override
	protected void refreshUIImpl(@NonNull Runnable onRefreshFinished) {
		controller.getRequestController().getFormResponse(formResponseId, new FormResponseCallback(onRefreshFinished));
	}


	private class FormResponseCallback extends ResultCallback2<SLMAPIRequestResult<FormResponse>> {

		private final Runnable onRefreshFinished;

		public FormResponseCallback(@NonNull Runnable onRefreshFinished) {
			this.onRefreshFinished = onRefreshFinished;
		}

		@Override
		public void result(SLMAPIRequestResult<FormResponse> result) {
			// A result arriving after the view is detached skips all UI work, but
			// onRefreshFinished still runs in every case.
			if (view != null && view.isAttachedToWindow()) {

				// A failed or empty result leaves the existing rows untouched and only hides the
				// wait view.
				if (result != null && result.resource != null) {

					populateSummary(indexBlocksById(result.resource.form_block_list), result.resource);
				}

				setWaitViewVisible(false);
			}
			onRefreshFinished.run();
		}
	}

	@NonNull
	static Map<Integer, FormBlock> indexBlocksById(@NonNull List<FormBlock> formBlockList) {

		// With duplicate block ids, the later block in the list wins.
		Map<Integer, FormBlock> blocksById = new HashMap<>();
		for (FormBlock block : formBlockList) {
			blocksById.put(block.id, block);
		}
		return blocksById;
	}

	@UiThread
	private void populateSummary(@NonNull Map<Integer, FormBlock> formBlocksById, @NonNull FormResponse formResponse) {

		// The first form block response is not shown in the summary
		if (!formResponse.form_block_response_list.isEmpty()) {
			// Removes the entry from the fetched resource's own list, not from a copy.
			formResponse.form_block_response_list.remove(0);
		}

		// Clearing first keeps a repeated refresh from duplicating rows.
		adapter.clearItems();

		adapter.addItem(new UIBListEmptySection.Params(controller.getActivity()));
		adapter.addItem(new UIBHorizontalSeparator.Params(controller.getActivity()));

		// Date
		adapter.addItem(new UIBBaseRowItem.Params(controller.getActivity())
				.setTitleTextSizeSP(14f)
				.setTitleTextStyle(TextStyle.BOLD)
				.setDescriptionTextSizeSP(14f)
				.setTitle(R.string.date)
				.setDescription(
						RETimeFormatter.dateTimeToString(
								controller.getActivity(),
								RETimeFormatter.Timestamp.fromEpochSeconds(formResponse.response_completed_epoch))));

		adapter.addItem(new UIBHorizontalSeparator.Params(controller.getActivity()));

		// Collection Method
		Integer collectionMethodStringResId = null;
		// Only codes 1 and 2 map to a text; any other value leaves this null and the row is
		// omitted.
		switch (formResponse.collection_method) {
			case 1:
				collectionMethodStringResId = R.string.form_collected_through_app_text;
				break;
			case 2:
				collectionMethodStringResId = R.string.form_collected_through_web_text;
				break;
		}

		if (collectionMethodStringResId != null) {
			adapter.addItem(new UIBBaseRowItem.Params(controller.getActivity())
					.setTitleTextSizeSP(14f)
					.setTitleTextStyle(TextStyle.BOLD)
					.setDescriptionTextSizeSP(14f)
					.setTitle(R.string.form_collected_through_hint_text)
					.setDescription(collectionMethodStringResId)
					.setBackgroundColor(-1));

			adapter.addItem(new UIBHorizontalSeparator.Params(controller.getActivity()));
		}

		adapter.addItem(new UIBListEmptySection.Params(controller.getActivity()));
		adapter.addItem(new UIBHorizontalSeparator.Params(controller.getActivity()));

		// Sections follow the order of the response list; addBlockResponse skips entries it cannot
		// match.
		for (FormBlockResponse formBlockResponse : formResponse.form_block_response_list) {
			addBlockResponse(formBlocksById, formBlockResponse);
		}
		// A single notify after all additions refreshes the whole list at once.
		adapter.notifyDataSetChanged();

		setTitleComponentText(formResponse.form_name);
		setWaitViewVisible(false);
	}

	private void addBlockResponse(@NonNull Map<Integer, FormBlock> formBlocksById, @Nullable FormBlockResponse formBlockResponse) {
		// Null entries, and answers to blocks absent from the form, add nothing.
		if (formBlockResponse == null) {
			return;
		}
		FormBlock formBlock = formBlocksById.get(formBlockResponse.form_block_id);
		if (formBlock == null) {
			return;
		}

		adapter.addItem(new UIBListSectionTitle.Params(controller.getActivity())
				.setTitleText(formBlock.text)
				.setBackgroundColor(-1));

		// The section title is already added, so a null row leaves a title with no row or
		// separator under it.
		AbstractUIBParams blockRowParams = buildBlockParams(formBlock, formBlockResponse);

		if (blockRowParams != null) {
			adapter.addItem(blockRowParams);
			adapter.addItem(new UIBHorizontalSeparator.Params(controller.getActivity()));
		}
	}

	@Nullable
	private AbstractUIBParams buildBlockParams(@NonNull FormBlock formBlock, @NonNull FormBlockResponse formBlockResponse) {
		// Block type codes are mapped to a row; any code not listed falls through to null.
		switch (formBlock.block_type) {
			case 0:
				// Block without a question: show its own content texts
				return new UIBBaseRowItem.Params(controller.getActivity())
						.setTitleTextSizeSP(14f)
						.setTitleMaxLines(Integer.MAX_VALUE)
						.setTitle(UIBFormBlockNoQuestion.formBlockContentsTextsToString(formBlock));

			case 1:
			case 2:
				/* Selected choices */ {
					// Choice blocks show the texts of the selected contents, one per line.
					String blockText = joinBlockContentTexts(formBlock, formBlockResponse.response_form_block_content_ids);
					// No selection, or only blank text, shows "none" in light gray.
					if (StringUtils.isBlank(blockText)) {
						return new UIBBaseRowItem.Params(controller.getActivity())
								.setTitleTextSizeSP(14f)
								.setTitleMaxLines(Integer.MAX_VALUE)
								.setTitleTextColor(DialogUtils.getColor(controller.getActivity(), R.color.light_gray))
								.setTitle(R.string.none);
					} else {
						return new UIBFormBlockMultiResponse.Params(controller.getActivity())
								.setFormBlockResponseAnswerText(blockText);
					}
				}
			case 3:
			case 4:
			case 6:
				// These types show response_data as plain text.
				return new UIBBaseRowItem.Params(controller.getActivity())
						.setTitleTextSizeSP(14f)
						.setTitleMaxLines(Integer.MAX_VALUE)
						.setTitle(formBlockResponse.response_data);
			case 5:
				// View the Image
				if (StringUtils.isEmpty(formBlockResponse.response_data)) {
					return null;
				}
				return new UIBImageRowItem.Params(controller.getActivity())
						.setHasImageOutline(false)
						.setImage(new ImageSource(formBlockResponse.response_data))
						.setTargetImageDimensionDip(100)
						.setBackgroundColor(-1);
			case 7:
				// Format the Date
				Long timestamp = StringUtils.parseEpochSeconds(formBlockResponse.response_data);
				if (timestamp == null) {
					return null;
				}
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.clear();
				calendar.setTimeZone(StringUtils.getDefaultTimeZone());
				// The stored value is in seconds, hence the factor of 1000 before reading the date
				// fields in the default time zone.
				calendar.setTimeInMillis(timestamp * 1000L);
				final int year = calendar.get(Calendar.YEAR);
				final int month = calendar.get(Calendar.MONTH);
				final int day = calendar.get(Calendar.DAY_OF_MONTH);
				{
					// A fresh calendar holding only that year, month and day at 12:00 goes to the
					// formatter, so the original time of day plays no part in the header.
					calendar = new GregorianCalendar();
					calendar.clear();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.DAY_OF_MONTH, day);
					calendar.set(Calendar.HOUR_OF_DAY, 12);

					String date = RETimeFormatter.calendarDayHeaderToString(controller.getActivity(), RETimeFormatter.Timestamp.fromCalendar(calendar));

					return new UIBBaseRowItem.Params(controller.getActivity())
							.setTitleTextSizeSP(14f)
							.setTitleMaxLines(Integer.MAX_VALUE)
							.setTitle(date);
				}
		}

		return null;
	}

	@Nullable
	private String joinBlockContentTexts(@NonNull FormBlock formBlock, @Nullable List<Integer> formBlockContentIds) {
		// A null id list returns null, which the caller shows as "none".
		if (formBlockContentIds == null) {
			return null;
		}

		List<String> texts = new ArrayList<>();
		// Output order follows the form's content list, not the id list. For example, ids [7, 3]
		// with contents ordered 3 then 7 give text 3, a newline, then text 7.
		for (FormBlockContent formBlockContent : formBlock.form_block_content_list) {
			if (formBlockContentIds.contains(formBlockContent.id)) {
				texts.add(formBlockContent.text);
			}
		}
		return StringUtils.join(texts, "\n");
	}
}
