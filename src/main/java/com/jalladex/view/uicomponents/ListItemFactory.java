/*
 * Provides static helpers that build list rows through ListItemView, always with the controller's
 * activity as the context. Callers that only need the row use create, and callers that need to
 * reach its child views use createListItem.
 */
package com.jalladex.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;

/**
 * Data rows of the app's lists, built in the activity's context. The row view keeps its
 * ListItemView.ViewHolder as its tag.
 */
public final class ListItemFactory {

	/**
	 * Not meant to be created; only the static methods are used.
	 */
	private ListItemFactory() {
	}

	/**
	 * @return the row view for the data, reusing convertView when it is a data row
	 */
	@NonNull
	public static View create(@NonNull AppController controller, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull ListItemData data) {
		// The context comes from controller.getActivity() and not from parent, so a null parent is
		// accepted here.
		return ListItemView.getView(controller.getActivity(), convertView, parent, data);
	}

	/**
	 * @return the views of the row for the data, reusing convertView when it is a data row
	 */
	@NonNull
	public static ListItemView.ViewHolder createListItem(@NonNull AppController controller, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull ListItemData data) {
		return ListItemView.getViewHolder(controller.getActivity(), convertView, parent, data);
	}
}
