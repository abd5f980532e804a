/*
 * Adapts a request callback to the paging adapter. asRequestCallBack wraps this object, and every
 * result it receives goes through onResult to onItemsLoaded as a plain list.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives one loaded page of a list: the items, or null when the load failed. It may be called
 * from any thread.
 */
public abstract class ListResultCallback<T> {

	public abstract void onItemsLoaded(@Nullable List<T> items);

	public void onResult(@Nullable ResourcesListResource<? extends T> result) {
		// Copies the resource's list into a new ArrayList, so the receiver gets its own list; a
		// null result passes on as null, which marks a failed load.
		onItemsLoaded(result == null ? null : new ArrayList<T>(result.resourcesList));
	}

	/**
	 * @return a request callback that hands its list to this one
	 */
	@NonNull
	public GetRequestCallBack<ResourcesListResource<T>> asRequestCallBack() {
		return new GetRequestCallBack<ResourcesListResource<T>>() {
			@Override
			public void requestResult(@Nullable ResourcesListResource<T> result) {
				onResult(result);
			}
		};
	}
}
