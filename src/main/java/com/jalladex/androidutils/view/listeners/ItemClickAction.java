/*
 * Sends each item click through this listener's own ClickGate, with the AdapterView as the view
 * for the gate and the callback. onItemClickImpl gets the position, id and callback only when the
 * gate lets the click through. Completing the callback, with an item id if any, reports the action
 * and reopens the gate.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * An item click listener of an AdapterView that reports its analytics action (with the item id
 * given on completion). Like {@link ClickAction}, it ignores clicks while the previous one runs.
 */
public abstract class ItemClickAction implements AdapterView.OnItemClickListener {

	@NonNull
	private final AnalyticsAppAction action;
	private final ClickGate gate = new ClickGate();

	public ItemClickAction(@NonNull AnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ClickCallback callback = gate.begin(parent, action);
		if (callback != null) {
			onItemClickImpl(parent, view, position, id, callback);
		}
	}

	protected abstract void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback callback);
}
