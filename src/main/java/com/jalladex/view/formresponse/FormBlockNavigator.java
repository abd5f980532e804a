/*
 * Walks a user through a form one block at a time and collects their answers in memory. loadBlock
 * fetches the form by key once and caches its blocks and response id in navigationState; later
 * block lookups use that cache. onNextPressed checks the pressed page's result and may ask for
 * confirmation before a terminal block. recordBlockResponse then either stores the answer and
 * opens the next page, or sends every answer in a progress task. submitting and completedBlock are
 * shared with goBack: they block back presses during a send and turn back or next into closing the
 * form once it is done.
 */
package com.jalladex.view.formresponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;
import app.ui.logging.Logger;
import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.ErrorResult;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods to navigate through Form Blocks
 * and record Form Block Response data.
 */
class FormBlockNavigator {

	final MainView page;
	final AppController controller;
	final String formKey;

	/**
	 * Null until FormLoadCallback stores the fetched form; onNextPressed does nothing while it is
	 * null.
	 */
	@Nullable
	BlockNavigationState navigationState;
	/**
	 * Set before the progress task starts and cleared after submitFormResponses returns; goBack
	 * ignores presses while it is true.
	 */
	private boolean submitting;
	@Nullable
	private FormBlock completedBlock;
	/**
	 * Answers in page order; goBack pops the last one so the list stays in step with the page
	 * stack.
	 */
	private final List<FormBlockResponse> responses;


	FormBlockNavigator(@NonNull MainView page, String formKey) {
		this.responses = new ArrayList<>();
		this.navigationState = null;
		this.completedBlock = null;
		this.submitting = false;

		this.page = page;
		this.controller = page.getAppController();
		this.formKey = formKey;
	}

	/**
	 * Fetch the form response and find its terminal Form Block.
	 *
	 * @param navigationState The current Form Block navigation state.
	 * @return The terminal Form Block, or null.
	 */
	@Nullable
	private FormBlock findTerminalBlock(BlockNavigationState navigationState) {
		// The result is read synchronously through waitAndGetResult rather than in a callback; the
		// only caller here runs inside the submission progress task.
		GetRequestCallBack<FormResponse> stubbedResult = new GetRequestCallBack<>();
		this.controller.getRequestController().getFormResponse(navigationState.formResponseId, stubbedResult);

		SLMAPIRequestResult<FormResponse> requestResult = stubbedResult.waitAndGetResult();

		if (requestResult == null) {
			return null;
		}

		if (requestResult.resource == null) {
			return null;
		}

		// A stored response with no recorded block answers is treated as having no terminal block.
		if (requestResult.resource.form_block_response_list.isEmpty()) {
			return null;
		}

		// A null terminal_form_block_id makes findBlockById fall back to the form's initial block.
		return findBlockById(navigationState, requestResult.resource.terminal_form_block_id);
	}

	@Nullable
	private FormBlock findBlockById(BlockNavigationState navigationState, @Nullable Integer blockId) {
		// A null id means the form's starting block, so loadBlock(null, ...) resolves to
		// init_form_block_id; a linear scan returns the first match or null.
		final int _blockId = blockId == null ? navigationState.form.init_form_block_id : blockId;

		for (FormBlock variant : navigationState.blocks) {
			if (variant.id == _blockId) {
				return variant;
			}
		}

		return null;
	}

	private void showNextBlock(final int index, final FormBlock variant) {
		// Page creation is posted to the pages container rather than run inline, since one caller
		// is the submission task.
		page.getPagesContainer().post(new Runnable() {
			public void run() {
				int formBlockId = variant.id;
				// The new page gets index + 1, so answering on page 2 opens page 3.
				FormBlockResponsePage nextPage = new FormBlockResponsePage(FormBlockNavigator.this, 1 + index, formBlockId);
				page.showPageTracked(nextPage, formBlockId);
			}
		});
	}

	private synchronized void recordBlockResponse(final FormBlockResponsePage formBlockResponsePage, final BlockNavigationState navigationState, final int index, final FormBlockResponse formBlockResponse, final FormBlock variant) {

		// Guards against a stale page, for example a confirmation dialog answered after the user
		// has already navigated away.
		if (page.getPagesContainer().getTopPage() != formBlockResponsePage) {
			// omit early action when page is not visible
			return;
		}

		// variant is the block the answer leads to; while it is not terminal, the answer is only
		// kept in memory.
		if (!variant.is_terminal) {

			this.responses.add(formBlockResponse);

			logResponseData("Added RAM Form Block Response Data", this.responses);

			showNextBlock(index, variant);

		} else {

			this.submitting = true;

			// A copy is used so a later goBack on this.responses cannot change the list being
			// sent.
			final List<FormBlockResponse> allResponses = new ArrayList<>(this.responses);

			allResponses.add(formBlockResponse);
			// The current answer goes first, then a bare entry naming the terminal block that was
			// reached.
			allResponses.add(new FormBlockResponse(variant.id));

			logResponseData("Submitting RAM Form Block Response Data", allResponses);

			AppController.ProgressTaskOptions progressTaskOptions = new AppController.ProgressTaskOptions();
			progressTaskOptions.setAction(new Runnable() {
				public void run() {

					submitFormResponses(formBlockResponsePage, navigationState, index, allResponses, variant);
					// Reset even when submitFormResponses returns through an error path, so back
					// navigation works again.
					submitting = false;
				}
			});
			controller.showProgressDialogOnUi(progressTaskOptions);
		}
	}

