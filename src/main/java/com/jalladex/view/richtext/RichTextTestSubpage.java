/*
 * A developer page that renders rich-text JSON typed by the user and keeps the last accepted input
 * so the edit dialog reopens with it. The context button leads to delete or edit, and edit goes
 * through showEditDialog to loadContent, which parses the text and hands the result to the view on
 * the UI thread.
 */
package com.jalladex.view.richtext;

import app.ui.utils.DialogUtils;

import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.richtext.RERichTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RichTextTestSubpage extends SubPage {

	
	/**
	 * Set in initComponents; the delete action and loadContent both use it, so they rely on that
	 * having run.
	 */
	private RERichTextView richTextView;
	
	/**
	 * Text of the last input that parsed, used to prefill the edit dialog; empty means nothing
	 * loaded, which delete also restores.
	 */
	private String contentText = "";
	
	public RichTextTestSubpage(@NonNull MainView leftMenu) {
		super(leftMenu);
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.HOME_PAGE;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_dev_rich_text_test;
	}

	@Override
	protected String getTitleString() {
		return "Rich Text Renderer";
	}

	@Override
	protected void initComponents(View contentView) {
		richTextView = (RERichTextView) contentView.findViewById(R.id.subpage_dev_rich_text_test_rich_text_view);
	}
	
	@Override
	protected void actionContextButton(@NonNull ClickCallback callback) {
		
		// Two-item chooser: delete clears both the stored text and the rendered content, and edit
		// opens the input dialog.
		DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(controller.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		
		DialogUtils.DialogItem item = builder.addItem(AnalyticsAction.UNDEFINED);
		item.setTextResId(R.string.delete);
		item.setAction(new Runnable() {
			@Override
			public void run() {
				contentText = "";
				richTextView.setContent(null);
			}
		});
		
		item = builder.addItem(AnalyticsAction.UNDEFINED);
		item.setTextResId(R.string.edit);
		item.setAction(new Runnable() {
			@Override
			public void run() {
				showEditDialog();
			}
		});
		
		DialogUtils.showMultiChoiceDialog(builder);
	}
	
	private void showEditDialog() {
		DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
		builder.setTitle(R.string.edit);
		builder.setInputText(contentText);
		builder.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		builder.setInputResultCallback(new ResultCallback<String>() {
			
			@Override
			public void result(@Nullable String newContent) {
				if (newContent == null) {
					//cancelled
					return;
				}
				// Any failure while parsing or building the content is shown in an alert; for
				// input such as hello the JSON parser throws, the message appears and contentText
				// keeps its old value.
				try {
					loadContent(newContent);
				}
				catch (Throwable e) {
					e.printStackTrace();
					DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getActivity());
					// Prefixing an empty string turns a null message into the text null.
					builder.setMessage((CharSequence) ("" + e.getMessage()));
					
					DialogUtils.showDialog(builder);
				}
			} 
		});
		
		DialogUtils.showDialog(builder);
	}
	/**
	 * Parsing comes before the field write, so contentText only changes when both the JSON and the
	 * ReadyRichText build; the view update is posted so it runs on the UI thread whichever thread
	 * calls this.
	 */
	private void loadContent(@NonNull String newContent) throws JSONException {
		JSONObject json = new JSONObject(newContent);
		final ReadyRichText content = new ReadyRichText(json);
		
		this.contentText = newContent;
		
		controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				richTextView.setContent(content);
			}
		});
	}

}
