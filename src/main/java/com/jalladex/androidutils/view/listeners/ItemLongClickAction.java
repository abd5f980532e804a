/*
 * Gives each item long click a new ClickCallback bound to the AdapterView and with no gate, so
 * long clicks are never refused. The subclass's boolean answer goes straight back to the
 * AdapterView. Analytics are sent only when the subclass completes the callback.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * An item long click listener of an AdapterView that reports its analytics action when the
 * callback is completed.
 */
public abstract class ItemLongClickAction implements AdapterView.OnItemLongClickListener {

	@NonNull
	private final AnalyticsAppAction action;

	public ItemLongClickAction(@NonNull AnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return onItemLongClickImpl(parent, view, position, id, new ClickCallback(parent, action, null));
	}

	/**
	 * @return whether the long click was consumed
	 */
	protected abstract boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback callback);
}