	private void submitFormResponses(final FormBlockResponsePage formBlockResponsePage, final BlockNavigationState navigationState, final int index, final List<FormBlockResponse> allResponses, final FormBlock variant) {

		PostRequestCallBack<PlainTextResource> stubbed = new PostRequestCallBack<>();
		controller.getRequestController().sendFormResponses(navigationState.formResponseId, allResponses, stubbed);

		SLMAPIRequestResult<PlainTextResource> requestResult = stubbed.waitAndGetResult();

		// A null result gets the generic API error, with no code.
		if (requestResult == null) {
			controller.showApiError(null);
			return;
		}

		int errorCode = requestResult.rawHttpResponse.responseCode;
		String errorMessage = requestResult.rawHttpResponse.responseBody;

		// A returned resource means success: record the completed block and show the terminal
		// page.
		if (requestResult.resource != null) {
			this.completedBlock = variant;
			showNextBlock(index, variant);
			return;
		}

		// The page gets first chance to handle the error; only unhandled errors continue below.
		if (formBlockResponsePage.handleSubmitError(new ErrorResult<>(errorCode, errorMessage))) {
			return;
		}

		if (!SLMAPIHTTPRequestResponse.isFormResponseAlreadyCompletedError(errorCode, errorMessage)) {
			controller.showApiError(errorCode);
			return;
		}

		// When the server reports the form as already completed, the terminal block of the stored
		// response is looked up and shown instead.
		final FormBlock alreadyCompletedBlock = findTerminalBlock(navigationState);

		if (alreadyCompletedBlock == null) {
			controller.showApiError(errorCode);
			return;
		}

		// The same action runs on confirm and on dismiss, so closing the dialog either way ends on
		// the terminal page.
		Runnable setAlreadyCompletedBlock = new Runnable() {
			public void run() {
				completedBlock = alreadyCompletedBlock;
				showNextBlock(index, alreadyCompletedBlock);
			}
		};

		DialogUtils.AlertDialogBuilder dialogBuilder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
		dialogBuilder.setMessage(R.string.error_message_form_response_already_submitted);
		dialogBuilder.setPositiveAction(setAlreadyCompletedBlock);
		dialogBuilder.setDismissAction(setAlreadyCompletedBlock);

		DialogUtils.show(dialogBuilder);
	}

	final void resolveBlock(@NonNull BlockNavigationState navigationState, @Nullable Integer formBlockId, @NonNull ResultCallback2<Pair<Form, FormBlock>> onSuccess, @NonNull ResultCallback2<ErrorResult<Integer, String>> onError) {
		final FormBlock block = findBlockById(navigationState, formBlockId);

		if (block == null) {
			// An id missing from the cached block list is reported as 404 with no message.
			onError.result(new ErrorResult<>(404, null));
			return;
		}

		onSuccess.result(new Pair<>(navigationState.form, block));
	}

	private static void logResponseData(@NonNull String header, @NonNull final List<FormBlockResponse> formBlockResponses) {

		// Returning here also skips the JSON serialization below when logging is off.
		if (Logger.level == 0) {
			// logging disabled
			return;
		}

		Logger.log(Logger.LogCategory.MISC, header);
		final String json = AbstractResource.resourceListToJSONArray(formBlockResponses).toString();
		Logger.log(Logger.LogCategory.MISC, json);
	}

	@Nullable
	FormBlock getCompletedBlock() {
		return this.completedBlock;
	}

	synchronized void goBack(@NonNull FormBlockResponsePage page) {
		// Back is ignored while a submission is in flight.
		if (submitting) {
			return;
		}

		final FormBlock completedBlock = getCompletedBlock();
		if (completedBlock != null) {
			page.closeAfterSubmit(true, completedBlock.custom_action);
			return;
		}

		// Removes the answer stored when this page was opened; on the first page the list is empty
		// and nothing is removed.
		if (!this.responses.isEmpty()) {
			this.responses.remove(this.responses.size() - 1);
			logResponseData("Removed RAM Form Block Response Data", this.responses);
		}

		page.closeSubPage();
	}

