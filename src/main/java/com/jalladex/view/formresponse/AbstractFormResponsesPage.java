/*
 * Shows a paged list of the user's form responses with a selector for filtering by form. The
 * adapter fetches each page through the request controller, using the selected form id and the
 * subclass's date window. Loading page 1 also reloads the selector, whose items come from a forms
 * list fetched once and then cached. The selector is disabled while responses load and re-enabled
 * on the UI thread only when at least two forms are known. Picking a form stores its id and
 * reloads the list, and tapping a response opens its summary page.
 */
package com.jalladex.view.formresponse;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.subpage.category.CategorySelectionSubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFormResponsesPage extends SubPage {

    /**
     * Cached forms for the selector; null until a fetch succeeds, after which doReload reuses it
     * and never fetches again.
     */
    @Nullable
    private List<Form> forms = null;
    /**
     * Null means no form filter; the value is passed as is to fetchFormResponses.
     */
    @Nullable
    private Integer selectedFormId = null;

    /**
     * Created in initComponents; refreshUI and updateFormSelectorVisibility dereference it, so
     * they must not run before that.
     */
    private CategorySelectionSubPage.CategorySource formSelector = null;
    private RecyclerAdapter<FormResponse> responsesAdapter;

    @StringRes
    protected abstract int getSelectorTitleResId();

    @StringRes
    protected abstract int getSelectorTitleResIdForForms();

    /**
     * Date bounds shared by the response query and the forms query; null is passed through
     * unchanged.
     */
    protected abstract @Nullable Integer getDateFilterStart();

    protected abstract @Nullable Integer getDateFilterEnd();

    protected AbstractFormResponsesPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_user_form_responses;
    }

    @Override
    protected final String getTitleString() {
        return super.getTitleString();
    }

    @Override
    protected final int getTitleStringResId() {
        // The page title is the subclass's selector title; getTitleString above is final, so
        // subclasses cannot replace it.
        return getSelectorTitleResId();
    }

    @Override
    protected void initComponents(View view) {
        REPullRecyclerView list = view.findViewById(R.id.subpage_user_form_responses_main_list_container);

        this.responsesAdapter = new RecyclerAdapter<FormResponse>(controller.getMainActivity(), list, UIBBaseRowItem.Params.class) {
            @Override
            protected int getObjectId(@NonNull FormResponse data) {
                // The response id is what the adapter uses to tell items apart.
                return data.id;
            }

            @Override
            protected @Nullable AbstractUIBParams createParams(@NonNull FormResponse data) {
                // Each row shows the form name and the completion time, converted from epoch
                // seconds.
                return new UIBBaseRowItem.Params(controller.getMainActivity())
                        .setTitle(data.form_name)
                        .setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromEpochSeconds(data.response_completed_epoch)));
            }

            @Override
            protected void loadPage(int currentPage, int pageSizeToUse, @NonNull ListResultCallback<FormResponse> callback) {
                // Only the first page resets the selector: its items are reloaded and it stays
                // disabled until the response callback recomputes its state.
                if (currentPage == 1) {
                    formSelector.reload();
                    formSelector.setFilterEnabled(false);
                }
                controller.getRequestController().fetchFormResponses(selectedFormId, currentPage, pageSizeToUse, getDateFilterStart(), getDateFilterEnd(), new GetRequestCallBack<ResourcesListResource<FormResponse>>() {
                    @Override
                    protected void requestResult(@Nullable ResourcesListResource<FormResponse> requestResult) {
                        // The result may be null and is handed to the adapter as is; the
                        // selector's enabled state is then recomputed and the wait view hidden.
                        callback.onResult(requestResult);
                        postRefreshFormSelector();
                        setWaitViewVisible(false);
                    }
                });
            }

            @Override
            protected View createEmptyView() {
                return UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBEmptyStateListFooter.Params(controller.getMainActivity())
                        .setIconImageResId(R.drawable.ic_health_history_empty)
                        .setHintTitleText(R.string.assessment_history_empty_title)
                ).getInflatedView();
            }
        };

        responsesAdapter.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
            @Override
            public void onItemSelected(@Nullable AbstractUIBParams params, @NonNull ClickCallback callback) {
                // Null when the params carry no FormResponse; the click callback is completed
                // either way so the list stays responsive.
                FormResponse formResponse = AbstractUIBParams.getAssociatedObject(params);
                if (formResponse != null) {
                    FormResponseSummaryPage formResponseSummaryPage = new FormResponseSummaryPage(mainView, formResponse.id);
                    openPage(formResponseSummaryPage);
                }
                callback.complete();
            }
        });

        list.setAdapter(responsesAdapter);

        // Must come before postRefreshFormSelector, which dereferences formSelector.
        createFormSelector();

        initCommonComponents(this.view);

        postRefreshFormSelector();
    }

    private void createFormSelector() {
        this.formSelector = new CategorySelectionSubPage.CategorySource(mainView, this, controller.getMainActivity().getString(getSelectorTitleResIdForForms())) {

            // This parameter shadows the outer field. A null list yields an empty item list, and
            // the enabled state is refreshed after every rebuild.
            private void buildItems(@Nullable List<Form> forms) {
                List<CategorySelectionSubPage.CategoryItem> formItems = new ArrayList<>();
                if (forms != null) {
                    for (Form form: forms) {
                        formItems.add(new CategorySelectionSubPage.CategoryItem(form.id, form.name));
                    }
                }
                updateItems(formItems);

                postRefreshFormSelector();
            }

            @Override
            protected CategorySelectionSubPage createSubPage() {
                // The current filter is passed so the selection page can show it as already
                // chosen.
                return new CategorySelectionSubPage(AbstractFormResponsesPage.this.mainView, this, selectedFormId) {
                    @Override
                    protected void onItemSelected(Integer selectedFormId) {
                        AbstractFormResponsesPage.this.selectedFormId = selectedFormId;
                        // A null choice means all forms, so the title falls back to the generic
                        // selector title.
                        if (selectedFormId == null) {
                            AbstractFormResponsesPage.this.setTitleComponentText(controller.getMainActivity().getString(getSelectorTitleResId()));
                        }
                        AbstractFormResponsesPage.this.refreshUI();
                    }
                };
            }

            @Override
            protected float getFilterButtonWidth() {
                // Zero width for the filter button.
                return 0;
            }

            @Override
            protected void doReload() {
                // A failed fetch leaves forms null, so the next reload tries the request again.
                if (forms != null) {
                    buildItems(forms);
                } else {
                    controller.getRequestController().fetchForms(
                            getDateFilterStart(),
                            getDateFilterEnd(),
                            new GetRequestCallBack<ResourcesListResource<Form>>() {
                        @Override
                        protected void requestResult(@Nullable ResourcesListResource<Form> requestResult) {
                            if (requestResult == null) {
                                buildItems(null);
                            } else {
                                forms = requestResult.resourcesList;
                                buildItems(requestResult.resourcesList);
                            }
                        }
                    });
                }
            }
        };
    }

    private void postRefreshFormSelector() {
        // Request callbacks may arrive off the main thread, and setFilterEnabled belongs on the UI
        // thread, so the update is posted there.
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFormSelectorVisibility();
            }
        });
    }

    @UiThread
    private void updateFormSelectorVisibility() {
        // One form gives nothing to choose, so the filter stays disabled; two or more enable it. A
        // null list, either not yet loaded or failed, also disables it.
        formSelector.setFilterEnabled(forms != null && forms.size() >= 2);
    }

    @Override
    public void refreshUI() {
        // the form selector stays disabled while the responses reload
        formSelector.setFilterEnabled(false);
        // Reloading starts again at page 1, which reloads the selector and disables it until
        // results arrive.
        responsesAdapter.reload();
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        // The list is reloaded each time the view is added, so returning to the page shows fresh
        // responses.
        refreshUI();
    }
}
