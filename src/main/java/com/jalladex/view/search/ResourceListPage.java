package com.jalladex.view.search;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.PagedRecyclerAdapter;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.view.MainView;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * ResourceListPage is an abstract class used as a scaffold for search result list pages.
 * This page contains a RecyclerView that can dynamically populate search results.
 */
public abstract class ResourceListPage<T extends AbstractResource> extends RecyclerListPage<AbstractUIBParams> {

    /**
     * These classes are passed through to the RecyclerAdapter; getViewType results are interpreted
     * against this array.
     */
    @NonNull
    private final Class<? extends AbstractUIBParams>[] resourceViewTypes;

    /**
     * Creates a ResourceListPage
     *
     * @param mainView           The MainView associated with this page
     * @param resourceViewTypes  The array of UIBlocks that this ResourceListPage should use to display items
     */
    protected ResourceListPage(MainView mainView, @NonNull Class<? extends AbstractUIBParams>... resourceViewTypes) {
        super(mainView);

        // The varargs array is stored as given.
        this.resourceViewTypes = resourceViewTypes;
    }

    /**
     * Gets the type of UIBlock needed to display the UIBParams for a resource.
     *
     * This method is implemented independently for each individual ResourceListPage.
     *
     * @param resource The resource data to display
     * @return The type of UIBlock to display in the ResourceListPage
     */
    protected abstract int getViewType(@NonNull T resource);

    @Override
    @NonNull
    protected PagedRecyclerAdapter<AbstractUIBParams> createAdapter(@NonNull REPullRecyclerView rePullRecyclerView) {
        // Each adapter hook delegates to this page, so subclasses supply only the loading, view
        // type and params building.
        return new RecyclerAdapter<T>(controller.getActivity(), rePullRecyclerView, resourceViewTypes) {
            @Override
            protected int getViewType(@NonNull T resource) {
                return ResourceListPage.this.getViewType(resource);
            }

            @NonNull
            @Override
            protected AbstractUIBParams createParams(@NonNull T resource) {
                return ResourceListPage.this.buildUIBParams(resource);
            }

            @Override
            protected void loadPage(int offset, int limit, @NonNull ListResultCallback<T> result) {
                // The adapter's offset is passed as the first argument, and the page's current
                // search text is sent along with every page request.
                ResourceListPage.this.loadResources(offset, limit, ResourceListPage.this.getSearchText(), result);
            }

            // The first page and each later page both ask for up to 50 items.
            @Override
            protected int getPageSize() {
                return 50;
            }

            @Override
            protected int getInitialPageSize() {
                return 50;
            }

            @Override
            protected View createEmptyView() {
                return ItemListAdapter2.createEmptyView(controller.getActivity(), null, controller.getActivity()
                        .getString(R.string.no_search_results), null, null);
            }
        };
    }

    /**
     * Fills a resourceListResource given the current state of the page.
     *
     * @param page The current page of the ResourceListPage which is being loaded
     * @param limit The maximum number of items to retrieve
     * @param title The search title to poll the search service
     * @param result A ListResultCallback for storing the retrieved results
     */
    protected abstract void loadResources(int page, int limit, @NonNull String title, @NonNull ListResultCallback<T> result);

    /**
     * Constructs the UIBParams containing the UIBlock display data associated with the resource.
     *
     * @param resource The resource which is being displayed
     * @return The UIBParams of the viewtype specified in the initializer.
     */
    protected abstract AbstractUIBParams buildUIBParams(@NonNull T resource);

    /**
     * Sets the function called onItemSelected, which is supplied with a specified resource that was selected
     *
     * @param listener The User implemented ListItemSelectionListener that handles the clicking of a row.
     */
    protected void setResourceClickListener(@Nullable final ItemSelectionListener<T> listener) {
        // Passing null removes any row click handling. Otherwise each clicked row is mapped back
        // to the resource it was built from.
        super.setItemSelectionListener(listener == null ? null : new ItemSelectionListener<AbstractUIBParams>() {
            @Override
            public void onItemSelected(@Nullable AbstractUIBParams item, @NonNull ClickCallback clickCallback) {
                T resource = (T) AbstractUIBParams.getAssociatedObject(item);
                // Rows with no associated object produce no callback to the listener.
                if (resource == null) {
                    return; // early termination
                }
                listener.onItemSelected(resource, clickCallback);
            }
        });
    }
}
