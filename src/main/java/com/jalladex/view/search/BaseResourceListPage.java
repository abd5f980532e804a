/*
 * Builds each row from the abstract accessors, so a subclass only loads pages and names a
 * resource's id, title, image and description. The adapter asks for 20 items per page and passes
 * the page's current search text to loadResources on every load. Because RecyclerListPage reloads
 * on each text change, a new query always starts again from offset 0. Each row keeps its resource
 * as its associated object, and setResourceClickListener relies on that to hand taps back as typed
 * resources.
 */
package com.jalladex.view.search;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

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
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

/**
 * Paged list of resources drawn as image rows (image, title, description), searchable unless the
 * subclass turns search off. The subclass loads the pages and names the fields of a row.
 */
public abstract class BaseResourceListPage<T extends AbstractResource> extends RecyclerListPage<AbstractUIBParams> {

	protected BaseResourceListPage(@NonNull MainView mainView) {
		super(mainView);
	}

	/**
	 * Loads up to limit resources from offset that match searchText ("" for all); the callback
	 * must always be answered, with null on failure.
	 */
	protected abstract void loadResources(int offset, int limit, @NonNull String searchText, @NonNull ListResultCallback<T> callback);

	protected abstract int getResourceId(@NonNull T resource);

	protected abstract String getResourceTitle(@NonNull T resource);

	@Nullable
	protected abstract ImageSource getResourceImage(@NonNull T resource);

	protected abstract String getResourceDescription(@NonNull T resource);

	@NonNull
	@Override
	protected PagedRecyclerAdapter<AbstractUIBParams> createAdapter(@NonNull REPullRecyclerView rePullRecyclerView) {
		// Built once, in RecyclerListPage.initComponents, and its reloads drive every call to
		// loadResources.
		return new RecyclerAdapter<T>(controller.getActivity(), rePullRecyclerView) {
			@Override
			protected int getObjectId(@NonNull T resource) {
				return getResourceId(resource);
			}

			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull T resource) {
				// setAssociatedObject keeps the resource on the row. setResourceClickListener
				// reads it back from there, so a row built without it could not be handed to the
				// listener.
				return new UIBImageRowItem.Params(controller.getActivity())
						.setImage(getResourceImage(resource))
						.setTitle(getResourceTitle(resource))
						.setDescription(getResourceDescription(resource))
						.setAssociatedObject(resource);
			}

			@Override
			protected void loadPage(int offset, int limit, @NonNull ListResultCallback<T> resultCallback) {
				// The search text is read anew for each page, not fixed when the adapter is built.
				// Page 2 of a search therefore uses the same text as page 1 unless the user typed
				// in between, and typing triggers a reload from the start anyway.
				loadResources(offset, limit, getSearchText(), resultCallback);
			}

			@Override
			protected View createEmptyView() {
				// The same "no search results" text is shown whether or not a search was typed.
				return ItemListAdapter2.createEmptyView(controller.getActivity(), null, controller.getActivity().getString(R.string.no_search_results), null, null);
			}

			@Override
			protected int getInitialPageSize() {
				// The first load and every later page each ask for 20 items: offset 0 limit 20,
				// then offset 20 limit 20, and so on.
				return 20;
			}

			@Override
			protected int getPageSize() {
				return 20;
			}
		};
	}

	/**
	 * Tapped rows are handed to the listener as the resource they show.
	 */
	protected void setResourceClickListener(@Nullable final ItemSelectionListener<T> listener) {
		// A null listener clears the page's selection listener rather than wrapping null.
		setItemSelectionListener(listener == null ? null : new ItemSelectionListener<AbstractUIBParams>() {
			@Override
			public void onItemSelected(@Nullable AbstractUIBParams item, @NonNull ClickCallback clickCallback) {
				// The unchecked cast holds because createParams stores a T on every row this
				// adapter builds.
				@SuppressWarnings("unchecked")
				T resource = (T) AbstractUIBParams.getAssociatedObject(item);
				// A null item, or a row without an associated object, is ignored and the listener
				// is not called.
				if (resource != null) {
					listener.onItemSelected(resource, clickCallback);
				}
			}
		});
	}
}