	synchronized void onNextPressed(@NonNull FormBlockResponsePage formBlockResponsePage, final int index, @NonNull UIBFormBlockContainer.NextButtonActionResult actionResult) {

		if (page.getPagesContainer().getTopPage() != formBlockResponsePage) {
			// omit early action when page is not visible
			return;
		}

		final BlockNavigationState navigationState = this.navigationState;
		if (navigationState == null) {
			return;
		}

		final FormBlock completedBlock = getCompletedBlock();
		if (completedBlock != null) {
			formBlockResponsePage.closeAfterSubmit(true, completedBlock.custom_action);
			return;
		}

		// A missing block id or response means the block container reported a failure carrying its
		// HTTP code and body.
		if (actionResult.formBlockId == null || actionResult.userResponse == null) {
			if (!formBlockResponsePage.handleSubmitError(new ErrorResult<>(actionResult.httpErrorCode, actionResult.responseBody))) {
				controller.showApiError(actionResult.httpErrorCode);
			}
			return;
		}

		final FormBlock variant = findBlockById(navigationState, actionResult.formBlockId);
		// An id that is not in the form is ignored silently.
		if (variant == null) {
			return;
		}

		// Confirmation is asked only when the next block is terminal and the form requires
		// confirmation.
		if (!variant.is_terminal || !navigationState.form.is_confirmation_required) {
			recordBlockResponse(formBlockResponsePage, navigationState, index, actionResult.userResponse, variant);
		} else {
			DialogUtils.DialogBuilder dialogBuilder = new DialogUtils.DialogBuilder(controller.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
			dialogBuilder.setTitle(R.string.form_submission_confirmation_dialog_title);
			dialogBuilder.setMessage(R.string.form_submission_confirmation_dialog_message);
			dialogBuilder.setBackgroundColor(-1);
			dialogBuilder.setVerticalSpacing(0);

			DialogUtils.DialogItem yesItem = dialogBuilder.addItem(AnalyticsAction.OK_YES_BUTTON);
			yesItem.setTextRes(R.string.submit_form_action);
			yesItem.setAction(new Runnable() {
				public void run() {
					// Reads the navigationState field at click time, not the local value checked
					// above.
					recordBlockResponse(formBlockResponsePage, FormBlockNavigator.this.navigationState, index, actionResult.userResponse, variant);
				}
			});

			DialogUtils.DialogItem cancelItem = dialogBuilder.addItem(AnalyticsAction.CANCEL_BUTTON);
			cancelItem.setTextRes(R.string.cancel);
			cancelItem.setStyle(DialogUtils.ButtonStyle.LIGHT_ROUNDED);
			// Cancel closes the dialog without recording anything.
			cancelItem.setAction(new Runnable() {
				public void run() {
					// do nothing
				}
			});

			DialogUtils.showMultiChoiceDialog(dialogBuilder);
		}
	}

	/**
	 * The first call fetches the form through FormLoadCallback; later calls resolve from the
	 * cached state.
	 */
	void loadBlock(@Nullable Integer formBlockId, @NonNull ResultCallback2<Pair<Form, FormBlock>> onSuccess, @NonNull ResultCallback2<ErrorResult<Integer, String>> onError) {
		BlockNavigationState navigationState = this.navigationState;
		if (navigationState != null) {
			resolveBlock(navigationState, formBlockId, onSuccess, onError);
		} else {
			this.controller.getRequestController().fetchFormByKey(this.formKey, new FormLoadCallback(onError, formBlockId, onSuccess));
		}
	}

	/**
	 * Immutable snapshot of the fetched form, its block list and the server response id that
	 * answers are posted to.
	 */
	final static class BlockNavigationState {

		@NonNull
		private final Form form;
		@NonNull
		private final List<FormBlock> blocks;
		private final int formResponseId;

		BlockNavigationState(@NonNull Form form, @NonNull List<FormBlock> blocks, int formResponseId) {
			this.form = form;
			this.blocks = blocks;
			this.formResponseId = formResponseId;
		}
	}

	private class FormLoadCallback extends ResultCallback2<SLMAPIRequestResult<FormResponse>> {

		private final ResultCallback2<ErrorResult<Integer, String>> onError;
		private final Integer formBlockId;
		private final ResultCallback2<Pair<Form, FormBlock>> onSuccess;

		public FormLoadCallback(@NonNull ResultCallback2<ErrorResult<Integer, String>> onError, Integer formBlockId, @NonNull ResultCallback2<Pair<Form, FormBlock>> onSuccess) {
			this.onError = onError;
			this.formBlockId = formBlockId;
			this.onSuccess = onSuccess;
		}

		@Override
		public void result(SLMAPIRequestResult<FormResponse> result) {

			// A null result shows the generic API error and does not call onError.
			if (result == null) {
				controller.showApiError(null);
				return;
			}
			if (result.resource == null) {
				// A result without a resource is reported to onError as 403.
				onError.result(new ErrorResult<>(403, null));
				return;
			}

			BlockNavigationState navigationState = new BlockNavigationState(result.resource.form, result.resource.form_block_list, result.resource.id);
			// Caching the state here is what lets later loadBlock and onNextPressed calls work
			// without another fetch.
			FormBlockNavigator.this.navigationState = navigationState;
			resolveBlock(navigationState, formBlockId, onSuccess, onError);
		}
	}
}
