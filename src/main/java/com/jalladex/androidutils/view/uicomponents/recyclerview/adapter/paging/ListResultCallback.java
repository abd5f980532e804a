package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives one loaded page of a list: the items, or null when the load failed. It may be called
 * from any thread.
 */
public abstract class ListResultCallback<T> {

	public abstract void onItemsLoaded(@Nullable List<T> items);

	public void onResult(@Nullable ResourcesListResource<? extends T> result) {
		onItemsLoaded(result == null ? null : new ArrayList<T>(result.resourcesList));
	}
}
