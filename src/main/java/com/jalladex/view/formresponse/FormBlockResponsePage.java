/*
 * Shows one block of a form as a full-screen sub page and hands loading and navigation to a
 * FormBlockNavigator shared by all block pages of that form. Each page knows its block index and
 * an optional extra page id. refreshUIImpl asks the navigator for the form and block, shows them
 * on the UI thread, and sends Next presses back to the navigator with this page's index. Back
 * actions also go to the navigator. Submit errors with recognised 403 codes show a dialog and
 * close the whole stack of block pages; other load errors close the page with the HTTP status.
 */
package com.jalladex.view.formresponse;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.ErrorResult;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.campuslinks.CampusLinksPage;
import com.jalladex.view.subpage.FormPageImageSelector;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockContainer;
import com.jalladex.view.uicomponents.uiblock.UIBVFormBlockContainer;

import java.net.HttpURLConnection;

import app.ui.utils.DialogUtils;

public class FormBlockResponsePage extends SubPage {

    /**
     * Shared navigator that owns the form key, loads blocks, and decides what Next and Back do.
     */
    @NonNull
    private final FormBlockNavigator parentPage;
    private final int blockIndex;
    @Nullable
    private final Integer extraPageId;
    /**
     * Fixed at construction, so the analytics context stays the same even if the navigator's state
     * changes later.
     */
    private final boolean isTerminalBlock;

    private UIBVFormBlockContainer formBlockContainer;

    public FormBlockResponsePage(@NonNull MainView mainView, int formID) {
        // A numeric form id is turned into its string key, so both entry points share one path.
        this(mainView, Integer.toString(formID));
    }

    public FormBlockResponsePage(@NonNull MainView mainView, String formKey) {
        // Public entry points always start a fresh navigator at block 1 with no extra page id.
        this(new FormBlockNavigator(mainView, formKey), 1, null);
    }

    /**
     * Used for blocks after the first; the page is attached to the navigator's page.
     */
    FormBlockResponsePage(@NonNull FormBlockNavigator parentPage, int blockIndex, @Nullable Integer extraPageId) {
        super(parentPage.page);
        this.parentPage = parentPage;
        this.blockIndex = blockIndex;
        this.extraPageId = extraPageId;
        this.isTerminalBlock = parentPage.getCompletedBlock() != null;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_form_block_response;
    }

    @Override
    @Nullable
    protected Integer getLogEventPageViewedExtraId() {
        return extraPageId;
    }

