/*
 * A single-method interface, so a lambda can implement it; ViewHolder calls it on a row tap only
 * after its click gate hands out a callback.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.ClickCallback;

/**
 * Told when a row of a list adapter is tapped. The callback is completed (with the item's id where
 * it has one) once the selection is handled.
 */
public interface ItemSelectionListener<T> {

	void onItemSelected(@Nullable T item, @NonNull ClickCallback callback);
}
