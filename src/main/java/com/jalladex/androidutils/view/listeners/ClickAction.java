/*
 * Passes each click through this listener's own ClickGate and calls onClickImpl only when the gate
 * returns a callback. The subclass completes that callback to report the action and reopen the
 * gate; otherwise the gate reopens itself after its timeout.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * A click listener that reports its analytics action when the click's {@link ClickCallback} is
 * completed. Clicks that come while the previous one is still running are ignored, so a double tap
 * does not open a page twice.
 */
public abstract class ClickAction implements View.OnClickListener {

	@NonNull
	private final AnalyticsAppAction action;
	private final ClickGate gate = new ClickGate();

	public ClickAction(@NonNull AnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		ClickCallback callback = gate.begin(v, action);
		if (callback != null) {
			onClickImpl(v, callback);
		}
	}

	public abstract void onClickImpl(View v, @NonNull ClickCallback callback);
}