    @Override
    public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
        return isTerminalBlock
                ? AnalyticsContext.FORM_TERMINAL_BLOCK
                : AnalyticsContext.FORM_BLOCK_RESPONSE;
    }

    @Override
    public String getPageUniqueID() {
        // The form key and block index are appended, so blocks of the same form stay distinct; for
        // example, key "12" and block 3 add "12-3".
        return super.getPageUniqueID() + parentPage.formKey + "-" + blockIndex;
    }

    @Override
    protected void initComponents(View view) {
        this.formBlockContainer = view.findViewById(R.id.subpage_form_block_response_form_block);

        // Placeholder title until showFormBlock sets the form name.
        setTitleComponentText(R.string.loading);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getOutAnimation() {
        return 1;
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        refreshUI();
    }

    @Override
    public int getInAnimation() {
        return 0;
    }

    @Override
    public void focusAccessibilityOnFirstView() {
        // Deferred, and checked again when it runs, so a block page that is no longer on top never
        // takes accessibility focus.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mainView.getPagesContainer().getTopPage() != FormBlockResponsePage.this) {
                    return;
                }
                FormBlockResponsePage.super.focusAccessibilityOnFirstView();
            }
        }); // focus only once this page is the top page
    }

    @Override
    protected int getAccFirstViewId() {
        // The first block uses the default focus target; later blocks focus the block's top text
        // view.
        if (blockIndex == 1) {
            return super.getAccFirstViewId();
        }
        return R.id.uib_form_block_abstract_top_textview;
    }

    @Override
    protected void refreshUIImpl(@NonNull Runnable runnable) {
        parentPage.loadBlock(extraPageId, new ResultCallback2<Pair<Form, FormBlock>>() {
            @Override
            public void result(@NonNull final Pair<Form, FormBlock> formFormBlockPair) {
                // The refresh runnable is completed first; the block is then drawn on the UI
                // thread, since this callback may run elsewhere.
                runnable.run();
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFormBlock(formFormBlockPair.getFirst(), formFormBlockPair.getSecond());
                    }
                });
                setWaitViewVisible(false);
            }
        }, new ResultCallback2<ErrorResult<Integer, String>>() {
            @Override
            public void result(@NonNull ErrorResult<Integer, String> errorResult) {
                // Recognised submit errors have already shown a dialog and closed the pages; any
                // other error closes this page with its status, which may be null.
                if (handleSubmitError(errorResult)) {
                    return;
                }
                closeSubPageWithHttpErrorCode(errorResult.getFirst());
            }
        });
    }

    @UiThread
    private void showFormBlock(@NonNull Form form, @NonNull FormBlock formBlock) {
        setTitleComponentText(form.name);
        if (formBlock.is_terminal) {
            // A terminal block hides the back button, so the user cannot step back into an
            // answered form.
            setBackButtonVisibility(View.GONE);
        }

        formBlockContainer.setParams(new UIBFormBlockContainer.Params(controller.getMainActivity())
                .setForm(form)
                .setFormBlock(formBlock)
                .setPageImageSelector(new FormPageImageSelector(mainView, this))
                .setNextButtonActionResultCallback(new ResultCallback2<UIBFormBlockContainer.NextButtonActionResult>() {
                    @Override
                    public void result(@NonNull UIBFormBlockContainer.NextButtonActionResult result) {
                        // Passes this page and its index so the navigator can choose the next
                        // step.
                        parentPage.onNextPressed(FormBlockResponsePage.this, blockIndex, result);
                    }
                }));
    }

    @Override
    protected void actionBackButton(@NonNull ClickCallback callback) {
        parentPage.goBack(this);

        callback.complete();
    }

    @Override
    public boolean interceptBackButtonAction() {
        // Returning true marks the hardware back press as consumed; the navigator handles the
        // actual navigation.
        parentPage.goBack(this);
        return true;
    }

    void closeAfterSubmit(boolean isSuccessfullySubmitted, @Nullable CampusLink link) {
        //close previous block pages (if there are any), without animation
        while (true) {
            BasePage secondTopPage = mainView.getPagesContainer().getSecondTopPage();
            if (secondTopPage instanceof FormBlockResponsePage) {
                secondTopPage.closeSubPageWithoutAnimation();
            } else {
                break;
            }
        }
        // A successful submit closes normally; otherwise the close is marked as an automatic
        // action.
        if (isSuccessfullySubmitted) {
            closeSubPage();
        } else {
            closeSubPageAsAutomaticAction();
        }

        // The link opens only after the form pages are closed.
        if (link != null) {
            CampusLinksPage.openLink(mainView, link);
        }
    }

    boolean handleSubmitError(@NonNull ErrorResult<Integer, String> errorResult) {
        Integer statusCode = errorResult.getFirst();
        // Without a status code nothing is recognised, so the caller falls back to closing with a
        // null code.
        if (statusCode == null) {
            return false;
        }
        Integer titleResId = null;
        Integer messageResId = null;
        String errorCode = errorResult.getSecond();
        // Only a 403 with one of three codes is handled. For example, 403 with "form_expired"
        // shows the expired message without a title, while 403 with any other code, or a 500,
        // returns false.
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            if ("form_response_limit_exceeded".equals(errorCode)) {
                messageResId = R.string.form_response_limit_exceeded_error_message;
            } else if ("form_expired".equals(errorCode)) {
                messageResId = R.string.form_expired_error_message;
            } else if ("form_version_too_recent".equals(errorCode)) {
                titleResId = R.string.form_version_update_required_error_title;
                messageResId = R.string.form_version_update_required_error_message;
            }
        }
        if (messageResId == null) {
            return false;
        }
        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
        builder.setMessage(messageResId);
        if (titleResId != null) {
            builder.setTitle(titleResId);
        }
        builder.setPositiveButton(R.string.ok);
        DialogUtils.show(builder);

        // After the dialog, every block page of the form is closed as an unsuccessful submit with
        // no link to open.
        closeAfterSubmit(false, null);
        return true;
    }
}
