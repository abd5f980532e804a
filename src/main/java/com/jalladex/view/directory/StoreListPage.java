/*
 * Shows a searchable, pull-to-refresh list of stores fetched page by page from the request
 * controller. The request is filtered by the first id in storeIds when there is one, and by the
 * current search text. A search reloads the adapter, whose loadPage reads that text, and does not
 * produce results of its own. Selecting a row opens that store's StorePage. Campus data changes
 * reload the list, while display changes only rebind the existing rows on the UI thread.
 */
package com.jalladex.view.directory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;
import app.ui.model.listener.CampusListener;
import app.ui.utils.ImageSources;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.SearchablePageBase;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.store.info.StorePage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stores 50 rows at a time, optionally filtered to one store category (0: clubs). Tapping a
 * row opens that store's page.
 */
public class StoreListPage extends SubPage {

    /**
     * Filter ids: an empty list means no filter, and loadPage sends only the first entry.
     */
    private final List<Integer> storeIds;

    private RecyclerAdapter<Store> storeAdapter;

    /**
     * A null id leaves the list empty, so the page lists stores without a filter.
     */
    public StoreListPage(final MainView mainView, final Integer storeId) {
        this(mainView, new ArrayList<>());
        if (storeId != null) {
            storeIds.add(storeId);
        }
    }

    public StoreListPage(final MainView mainView, final List<Integer> storeIds) {
        super(mainView);
        this.storeIds = storeIds;
    }


    /**
     * Pushes the selected store's page through the page manager, keyed by the store's id.
     */
    private static void openStore(final AppController c, final Store aStore) {
        final MainView v = c.getPageManager();
        v.showPage(new StorePage(v, aStore.id));
    }

    @Override
    public Integer getAccTravFirstBodyViewId() {
        return R.id.pull_to_refresh_internal_view;
    }

    @Override
    public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.STORE_LIST;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_store_list;
    }

    @Override
    @SuppressWarnings({"checkstyle:hiddenfield", "checkstyle:javancss"})
    public void initComponents(final View inflatedView) {
        final REPullRecyclerView pullToRefreshListView = (REPullRecyclerView) inflatedView.findViewById(R.id.subpage_store_list_pulltorefreshlistview);

        // Created before storeAdapter because loadPage reads searchPage.getSearchText(). search in
        // turn uses storeAdapter, which is assigned before initComponents returns.
        SearchablePageBase<?> searchPage = new SearchablePageBase<Void>(controller.getActivity(), this, inflatedView) {
            @Override
            protected void search(String query, final ResultCallback<List<Void>> callback) {
                // no separate search here: the list reloads with the typed text, then no results are reported
                storeAdapter.reload(new Runnable() {
                    @Override
                    public void run() {
                        // Reported only after the reload finishes. It passes null because the
                        // results appear in the store list itself.
                        callback.result(null);
                    }
                });
            }

            @Override
            protected void showResults(List<Void> searchResults) { }
        };

        storeAdapter = new RecyclerAdapter<Store>(controller.getActivity(), pullToRefreshListView) {

            @Override
            protected int getObjectId(@NonNull Store store) {
                // Rows are keyed by store id.
                return store.id;
            }

            @Override
            protected @NonNull AbstractUIBParams createParams(@NonNull Store store) {
                return new UIBImageRowItem.Params(StoreListPage.this.controller.getActivity())
                        .setImage(new ImageSources.ImageSource(store.logo_url))
                        .setTitle(store.name)
                        .setDescription(store.description);
            }

            @Override
            protected void loadPage(int offset, int limit, final @NonNull ListResultCallback<Store> resultCallback) {
                // Example: storeIds [7, 9] sends 7 as the filter, and an empty list sends null.
                Integer filterStoreId = null;
                if (!StoreListPage.this.storeIds.isEmpty()) {
                    // todo: multiple store ids
                    filterStoreId = StoreListPage.this.storeIds.get(0);
                }
                // The adapter supplies offset and limit, and the server response goes to the
                // result callback unchanged.
                StoreListPage.this.controller.getRequestController().getStores(filterStoreId, offset, limit, searchPage.getSearchText(), new GetRequestCallBack<ResourcesListResource<Store>>() {
                    @Override
                    protected void requestResult(final ResourcesListResource<Store> response) {
                        resultCallback.onResult(response);
                    }
                });
            }

            @Override
            protected View createEmptyView() {
                // Shown when a load returns no stores, using the no-search-results text.
                return ItemListAdapter2.createEmptyView(StoreListPage.this.controller.getActivity(), null, StoreListPage.this.controller.getActivity().getString(R.string.no_search_results), null, null);
            }

            @Override
            protected int getInitialPageSize() {
                // The first load and each later page both request 50 stores.
                return 50;
            }

            @Override
            protected int getPageSize() {
                return 50;
            }
        };

        pullToRefreshListView.setAdapter(storeAdapter);

        storeAdapter.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
            @Override
            public void onItemSelected(final @Nullable AbstractUIBParams itemListAdapterParams, final @NonNull ClickCallback clickCallback) {
                // A row with no associated Store does nothing when tapped.
                final Store store = AbstractUIBParams.getAssociatedObject(itemListAdapterParams);
                if (store == null) {
                    return;
                }
                openStore(StoreListPage.this.controller, store);
                // The click is completed with the store id after the store page has been shown.
                clickCallback.completeWithItemId(store.id);
            }
        });

        // The search page follows list scrolling through this listener.
        pullToRefreshListView.getRecyclerView().addOnScrollListener(searchPage.getScrollListener());

        addModelListener(new CampusListener() {
            @Override
            public void onDataChanged() {
                // Data changes fetch the list again, while display changes only redraw the rows
                // already loaded and are posted to the UI thread before the adapter is touched.
                refreshUI();
            }

            @Override
            public void onDisplayChanged() {
                StoreListPage.this.controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        storeAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        refreshUI();
    }


    @Override
    public void refreshUI() {
        // Depends on storeAdapter, which initComponents creates; initComponents ends by calling
        // this to load the first page.
        storeAdapter.reload();
    }

}
